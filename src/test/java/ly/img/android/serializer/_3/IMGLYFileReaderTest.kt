/*
 * Checks through Robolectric that IMGLYFileReader turns edit files into editor settings. The tests
 * cover each operation type, every input form, the file's own resolvable and sticker assets
 * depending on features, the embedded image, and the reset on a new source. They also cover
 * orientation and crop aspect, sticker variants and tints, and the synchronised read. file()
 * builds files as strings. The synchronised tests run the read on a worker thread while the test
 * thread advances the main looper.
 */
package ly.img.android.serializer._3

import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.AssetResolver
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.HistoryState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Made by AssetConfig.getResolver from the file's resolvable data. */
class TrackResolver(data: Map<String, String>) : AssetResolver(data) {
  /**
   * Creates an audio track for the requested id, marks it temporary and keeps this resolver on it,
   * so the test can read the resolver's data back from the loaded track.
   */
  override fun createAsset(id: String, settings: SettingsHolderInterface): AbstractAsset =
    AudioTrackAsset(id).also {
      it.isTemporary = true
      it.resolver = this
    }
}

/**
 * Robolectric supplies the Android classes the reader uses, such as Color, Paint, JsonReader and
 * the main Looper.
 */
@RunWith(RobolectricTestRunner::class)
class IMGLYFileReaderTest {

  /**
   * Builds a minimal file for a 200 x 100 image. extra is pasted after the image object and must
   * start with a comma, and a call with no operations gives an empty list. A second "image" key in
   * extra replaces the first, because the JSON reader keeps the last value of a repeated key.
   */
  private fun file(vararg operations: String, extra: String = "") =
    """{"version": "3.10.0", "image": {"width": 200, "height": 100} $extra, "operations": [${operations.joinToString()}]}"""

  private fun SettingsList.layers() = get(LayerListSettings::class).layerSettingsList

  @Test
  fun readsEveryOperationIntoTheSettings() {
    val settings = SettingsList().withAssets()
    // Set before reading because this read passes no source; the embedded-image test shows that
    // such a read keeps the source already set.
    settings[LoadSettings::class].source = pngUri(200, 100)

    IMGLYFileReader(settings).readJson(FULL_FILE)

    assertEquals("filter_a", settings[FilterSettings::class].filter.id)
    assertEquals(0.75, settings[FilterSettings::class].intensity, 0.0)
    settings[ColorAdjustmentSettings::class].apply {
      assertEquals(0.75, gamma, 1e-9)
      // The file's halved contrast and shadows are doubled back.
      assertEquals(0.5, contrast, 1e-9)
      assertEquals(0.25, brightness, 1e-9)
      assertEquals(0.5, shadow, 1e-9)
    }
    assertEquals(FocusSettings.MODE.GAUSSIAN, settings[FocusSettings::class].focusMode)
    assertEquals(5f, settings[FocusSettings::class].intensity, 1e-6f)

    val layers = settings.layers()
    assertEquals(
      listOf(TextLayerSettings::class, TextDesignLayerSettings::class, ImageStickerLayerSettings::class,
             FrameSettings::class, OverlaySettings::class, BrushSettings::class),
      layers.map { it::class })
    (layers[0] as TextLayerSettings).apply {
      assertEquals(0.25, spriteX, 1e-6)
      assertEquals(0.75, spriteY, 1e-6)
      assertEquals(90f, stickerRotation, 1e-4f)
      assertEquals(0.125, stickerTextSize, 1e-9)
      assertEquals("font_a", stickerConfig.font.id)
      assertEquals(Paint.Align.LEFT, stickerConfig.align)
      assertEquals(Color.RED, stickerConfig.color)
      assertEquals(2000L, endTimeInNano)
    }
    (layers[1] as TextDesignLayerSettings).apply {
      assertTrue(isInverted)
      assertEquals(7L, seed)
      assertEquals(0.5, relativeWidth, 1e-9)
    }
    (layers[2] as ImageStickerLayerSettings).apply {
      assertEquals("own_sticker", stickerConfig.id)
      assertTrue(isHorizontalFlipped)
      assertEquals(0.5f, opacity)
      assertEquals(0.5f, contrast)
      assertTrue(removeBackground)
      assertEquals(ImageStickerLayerSettings.TintMode.SOLID, tintMode)
      assertEquals(Color.BLACK, tintColor)
      // The 10 x 20 sticker is 0.25 high, so 0.125 wide.
      assertEquals(0.125, relativeWidth, 1e-9)
    }
    assertEquals(0.25f, settings[FrameSettings::class].frameScale)
    assertEquals("overlay_a", settings[OverlaySettings::class].overlayAsset.id)
    assertEquals(BlendMode.MULTIPLY, settings[OverlaySettings::class].blendMode)
    settings[BrushSettings::class].painting.paintChunks[0].apply {
      assertEquals(0.0625, brush.radius, 1e-9)
      assertEquals(listOf(0.25f, 0.25f, 0.75f, 0.5f), points.createArray().toList())
    }
    assertEquals("track_a", settings[AudioOverlaySettings::class].audioOverlay?.id)
    assertEquals(1000L, settings[AudioOverlaySettings::class].startInNanoseconds)
    assertEquals(1_000_000_000L, settings[TrimSettings::class].startTimeInNanoseconds)
    assertTrue(settings[BackgroundRemovalSettings::class].removeBackground)
    assertEquals("own_sticker", settings[UiConfigSticker::class].personalStickerList.single().asset.id)
  }

  @Test
  fun readsEveryInputForm() {
    val json = file("""{"type": "filter", "options": {"identifier": "filter_a"}}""")
    val jsonFile = File.createTempFile("file", ".json").apply { writeText(json) }
    // Each lambda reads the same file one way, four without and four with an explicit source,
    // covering byte array, stream, reader and file.
    val reads = listOf<(IMGLYFileReader) -> Unit>(
      { it.readJson(json.toByteArray()) },
      { it.readJson(json.byteInputStream()) },
      { it.readJson(json.reader()) },
      { it.readJson(jsonFile) },
      { it.readJson(json.toByteArray(), pngUri(2, 1)) },
      { it.readJson(json.byteInputStream(), pngUri(2, 1)) },
      { it.readJson(json.reader(), pngUri(2, 1)) },
      { it.readJson(jsonFile, pngUri(2, 1)) }
    )
    reads.forEach { read ->
      val settings = SettingsList().withAssets()
      settings[LoadSettings::class].source = pngUri(2, 1)
      // Each read gets fresh settings, so a filter left by an earlier read cannot make a later
      // assertion pass.
      read(IMGLYFileReader(settings))
      assertEquals("filter_a", settings[FilterSettings::class].filter.id)
    }
  }

  @Test
  fun readsTheFilesOwnAssetsOnlyWithTheCustomAssetFeature() {
    // The first resolvable names TrackResolver by its class name, the second a resolver class that
    // does not exist.
    val resolvables = """, "assetLibrary": {"assets": {"resolvables": [
      {"identifier": "remote_track", "resolverId": "${TrackResolver::class.java.name}", "data": [{"key": "url", "value": "https://example.com/a.mp3"}]},
      {"identifier": "lost_track", "resolverId": "no.such.Resolver", "data": []}]}}"""
    val audio = """{"type": "audio", "options": {"clips": [{"type": "audioOverlay", "options": {"identifier": "remote_track"}}]}}"""

    val settings = SettingsList()
    IMGLYFileReader(settings).readJson(file(audio, extra = resolvables), pngUri(2, 1))
    // The !! fails the test here if the resolvable track was not loaded.
    val track = settings[AudioOverlaySettings::class].audioOverlay!!
    assertEquals("remote_track", track.id)
    assertEquals(mapOf("url" to "https://example.com/a.mp3"), track.resolver!!.data)
    // The asset with the unresolvable resolver id is not registered at all.
    assertNull(settings[AssetConfig::class].getAssetById(AudioTrackAsset::class, "lost_track"))

    // Only the sticker feature: the file's own audio track, its own image sticker and the personal
    // sticker list are all left out.
    val withoutFeature = SettingsList(setOf(Feature.STICKER))
    IMGLYFileReader(withoutFeature).readJson(FULL_FILE, pngUri(200, 100))
    assertNull(withoutFeature[AudioOverlaySettings::class].audioOverlay)
    assertFalse(withoutFeature.layers().any { it is ImageStickerLayerSettings })
    assertTrue(withoutFeature[UiConfigSticker::class].personalStickerList.isEmpty())
  }

  @Test
  fun readsTheEmbeddedImageAsTheSource() {
    // The extra adds a second "image" object with embedded data; as the later key it replaces the
    // 200 x 100 one, so the loaded size is 30 x 10.
    val json = file(extra = """, "image": {"width": 30, "height": 10, "data": "${pngBase64(30, 10)}"}""")
    val settings = SettingsList()
    val source = pngUri(2, 1)
    settings[LoadSettings::class].source = source

    // Without readInputImage the embedded data is dropped, and the set source stays the same
    // object.
    IMGLYFileReader(settings).readJson(json)
    assertSame(source, settings[LoadSettings::class].source)

    IMGLYFileReader(settings).readJson(json, readInputImage = true)
    assertTrue(settings[LoadSettings::class].source != source)
    assertEquals(30, settings[LoadState::class].sourceSize.width)
    assertEquals(10, settings[LoadState::class].sourceSize.height)
  }

  @Test
  fun readsWithASourceAndResetsTheEditsOfAnEarlierSource() {
    val settings = SettingsList().withAssets()
    val reader = IMGLYFileReader(settings)
    reader.readJson(FULL_FILE, pngUri(200, 100))
    // Six layers exist before the second read, so the empty list afterwards shows the reset.
    assertEquals(6, settings.layers().size)

    val source = pngUri(100, 100)
    reader.readJson(file("""{"type": "transform", "options": {"start": {"x": 0.5, "y": 0.0}, "end": {"x": 1.0, "y": 1.0}}}"""), source)

    assertEquals(source, settings[LoadSettings::class].source)
    // The new crop starts at half the width, so its left edge is 0.5 of the 100 x 100 source.
    assertEquals(0.5, settings[TransformSettings::class].relativeCropRect.left(), 1e-9)
    assertTrue(settings.layers().isEmpty())
    // The filter and colour adjustments come from the earlier file, which this file does not
    // touch, so their defaults show the reset.
    assertEquals("imgly_filter_none", settings[FilterSettings::class].filter.id)
    assertFalse(settings[ColorAdjustmentSettings::class].hasNonDefaults())
  }

  @Test
  fun readsOrientationFlipAndCropAspect() {
    val settings = SettingsList()
    settings[AssetConfig::class].apply {
      addAsset(CropAspectAsset("fixed_2_1", 200, 100, isHasFixedSize = true))
      addAsset(CropAspectAsset("aspect_2_1", 2, 1))
      addAsset(CropAspectAsset("aspect_1_1", 1, 1))
    }
    val reader = IMGLYFileReader(settings)
    // Each read with a source resets the transform to a new model.
    fun transform() = settings[TransformSettings::class]

    // A quarter turn without a crop keeps the whole image: the crop is the rotated frame.
    reader.readJson(file("""{"type": "orientation", "options": {"rotation": 90}}"""), pngUri(200, 100))
    transform().relativeCropRect.apply {
      // Turned a quarter, the 200 x 100 image is a 100 x 200 frame around the same centre.
      // Relative to the image, x spans from 50/200 = 0.25 to 150/200 = 0.75, and y spans from
      // -50/100 = -0.5 to 150/100 = 1.5.
      assertEquals(listOf(0.25, -0.5, 0.75, 1.5), listOf(left(), top(), right(), bottom()))
    }

    // A vertical flip is a horizontal flip turned by 180 degrees; the first loose aspect that fits is taken.
    reader.readJson(file(
      """{"type": "orientation", "options": {"flipVertically": true}}""",
      """{"type": "transform", "options": {"start": {"x": 0.0, "y": 0.0}, "end": {"x": 1.0, "y": 1.0}, "rotation": 4.71238898038469}}"""),
      pngUri(200, 100))
    assertEquals(180, transform().orientationRotation)
    assertTrue(transform().isHorizontalFlipped)
    assertEquals(-90.0, transform().orientationOffsetRotation, 1e-4)
    assertEquals("aspect_2_1", transform().aspect.id)

    // An identifier names the aspect; an unknown one leaves the aspect of the reset transform.
    reader.readJson(file("""{"type": "transform", "options": {"identifier": "aspect_1_1"}}"""), pngUri(200, 100))
    assertEquals("aspect_1_1", transform().aspect.id)
    reader.readJson(file("""{"type": "transform", "options": {"identifier": "unknown"}}"""), pngUri(200, 100))
    assertEquals(CropAspectAsset.FREE_CROP, transform().aspect)
  }

  @Test
  fun readsStickerVariantsAndTintModes() {
    val settings = SettingsList()
    // Two variants owned by the multi-image sticker, also added on their own so they can be found
    // by id.
    val variants = List(2) { ImageStickerAsset("variant_$it", ImageSource(pngUri(10, 10))) }
    settings[AssetConfig::class].apply {
      addAsset(MultiImageStickerAsset("multi", variants))
      variants.forEach { addAsset(it) }
      // An asset in colorized mode, used to see which tint mode a sticker gets when the file names
      // none.
      addAsset(ImageStickerAsset("colorized", ImageSource(pngUri(10, 10)), ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER))
    }
    val tint = """"tintColor": {"rgba": [0.0, 0.0, 1.0, 1.0]}"""
    fun sticker(id: String, more: String) = """{"type": "sticker", "options": {"identifier": "$id", $more}}"""
    IMGLYFileReader(settings).readJson(file("""{"type": "sprite", "options": {"sprites": [
      ${sticker("variant_1", """"metadata": {"source": "search"}""")},
      ${sticker("colorized", """"tintMode": "solid", $tint""")},
      ${sticker("colorized", tint)},
      ${sticker("variant_0", tint)}]}}"""), pngUri(200, 100))

    val layers = settings.layers().map { it as ImageStickerLayerSettings }
    // variant_1 is the second variant of multi, so the layer gets variant index 1.
    assertEquals(1, layers[0].variant)
    assertEquals("variant_1", layers[0].stickerConfig.id)
    assertEquals(mapOf("source" to "search"), layers[0].stickerConfig.stickerSource.metadata)
    assertEquals(ImageStickerLayerSettings.TintMode.SOLID, layers[1].tintMode)
    assertEquals(ImageStickerLayerSettings.TintMode.COLORIZED, layers[2].tintMode)
    // The rgba [0, 0, 1, 1] scales to 0, 0, 255, 255, which is Color.BLUE.
    assertEquals(Color.BLUE, layers[2].inkColor)
    // variant_0 was made without a mode, so the same tint without a tint mode reads as solid,
    // unlike the colorized asset above.
    assertEquals(ImageStickerLayerSettings.TintMode.SOLID, layers[3].tintMode)
  }

  @Test
  fun synchronisedReadReturnsOnceTheSourceIsLoadedAndShown() {
    val stateHandler = StateHandler()
    var frames = 0
    // Counts every rendered preview, so the check below can see that the editor drew frames before
    // the read returned.
    stateHandler.registerEventCallback({ _, _ -> frames++ }, "EditorShowState.PREVIEW_RENDERED")
    val source = pngUri(200, 100)

    readOnWorker {
      IMGLYFileReader(stateHandler).readJson(
        file("""{"type": "transform", "options": {"start": {"x": 0.25, "y": 0.0}, "end": {"x": 0.75, "y": 1.0}}}"""), source)
    }?.let { throw it }
    assertEquals(200, stateHandler[LoadState::class].sourceSize.width)
    assertEquals(0.25, stateHandler[TransformSettings::class].relativeCropRect.left(), 1e-9)
    assertTrue(frames >= 3)
    assertSame(stateHandler[TransformSettings::class], stateHandler[HistoryState::class].entries[0]!![TransformSettings::class.java])
  }

  @Test
  fun aFailedSynchronisedReadStopsListeningToTheEditor() {
    val stateHandler = StateHandler()
    // A null entry in operations makes the read throw.
    val failure = readOnWorker { IMGLYFileReader(stateHandler).readJson("""{"version": "3.10.0", "operations": [null]}""", pngUri(200, 100)) }
    assertTrue(failure is RuntimeException)
    val mainLooper = shadowOf(Looper.getMainLooper())
    // Runs anything the failed read left queued before checking that a crop change posts nothing
    // new.
    mainLooper.idle()

    // A change the failed read would react to if it still listened; the looper staying idle shows
    // that nothing was posted.
    stateHandler[TransformSettings::class].relativeCropRect = RelativeRectFast(0.25, 0.0, 0.75, 1.0, 2.0)
    assertTrue("the failed read still reacts to the crop", mainLooper.isIdle)
  }

  /** Runs the read on a worker thread while the main looper runs, and gives what it threw. */
  private fun readOnWorker(read: () -> Unit): Throwable? {
    var failure: Throwable? = null
    // A daemon thread, so a read that never returns cannot keep the test JVM alive.
    val worker = thread(isDaemon = true) {
      try {
        read()
      } catch (e: Throwable) {
        failure = e
      }
    }
    val mainLooper = shadowOf(Looper.getMainLooper())
    val deadline = System.currentTimeMillis() + 20_000
    // The synchronised read waits on work done on the main looper, so the test thread advances it
    // in 16 ms steps until the worker ends or 20 seconds pass.
    while (worker.isAlive && System.currentTimeMillis() < deadline) {
      mainLooper.idleFor(Duration.ofMillis(16))
      Thread.sleep(2)
    }
    assertFalse("the read did not return", worker.isAlive)
    // isAlive returning false orders the worker's write of failure before this read, so the value
    // set on the worker is seen here.
    return failure
  }

  @Test
  fun synchronisedReadNeedsAStateHandlerAndAWorkerThread() {
    val json = file()
    try {
      // Synchronisation needs the StateHandler's events, so a reader built on a plain SettingsList
      // is refused.
      IMGLYFileReader(SettingsList()).readJson(json, pngUri(2, 1), loadSynchronization = true)
      fail()
    } catch (e: IllegalArgumentException) {
      assertEquals("Loading synchronization is only possible with a StateHandler", e.message)
    }
    try {
      // With a StateHandler the read synchronises even without the flag, and here the test thread
      // is the main thread, so the read is refused.
      IMGLYFileReader(StateHandler()).readJson(json, Uri.EMPTY)
      fail()
    } catch (e: IllegalArgumentException) {
      assertEquals("Loading synchronization is not allowed on the MainThread", e.message)
    }
  }
}
