/*
 * Checks IMGLYFileWriter by writing a SettingsList as JSON and reading the text back. The text is
 * read either as a plain map with IMGLYJsonReader or, through IMGLYFileReader, into fresh settings
 * whose values are then compared. withoutMoment strips meta.createdAt, so two writes made at
 * different moments compare equal. operations pulls the operation list out of that stripped map.
 * readAndWrite runs one read-then-write cycle on new settings that already hold the assets
 * FULL_FILE names, so its output can be fed into a second cycle. Source images are real PNG temp
 * files from pngUri, so the written image size follows the PNG each test makes.
 */
package ly.img.android.serializer._3

import android.graphics.Color
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.StringWriter
import kotlin.concurrent.thread
import ly.img.android.Feature
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.constant.BlendMode
import ly.img.android.pesdk.backend.model.state.AbsStaticLayerReferance
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.serializer._3.type.IMGLYJsonReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Android classes the writer and the helpers call on the JVM, such as
 * Uri, Color and the Bitmap behind pngUri.
 */
@RunWith(RobolectricTestRunner::class)
class IMGLYFileWriterTest {

  /** The written file without the moment it was written. */
  private fun withoutMoment(json: String): Map<String, *> =
    IMGLYJsonReader.readJson(json, true).also { (it["meta"] as MutableMap<*, *>).remove("createdAt") }

  /**
   * The cast is unchecked and holds only while "operations" is a list of maps; if the key is
   * missing, the cast of null throws instead of returning an empty list.
   */
  @Suppress("UNCHECKED_CAST")
  private fun operations(json: String) = withoutMoment(json)["operations"] as List<Map<String, *>>

  /**
   * Each call starts from new settings with withAssets applied, so nothing from an earlier cycle
   * carries over, and the reader is given the same source Uri each time.
   */
  private fun readAndWrite(json: String, source: Uri): String {
    val settings = SettingsList().withAssets()
    IMGLYFileReader(settings).readJson(json, source)
    return IMGLYFileWriter(settings).writeJsonAsString()
  }

  @Test
  fun aWrittenStateReadIntoFreshSettingsHasTheSameValues() {
    val settings = SettingsList().withAssets()
    // The writer gets a 200 x 100 PNG and the reader below gets an equal one, so the relative crop
    // refers to the same image size on both sides.
    settings[LoadSettings::class].source = pngUri(200, 100)
    // 0.25 and 0.75 are exact in binary, so the crop edges can be compared as doubles without a
    // tolerance.
    settings[TransformSettings::class].relativeCropRect = RelativeRectFast(0.25, 0.0, 0.75, 1.0, 2.0)
    settings[FilterSettings::class].apply { filter = FilterAsset("filter_a"); intensity = 0.5 }
    settings[ColorAdjustmentSettings::class].apply { shadow = 0.4; contrast = 0.6; brightness = -0.2 }

    val again = SettingsList().withAssets()
    // Writer and reader share no settings object: everything the second list holds must have come
    // through the JSON text.
    IMGLYFileReader(again).readJson(IMGLYFileWriter(settings).writeJsonAsString(), pngUri(200, 100))

    again[TransformSettings::class].relativeCropRect.apply {
      assertEquals(listOf(0.25, 0.0, 0.75, 1.0), listOf(left(), top(), right(), bottom()))
    }
    assertEquals("filter_a", again[FilterSettings::class].filter.id)
    assertEquals(0.5, again[FilterSettings::class].intensity, 1e-9)
    again[ColorAdjustmentSettings::class].apply {
      // The adjustments are rounded to six decimals before comparing, because they may not come
      // back bit for bit; for example, 0.40000000001 rounds to 0.4.
      assertEquals(listOf(0.4, 0.6, -0.2), listOf(shadow, contrast, brightness).map { Math.round(it * 1e6) / 1e6 })
    }
  }

  @Test
  fun aFileReadAndWrittenAgainHoldsTheSameEdits() {
    // Moves the crop end to (0.75, 0.5) and swaps the gaussian focus for a mirrored one with
    // start, end and sizes, so the cycle also covers a real crop and a focus with geometry.
    val cropAndFocus = FULL_FILE
      .replace(""""end": {"x": 1.0, "y": 1.0}, "rotation": 0.0""", """"end": {"x": 0.75, "y": 0.5}, "rotation": 0.0""")
      .replace(""""type": "gaussian", "options": {"blurRadius": 0.25}""",
               """"type": "mirrored", "options": {"start": {"x": 0.25, "y": 0.5}, "end": {"x": 0.75, "y": 0.5}, "blurRadius": 0.25, "size": 0.125, "gradientSize": 0.125}""")
    val source = pngUri(200, 100)
    // The first cycle may reshape FULL_FILE; the test asserts only that a second cycle over that
    // output gives the same map, not that it equals the input text.
    val once = readAndWrite(cropAndFocus, source)
    val twice = readAndWrite(once, source)

    assertEquals(withoutMoment(once), withoutMoment(twice))
    // All eight operation types of FULL_FILE must survive the read, in the file's order; the
    // contents of the sprite list are not checked here.
    assertEquals(
      listOf("transform", "filter", "adjustments", "focus", "sprite", "audio", "trim", "backgroundRemoval"),
      operations(once).map { it["type"] })
  }

  @Test
  fun writesToEveryOutput() {
    // No assets are registered and no edits made: only a 40 x 30 source is set.
    val settings = SettingsList()
    settings[LoadSettings::class].source = pngUri(40, 30)
    val writer = IMGLYFileWriter(settings)
    // The string output is the reference; each write stamps its own createdAt, which withoutMoment
    // removes before comparing.
    val expected = withoutMoment(writer.writeJsonAsString())
    val file = File.createTempFile("written", ".json").also { writer.writeJson(it) }
    val stream = ByteArrayOutputStream().also { writer.writeJson(it) }
    val text = StringWriter().also { writer.writeJson(it) }

    // The bytes and the stream are both decoded as UTF-8, so all four outputs must carry the same
    // JSON text.
    listOf(String(writer.writeJsonAsBytes()), file.readText(), stream.toString("UTF-8"), text.toString()).forEach {
      assertEquals(expected, withoutMoment(it))
    }
    // Numbers without a fraction read back as Long, hence 40L and 30L; the exact map also shows
    // that no "data" key is written for this source.
    assertEquals(mapOf("type" to "image/png", "width" to 40L, "height" to 30L), expected["image"])
  }

  @Test
  fun leavesOutWhatIsUnchanged() {
    val settings = SettingsList()
    settings[LoadSettings::class].source = pngUri(4, 3)
    settings[FocusSettings::class].focusMode = FocusSettings.MODE.RADIAL
    // The frame settings are added as a layer but hold no frame config, so no sprite operation is
    // expected from them.
    settings[LayerListSettings::class].addLayer(settings[FrameSettings::class])

    val json = IMGLYFileWriter(settings).writeJsonAsString()

    // transform is written even without a crop, and focus because its mode differs from the
    // default. With no temporary assets, no assetLibrary key is expected either.
    assertEquals(listOf("transform", "focus"), operations(json).map { it["type"] })
    assertNull(withoutMoment(json)["assetLibrary"])
  }

  @Test
  fun leavesOutTheLayersAndFocusOfFeaturesThatAreOff() {
    // Only the TEXT feature is on, so the focus, frame and sticker set below are expected to be
    // dropped.
    val settings = SettingsList(setOf(Feature.TEXT))
    settings[LoadSettings::class].source = pngUri(200, 100)
    settings[FocusSettings::class].focusMode = FocusSettings.MODE.GAUSSIAN
    settings[FrameSettings::class].frameConfig = FrameAsset("frame_a")
    settings[LayerListSettings::class].addLayer(AbsStaticLayerReferance(FrameSettings::class))
    val sticker = ImageStickerAsset("sticker", ImageSource(pngUri(2, 2)))
    settings[LayerListSettings::class].addLayer(ImageStickerLayerSettings(sticker))

    // Only transform remains: the gaussian focus, the frame layer and the sticker layer are all
    // left out.
    assertEquals(listOf("transform"), operations(IMGLYFileWriter(settings).writeJsonAsString()).map { it["type"] })

    // The same frame with the default features gives a sprite operation, so the omission above
    // comes from the feature set and not from the frame data.
    val all = SettingsList().apply {
      get(LoadSettings::class).source = pngUri(200, 100)
      get(FrameSettings::class).frameConfig = FrameAsset("frame_a")
      get(LayerListSettings::class).addLayer(AbsStaticLayerReferance(FrameSettings::class))
    }
    assertEquals(listOf("transform", "sprite"), operations(IMGLYFileWriter(all).writeJsonAsString()).map { it["type"] })
  }

  @Test
  fun writesTrimTimesAndCropDimensionsOnlyWhereTheyApply() {
    val settings = SettingsList()
    settings[LoadSettings::class].source = pngUri(200, 100)
    // options writes the whole file again on each call, so every assert sees the settings as they
    // are then; single fails if the type is missing or appears twice.
    fun options(type: String) = operations(IMGLYFileWriter(settings).writeJsonAsString()).single { it["type"] == type }["options"] as Map<*, *>

    // A start of 0 is left out, an end of 0 is kept, and an end of -1 means none.
    settings[TrimSettings::class].endTimeInNanoseconds = 0
    assertEquals(setOf("endTime"), options("trim").keys)
    settings[TrimSettings::class].apply { startTimeInNanoseconds = 5; endTimeInNanoseconds = -1 }
    assertEquals(setOf("startTime"), options("trim").keys)

    // A ratio-only 2:1 aspect writes no dimensions, while a fixed-size aspect writes its 400 x 200
    // size.
    settings[TransformSettings::class].aspectConfig = CropAspectAsset("aspect_2_1", 2, 1)
    assertFalse(options("transform").containsKey("dimensions"))
    settings[TransformSettings::class].aspectConfig = CropAspectAsset("fixed", 400, 200, isHasFixedSize = true)
    // Here the test expects doubles, while image width and height above come back as Long.
    assertEquals(mapOf("x" to 400.0, "y" to 200.0), options("transform")["dimensions"])
  }

  @Test
  fun anOverlayBlendModeThatTheFileHasNoValueForFailsTheExportAndFreesTheLayerList() {
    val settings = SettingsList()
    settings[LoadSettings::class].source = pngUri(200, 100)
    settings[OverlaySettings::class].apply { overlayAsset = OverlayAsset("overlay_a"); blendMode = BlendMode.LINEAR_BURN }
    settings[LayerListSettings::class].addLayer(AbsStaticLayerReferance(OverlaySettings::class))

    // Any other exception escapes the empty catch and fails the test; reaching fail() means
    // nothing was thrown.
    try {
      IMGLYFileWriter(settings).writeJsonAsString()
      fail()
    } catch (e: NotImplementedError) {
    }
    // Adding a layer from another thread checks that the failed write released the layer list. The
    // thread is a daemon so a blocked add cannot keep the JVM alive, and the join waits at most
    // five seconds.
    val editor = thread(isDaemon = true) { settings[LayerListSettings::class].addLayer(AbsStaticLayerReferance(FrameSettings::class)) }
    editor.join(5_000)
    assertFalse("the layer list stayed locked", editor.isAlive)
  }

  @Test
  fun writesTemporaryAssetsIntoTheAssetLibrary() {
    val settings = SettingsList()
    settings[LoadSettings::class].source = pngUri(200, 100)
    // A temporary sticker must be embedded in assetLibrary.stickers with its base64 PNG, since no
    // asset list on the reading side knows it.
    val sticker = ImageStickerAsset.createTemporaryStickerAsset("own", pngBase64(4, 4))
    // The red solid colour set on the layer is expected back as tintColor after the read.
    settings[LayerListSettings::class].addLayer(ImageStickerLayerSettings(sticker).apply { stickerSolidColor = Color.RED })
    settings[AudioOverlaySettings::class].audioOverlay = AudioTrackAsset("remote").apply {
      // isTemporary puts the track into the resolvables list. It is written with the resolver's
      // class name and its data map as key/value entries.
      isTemporary = true
      resolver = TrackResolver(mapOf("url" to "https://example.com/a.mp3", "format" to "mp3"))
    }

    val json = IMGLYFileWriter(settings).writeJsonAsString()

    @Suppress("UNCHECKED_CAST")
    val assets = (withoutMoment(json)["assetLibrary"] as Map<String, Map<String, List<Map<String, *>>>>)["assets"]!!
    assertEquals(mapOf("identifier" to "own", "raster" to mapOf("type" to "image/png", "data" to pngBase64(4, 4))), assets["stickers"]!!.single())
    // The data entries are expected in key order, format before url, even though the resolver's
    // map lists url first.
    assertEquals(
      mapOf("identifier" to "remote", "resolverId" to TrackResolver::class.java.name,
            "data" to listOf(mapOf("key" to "format", "value" to "mp3"), mapOf("key" to "url", "value" to "https://example.com/a.mp3"))),
      assets["resolvables"]!!.single())

    // Read back, the sticker is the file's own again, with its tint.
    val again = SettingsList()
    // The fresh settings have no withAssets, so the sticker and the track can only come from the
    // file's own assetLibrary.
    IMGLYFileReader(again).readJson(json, pngUri(200, 100))
    val layer = again[LayerListSettings::class].layerSettingsList.single() as ImageStickerLayerSettings
    assertEquals(Color.RED, layer.tintColor)
    // pngBase64 gives the same string for the same size, so the embedded raster must come back
    // unchanged.
    assertEquals(pngBase64(4, 4), layer.stickerConfig.stickerSource.asBase64)
    assertEquals("remote", again[AudioOverlaySettings::class].audioOverlay?.id)
  }

  @Test
  fun writesAVideoSourceAsVideo() {
    val settings = SettingsList()
    // The .mp4 file holds only text, not media. The test expects type "video" and no embedded data
    // for such a source.
    settings[LoadSettings::class].source = Uri.fromFile(File.createTempFile("clip", ".mp4").apply { writeText("no image") })

    val image = withoutMoment(IMGLYFileWriter(settings).writeJsonAsString())["image"] as Map<*, *>

    assertEquals("video", image["type"])
    assertFalse(image.containsKey("data"))
  }
}
