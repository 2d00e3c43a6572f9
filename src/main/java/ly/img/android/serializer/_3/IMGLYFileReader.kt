package ly.img.android.serializer._3

import android.net.Uri

import androidx.annotation.WorkerThread

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.Reader
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.roundToLong
import kotlin.math.sqrt

import ly.img.android.Feature
import ly.img.android.pesdk.backend.brush.models.Brush
import ly.img.android.pesdk.backend.brush.models.PaintChunk
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.config.BlendModeAsset
import ly.img.android.pesdk.backend.model.config.CropAspectAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.MultiImageStickerAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.config.SemVersion
import ly.img.android.pesdk.backend.model.config.TextStickerConfig
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings.MODE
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
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.text_design.layout.TextDesign
import ly.img.android.pesdk.ui.model.state.UiConfigSticker
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem
import ly.img.android.pesdk.utils.DataSourceArrayList
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.UriHelper
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileMeta
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonReader

/**
 * The Json Reader responsible for reading .json files from iOS, MacOS, Web and Android SDKs
 *
 * This class pipes the json data to the config. The real work starts after loading the
 * image/video source since we need to know the source size and aspect ratio.
 * All actual work starts with [loadImageInfo]
 *
 * All read methods will block the thread until the file is fully loaded and read. If used with a
 * [StateHandler] and load synchronization, the methods also wait until the source is loaded
 * and a frame was rendered.
 */
@WorkerThread
class IMGLYFileReader {
  private val settingsList: SettingsHolderInterface
  private lateinit var file: PESDKFile
  private lateinit var semVersion: SemVersion

  private val config: AssetConfig
  private lateinit var imageRect: MultiRect
  private var imageAspect: Double = 1.0


  private var cropRotationValue: Float = 0f
  private var cropScaleValue: Double = 1.0
  private var cropIsHorizontalFlipped: Boolean = false
  private val cropToImageCordMatrix: Transformation = Transformation.permanent()

  private val reuseLock = ReentrantLock()
  private val loadSync = ThreadUtils.ThreadSync()

  internal val transformSync = ThreadUtils.ThreadSync()

  internal val frameRenderedSync = ThreadUtils.ThreadSync()

  /**
   * This callback will be invoked as soon as the image or video source is loaded
   * Used with an StateHandler to continue with the import process after async
   * http and base64 loading
   */
  private val onLoadReady = { _: String, _: Boolean ->
    loadSync.jobDone()
    Unit
  }

  /**
   * Called after CropRect and Rotation/Flip was loaded to apply the change before an image is
   * ready
   */
  private val onTransformationReady = { _: String, _: Boolean ->
    ThreadUtils.postToMainThread(TransformationReadyTask(this))
    Unit
  }

  /**
   * Called after a frame was displayed
   * Required to get called before continuing after we apply the transformation, and before
   * apply layer like text or sticker for the proper scaling
   */
  private val onFrameReady = { _: String, _: Boolean ->
    ThreadUtils.postToMainThread(FrameReadyTask(this))
    Unit
  }

  /**
   * The Aspect tolerance of the assets
   */
  var aspectTolerance: Float = 0.01f

  /**
   * Provide an editor settingsList instance to load the *.pesdk* file
   * This must be synchronized by the user. There are methods that
   * give you a [StateHandler] instance thread safe.
   * All load/read methods are synchronized by this instance
   */
  constructor(settingsList: SettingsHolderInterface) {
    this.settingsList = settingsList
    this.config = settingsList.get(AssetConfig::class)
  }

  /**
   * Read a .json file from a InputStream and apply it to the [settingsList] instance.
   * This method will block until the file is full loaded and read.
   * And does not provide any Synchronization for the Loading the Image or Video Source
   * To load empty image and let it be loaded in another Thread, a new call with
   * [readJson] can be done later
   *
   * @param input The [InputStream] The PESDKFile Json Data
   * @param readInputImage If true, the image stored inside the Json is used as source
   */
  @JvmOverloads
  @WorkerThread
  @Throws(IOException::class)
  fun readJson(input: InputStream, readInputImage: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
  }

  /**
   * Read a .json file from a ByteArray and apply it to the [settingsList] instance.
   * This method will block until the file is full loaded and read.
   * And does not provide any Synchronization for the Loading the Image or Video Source
   * To load empty image and let it be loaded in another Thread, a new call with
   * [readJson] can be done later
   *
   * This can be useful if you store your *.pesdk* files inside you Android Resources.
   *
   * @param input The [ByteArray] The PESDKFile Json Data
   * @param readInputImage If true, the image stored inside the Json is used as source
   */
  @JvmOverloads
  @WorkerThread
  fun readJson(input: ByteArray, readInputImage: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
  }

  /**
   * Read a .json file from a Reader and apply it to the [settingsList] instance.
   * This method will block until the file is full loaded and read.
   * And does not provide any Synchronization for the Loading the Image or Video Source
   * To load empty image and let it be loaded in another Thread, a new call with
   * [readJson] can be done later
   *
   * @param input The [Reader] The PESDKFile Json Data
   * @param readInputImage If true, the image stored inside the Json is used as source
   */
  @JvmOverloads
  @WorkerThread
  @Throws(IOException::class)
  fun readJson(input: Reader, readInputImage: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
  }

  /**
   * Read a .json file from a File and apply it to the [settingsList] instance.
   * This method will block until the file is full loaded and read.
   * And does not provide any Synchronization for the Loading the Image or Video Source
   * To load empty image and let it be loaded in another Thread, a new call with
   * [readJson] can be done later
   *
   * @param input The [File] The PESDKFile Json Data
   * @param readInputImage If true, the image stored inside the Json is used as source
   */
  @JvmOverloads
  @WorkerThread
  @Throws(IOException::class)
  fun readJson(input: File, readInputImage: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
  }

  /**
   * Read a .json file from a String and apply it to the [settingsList] instance.
   * This method will block until the file is full loaded and read.
   * And does not provide any Synchronization for the Loading the Image or Video Source
   * To load empty image and let it be loaded in another Thread, a new call with
   * [readJson] can be done later
   *
   * This can be useful to unit tests.
   *
   * @param input The [String] The PESDKFile Json Data
   * @param readInputImage If true, the image stored inside the Json is used as source
   */
  @JvmOverloads
  @WorkerThread
  fun readJson(input: String, readInputImage: Boolean = false) {
    load(IMGLYJsonReader.readJson(input, readInputImage), readInputImage)
  }

  /**
   * This methods load the json from a InputStream and loads the [Uri] [source] into the
   * SettingsList instance.
   *
   * This method will block until the file is full loaded and read.
   * If used in combination with an [StateHandler] it will also block until
   * the image or video is loaded and the Operations like Transformation etc. are applied.
   * Must not be called from the UI thread when [loadSynchronization] is used.
   *
   * @param input The [InputStream] The PESDKFile Json Data
   * @param source The image or video resource
   * @param loadSynchronization If true, the method will block until the
   * settings are fully applied, the image/video is loaded and the options applied
   */
  @JvmOverloads
  @WorkerThread
  fun readJson(
    input: InputStream,
    source: Uri,
    loadSynchronization: Boolean = settingsList is StateHandler
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
  }


  /**
   * This methods load the json from a ByteArray and loads the [Uri] [source] into the
   * SettingsList instance.
   *
   * This method will block until the file is full loaded and read.
   * If used in combination with an [StateHandler] it will also block until
   * the image or video is loaded and the Operations like Transformation etc. are applied.
   * Must not be called from the UI thread when [loadSynchronization] is used.
   *
   * This can be useful if you store your *.pesdk* files inside you Android Resources.
   *
   * @param input The [ByteArray] The PESDKFile Json Data
   * @param source The image or video resource
   * @param loadSynchronization If true, the method will block until the
   * settings are fully applied, the image/video is loaded and the options applied
   */
  @JvmOverloads
  @WorkerThread
  fun readJson(
    input: ByteArray,
    source: Uri,
    loadSynchronization: Boolean = settingsList is StateHandler
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
  }

  /**
   * This methods load the json from a Reader and loads the [Uri] [source] into the
   * SettingsList instance.
   *
   * This method will block until the file is fully loaded and read.
   * If used in combination with an [StateHandler] it will also block until
   * the image or video is loaded and the Operations like Transformation etc. are applied.
   * Must not be called from the UI thread when [loadSynchronization] is used.
   *
   * @param input The [Reader] The PESDKFile Json Data
   * @param source The image or video resource
   * @param loadSynchronization If true, the method will block until the
   * settings are fully applied, the image/video is loaded and the options applied
   */
  @JvmOverloads
  @WorkerThread
  fun readJson(
    input: Reader,
    source: Uri,
    loadSynchronization: Boolean = settingsList is StateHandler
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
  }


  /**
   * This methods load the json from a File and loads the [Uri] [source] into the
   * SettingsList instance.
   *
   * This method will block until the file is full loaded and read.
   * If used in combination with an [StateHandler] it will also block until
   * the image or video is loaded and the Operations like Transformation etc. are applied.
   * Must not be called from the UI thread when [loadSynchronization] is used.
   *
   * @param input The [File] The PESDKFile Json Data
   * @param source The image or video resource
   * @param loadSynchronization If true, the method will block until the
   * settings are fully applied, the image/video is loaded and the options applied
   */
  @JvmOverloads
  @WorkerThread
  @Throws(IOException::class)
  fun readJson(
    input: File,
    source: Uri,
    loadSynchronization: Boolean = settingsList is StateHandler
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
  }


  /**
   * Read a .json file from a String and apply it to the [settingsList] instance.
   * Loads the [Uri] [source] into the SettingsList instance.
   *
   * This method will block until the file is full loaded and read.
   * If used in combination with an [StateHandler] it will also block until
   * the image or video is loaded and the Operations like Transformation etc. are applied.
   * Must not be called from the UI thread when [loadSynchronization] is used.
   *
   * This can be useful to unit tests.
   *
   * @param input The [String] The PESDKFile Json Data
   * @param source The image or video resource
   * @param loadSynchronization If true, the method will block until the
   * settings are fully applied, the image/video is loaded and the options applied
   */
  @JvmOverloads
  @WorkerThread
  fun readJson(
    input: String,
    source: Uri,
    loadSynchronization: Boolean = settingsList is StateHandler
  ) {
    load(IMGLYJsonReader.readJson(input, false), source, loadSynchronization)
  }

  @Throws(IllegalArgumentException::class)
  private fun checkArguments(loadSynchronization: Boolean) {
    if (loadSynchronization) {
      if (settingsList !is StateHandler) {
        throw IllegalArgumentException(
          "Loading synchronization is only possible with a StateHandler")
      }

      if (ThreadUtils.thisIsUiThread()) {
        throw IllegalArgumentException(
          "Loading synchronization is not allowed on the MainThread")
      }
    }
  }

  /**
   * Starts the load and transform jobs before registering callbacks so an event that fires early
   * cannot be missed, then blocks display updates and waits for one rendered preview.
   */
  private fun startSyncLoad() {
    val stateHandler = settingsList as StateHandler
    loadSync.startJob()
    transformSync.startJob()

    stateHandler.registerEventCallback(
      onLoadReady,
      "LoadState.SOURCE_PRELOADED"
    )

    stateHandler.registerEventCallback(
      onTransformationReady,
      "TransformSettings.CROP_RECT",
      "TransformSettings.CROP_RECT_TRANSLATE"
    )

    val editorShowState = stateHandler.get(EditorShowState::class)
    editorShowState.blockDisplayUpdates(true)

    frameRenderedSync.startJob()
    stateHandler.registerEventCallback(
      onFrameReady,
      "EditorShowState.PREVIEW_RENDERED"
    )

    frameRenderedSync.waitForJob()
    stateHandler.unregisterEventCallback(
      onFrameReady
    )
  }

  /**
   * Waits twice: once for the preview marked dirty, then again after display updates are
   * unblocked, so layers appear with correct scaling.
   */
  private fun waitForFrame() {
    val settingsList = settingsList as StateHandler
    frameRenderedSync.startJob()
    settingsList.registerEventCallback(
      onFrameReady,
      "EditorShowState.PREVIEW_RENDERED"
    )
    settingsList.get(EditorShowState::class).callPreviewDirty()
    frameRenderedSync.waitForJob()

    frameRenderedSync.startJob()
    settingsList.get(EditorShowState::class).blockDisplayUpdates(false)
    frameRenderedSync.waitForJob()

    settingsList.unregisterEventCallback(
      onFrameReady
    )
  }

  private fun unregisterEventCallbacks() {
    val settingsList = settingsList as StateHandler
    settingsList.unregisterEventCallback(
      onLoadReady
    )
    settingsList.unregisterEventCallback(
      onTransformationReady
    )
  }

  /**
   * Undoes [startSyncLoad] after a failed load, so the editor shows its state again and the next
   * load does not wait for the jobs of this one.
   */
  private fun abortSyncLoad() {
    unregisterEventCallbacks()
    (settingsList as StateHandler).unregisterEventCallback(onFrameReady)
    settingsList.get(EditorShowState::class).blockDisplayUpdates(false)
    loadSync.jobDone()
    transformSync.jobDone()
  }

  /**
   * All loads share reuseLock, so one reader instance processes one file at a time; the fields
   * below keep state of the current file.
   */
  private fun load(data: Map<String, *>, source: Uri, loadSynchronization: Boolean = false) {
    reuseLock.withLock {
      checkArguments(loadSynchronization)

      if (loadSynchronization) {
        startSyncLoad()
      }

      try {
        parseFile(data)

        val loadSettings = settingsList.get(LoadSettings::class)

        if (loadSettings.source != null) {
          reset()

          if (loadSynchronization) {
            //Don't send new reset while waiting for transformation
            transformSync.waitForJob()
            transformSync.startJob()
          }
        }
        // Only wait for the load job if the source actually changes
        val waitForLoad = loadSynchronization && loadSettings.source != source
        loadSettings.source = source

        if (waitForLoad) {
          loadSync.waitForJob()
        }

        applyChanges()

        // After the loading start to create the dirty context and
        // Sync with GL Thread, to prevent editor from showing its state
        if (loadSynchronization) {
          transformSync.waitForJob()
          waitForFrame()

          // The history update runs on the main thread after the frame is rendered so the loaded
          // state becomes the starting history entry.
          ThreadUtils.syncWithMainThread {
            settingsList.get(HistoryState::class).apply {
              onSourceInfoChanged()
              // Settings of optional modules may be missing at runtime
              val historySettingsClasses = ArrayList<Class<*>?>()
              historySettingsClasses.add(try { TransformSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { ColorAdjustmentSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { FilterSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { AudioOverlaySettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { BackgroundRemovalSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { TrimSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { LayerListSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { FocusSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { OverlaySettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { FrameSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              historySettingsClasses.add(try { BrushSettings::class.java } catch (ntdf: NoClassDefFoundError) { null })
              updateMissingStates(0, *historySettingsClasses.filterNotNull().toTypedArray())
            }
          }

          unregisterEventCallbacks()
        }
      } catch (e: Throwable) {
        if (loadSynchronization) abortSyncLoad()
        throw e
      }
    }
  }

  private fun load(
    data: Map<String, *>,
    readInputImage: Boolean,
    loadSynchronization: Boolean = false,
    reset: Boolean = false
  ) {
    reuseLock.withLock {
      checkArguments(loadSynchronization)

      if (loadSynchronization) {
        startSyncLoad()
      }

      try {
        parseFile(data)

        val loadSettings = settingsList.get(LoadSettings::class)
        if (reset && loadSettings.source != null) {
          reset()

          if (loadSynchronization) {
            //Don't send new reset while waiting for transformation
            transformSync.waitForJob()
            transformSync.startJob()
          }
        }


        if (readInputImage) {
          // An embedded base64 image replaces the source only when present; without it no load wait
          // happens.
          file.image?.data?.let {
            loadSettings.source = UriHelper.createFromBase64String(it)

            if (loadSynchronization) {
              // Wait until the embedded image is loaded
              loadSync.waitForJob()
            }
          }
        }

        applyChanges()

        // After the loading start to create the dirty context and
        // Sync with GL Thread, to prevent editor from showing its state
        if (loadSynchronization) {
          transformSync.waitForJob()
          waitForFrame()

          unregisterEventCallbacks()
        }
      } catch (e: Throwable) {
        if (loadSynchronization) abortSyncLoad()
        throw e
      }
    }
  }

  private fun parseFile(data: Map<String, *>) {
    file = FileMapper.readFrom(data)
    semVersion = file.version

    val meta = file.meta
    if (meta != null) {
      if (meta.platform == PESDKFileMeta.Platform.IOS) {
        val lowUpdate = SemVersion(3, 1, 1)
        val maxUpdate = SemVersion(3, 5, 0)
        // Files from iOS versions in [3.1.1, 3.5.0) are treated as 3.5.0 for asset lookups.
        if (semVersion >= lowUpdate && semVersion < maxUpdate) {
          semVersion = SemVersion(3, 5, 0)
        }
      }
    }
  }

  /**
   * Transform and layer settings are reset unguarded; the other settings belong to optional
   * modules and are skipped if absent.
   */
  private fun reset() {
    settingsList.reset(TransformSettings::class.java)

    try {
      settingsList.reset(ColorAdjustmentSettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }
    try {
      settingsList.reset(FilterSettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }
    try {
      settingsList.reset(AudioOverlaySettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }

    try {
      settingsList.reset(BackgroundRemovalSettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }
    try {
      settingsList.reset(TrimSettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }
    settingsList.reset(LayerListSettings::class.java)
    try {
      settingsList.reset(FocusSettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }
    try {
      settingsList.reset(OverlaySettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }
    try {
      settingsList.reset(FrameSettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }
    try {
      settingsList.reset(BrushSettings::class.java)
    } catch (ntdf: NoClassDefFoundError) {

    }
  }

  /**
   * The order matters: the image size must be known before the transformation, and the
   * transformation matrix and scale must exist before layers and focus are read.
   */
  private fun applyChanges() {
    loadImageInfo()
    parseAssets()
    parseTransformationAndOrientation()
    parseAdjustments()
    parseFilter()
    parseAudio()
    parseLayer()
    parseFocus()
    parseTrim()
    parseBackgroundRemoval()
  }

  /**
   * Blocks until the source info is available, since the sizes feed every relative coordinate
   * below.
   */
  private fun loadImageInfo() {
    val loadState = settingsList.get(LoadSettings::class).getStateModel(LoadState::class)
    loadState.loadSourceInfo()

    imageRect = MultiRect.obtain(
      0,
      0,
      loadState.sourceSize.width,
      loadState.sourceSize.height
    )
    imageAspect = imageRect.calculateAspect()
  }


  private fun parseAssets() {
    // Custom assets in the file are only registered when the ALLOW_CUSTOM_ASSET feature is
    // enabled; sticker entries without raster data are ignored.
    if (settingsList.hasFeature(Feature.ALLOW_CUSTOM_ASSET)) {
      val assetConfig = settingsList.get(AssetConfig::class)
      file.assetLibrary?.assets?.also { assetMap ->

        assetMap.stickers?.also { stickerAssetList ->
          val parsedStickerAssets = DataSourceArrayList<ImageStickerAsset>()
          stickerAssetList.forEach { stickerData ->

            stickerData.raster?.also { raster ->

              ImageStickerAsset.createTemporaryStickerAsset(
                stickerData.identifier,
                raster.data
              ).also { stickerAsset ->
                parsedStickerAssets.add(stickerAsset)
                assetConfig.addAsset(stickerAsset)
              }
            }
          }
          try {
            settingsList.get(UiConfigSticker::class).apply {
              parsedStickerAssets.forEach {
                ImageStickerItem.createFromAsset(
                  it
                ).also { addToPersonalStickerList(it) }
              }
            }
          } catch (ntdf: NoClassDefFoundError) {

          }


        }

        assetMap.resolvables?.also {
          it.forEach { mapAsset ->
            val resolver = assetConfig.getResolver(
              mapAsset.resolverId,
              mapAsset.dataAsMap
            )
            // Assets whose resolver is unknown or returns null are dropped.
            val asset = resolver?.createAsset(mapAsset.identifier, settingsList)
            if (asset != null) {
              assetConfig.addAsset(asset)
            }
          }
        }
      }
    }

  }

  private fun parseTransformationAndOrientation() {
    val transformOperation = file.getOperation(PESDKFileTransformOperation::class)
    val orientationOperation = file.getOperation(PESDKFileOrientationOperation::class)
    val transformSettings = settingsList.get(TransformSettings::class)
    // Defaults
    var orientationRotation = 0
    var orientationHorizontalFliped = false
    var orientationVerticalFliped = false
    var orientationOffsetRotation = 0f

    if (orientationOperation != null) {
      orientationRotation = orientationOperation.options.rotation
      orientationHorizontalFliped = orientationOperation.options.flipHorizontally
      orientationVerticalFliped = orientationOperation.options.flipVertically
    }

    val rect = if (transformOperation != null) {
      if (transformOperation.options.rotation != null) {
        orientationOffsetRotation =
          Math.toDegrees(transformOperation.options.rotation!!.toDouble()).toFloat()
      }
      // The rotation is given in radians and converted to degrees; values above 180 are folded
      // into the range (-180, 180], e.g. 270 becomes -90.
      if (orientationOffsetRotation > 180f) {
        orientationOffsetRotation -= 360
      }
      if (orientationRotation % 180 == 0) {
        RelativeRectFast(
          transformOperation.options.start.x,
          transformOperation.options.start.y,
          transformOperation.options.end.x,
          transformOperation.options.end.y,
          imageRect.calculateAspect()
        )
      } else {//Swap aspect if Pixel/Spacial and Absolute,Relative-Fast mode
        // For a 90 or 270 degree orientation the crop rect is stored against the rotated image, so
        // half width and half height swap and are rescaled by the aspect. Example: aspect 2, start
        // (0.25,0.25), end (0.75,0.75) gives w = 0.5, h = 0.125 around centre (0.5,0.5).
        val w = (transformOperation.options.end.x - transformOperation.options.start.x) / 2.0 * imageAspect
        val h = (transformOperation.options.end.y - transformOperation.options.start.y) / 2.0 / imageAspect
        val mx = (transformOperation.options.end.x + transformOperation.options.start.x) / 2.0
        val my = (transformOperation.options.end.y + transformOperation.options.start.y) / 2.0
        //@formatter:off
          RelativeRectFast(
            mx - h, my - w,
            mx + h, my + w,
            imageRect.calculateAspect())
        //@formatter:on
      }
    } else {
      if (orientationRotation % 180 == 0) {
        orientationOffsetRotation = 0f
        RelativeRectFast(
          0.0, 0.0,
          1.0, 1.0,
          imageRect.calculateAspect())
      } else {
        orientationOffsetRotation = 0f
        // With a quarter turn and no crop, the full rotated frame fits the unrotated image by
        // scaling each axis with the aspect. Example: aspect 2 gives x from 0.25 to 0.75 and y
        // from -0.5 to 1.5.
        RelativeRectFast(
          0.5 - 0.5 / imageAspect, 0.5 - 0.5 * imageAspect,
          0.5 + 0.5 / imageAspect, 0.5 + 0.5 * imageAspect,
          imageRect.calculateAspect())
      }
    }

    // Special treatment for rotation
    // flipping on both axis can be reduced to 180 degree rotation if no cropping is used
    // But if a crop rect is used that isn't center and symmetrical we can not seperate the cropping from the rotation and flipping
    // so we compensate with a 180 degree rotation
    // If we only have a vertical flipping we flip the image horizontally and rotate it by 180
    if (orientationHorizontalFliped && orientationVerticalFliped) {
      orientationRotation += 180
      orientationHorizontalFliped = false
    } else if (orientationVerticalFliped) {
      orientationRotation += 180
      orientationHorizontalFliped = true
    }

    this.cropIsHorizontalFlipped = orientationHorizontalFliped
    this.cropRotationValue = orientationRotation + orientationOffsetRotation

    var cropWidth = rect.width() * imageRect.width()
    var cropHeight = rect.height() * imageRect.height()

    // The scale is taken from the smaller crop side divided by the matching image side, with the
    // image sides swapped for quarter turns. Example: a 500x1000 crop of a 1000x1000 image at 0
    // degrees gives 0.5.
    cropScaleValue = if (cropWidth < cropHeight) {
      cropWidth / (if (orientationRotation % 180 == 0) imageRect.width() else imageRect.height())
    } else {
      cropHeight / (if (orientationRotation % 180 == 0) imageRect.height() else imageRect.width())
    }

    transformSettings.isHorizontalFlipped = orientationHorizontalFliped
    transformSettings.orientationRotation = orientationRotation
    transformSettings.orientationOffsetRotation = orientationOffsetRotation.toDouble()
    transformSettings.relativeCropRect = rect

    if (transformOperation != null) {
      var cropAspectAsset: CropAspectAsset? = null
      val cropIdentifier = transformOperation.options.identifier
      if (cropIdentifier == null) {
        // Without an identifier, the crop aspect picks the first non fixed size asset whose aspect
        // is within aspectTolerance, else free crop. Example: 1.776 matches an asset of 1.7778
        // with tolerance 0.01.
        val aspect = cropWidth / cropHeight
        val assetMap = config.getAssetMap(CropAspectAsset::class)
        for (caa in assetMap) {
          if (!caa.isHasFixedSize) {
            if (aspect >= caa.aspect.toDouble() - aspectTolerance &&
              aspect <= caa.aspect.toDouble() + aspectTolerance
            ) {
              cropAspectAsset = caa
              break
            }
          }
        }
        transformSettings.aspect = cropAspectAsset ?: CropAspectAsset.FREE_CROP
      } else {
        cropAspectAsset = config.getAssetById(
          CropAspectAsset::class,
          cropIdentifier
        )
        // An unknown identifier leaves the current aspect unchanged.
        if (cropAspectAsset != null) {
          transformSettings.aspect = cropAspectAsset
        }
      }
    }

    // The corner order of the unit square is mirrored along x when horizontally flipped, so the
    // mapping below carries the flip.
    val sourceJsonEdges = if (orientationHorizontalFliped) {
      //@formatter:off
      floatArrayOf(
        1f, 0f,
        0f, 0f,
        0f, 1f,
        1f, 1f)
      //@formatter:on
    } else {
      //@formatter:off
      floatArrayOf(
        0f, 0f,
        1f, 0f,
        1f, 1f,
        0f, 1f)
      //@formatter:on
    }

    //@formatter:off
    val cropEdges = floatArrayOf(
      (rect.left() * imageAspect).toFloat(), rect.top().toFloat(),
      (rect.right() * imageAspect).toFloat(), rect.top().toFloat(),
      (rect.right() * imageAspect).toFloat(), rect.bottom().toFloat(),
      (rect.left() * imageAspect).toFloat(), rect.bottom().toFloat())
    //@formatter:on

    cropToImageCordMatrix.reset()
    // Rotating the crop corners back by the full rotation gives where the crop corners lie in
    // image coordinates.
    cropToImageCordMatrix.setRotate(
      -orientationRotation - orientationOffsetRotation,
      (rect.centerX() * imageAspect).toFloat(),
      rect.centerY().toFloat())
    cropToImageCordMatrix.mapPoints(cropEdges)
    cropEdges[0] /= imageAspect.toFloat()
    cropEdges[2] /= imageAspect.toFloat()
    cropEdges[4] /= imageAspect.toFloat()
    cropEdges[6] /= imageAspect.toFloat()

    cropToImageCordMatrix.reset()
    // The final matrix maps unit square coordinates of the crop (as used by the file's sprites) to
    // relative image coordinates, including rotation and flip. Every sprite and focus position is
    // mapped through it, so this must run before parseLayer and parseFocus.
    cropToImageCordMatrix.setPolyToPoly(sourceJsonEdges, 0, cropEdges, 0, 4)

    // The stored rotation is negated under a horizontal flip, because a mirrored layer turns in
    // the opposite direction.
    cropRotationValue = orientationRotation + orientationOffsetRotation
    if (orientationHorizontalFliped) {
      cropRotationValue = -cropRotationValue
    }
  }

  /**
   * Converts a sprite angle in radians from crop space to image degrees, subtracting the crop
   * rotation, or adding it with the sign inverted when the crop is mirrored.
   */
  private fun toImageDegrees(angrad: Double): Double {
    return if (cropIsHorizontalFlipped) -Math.toDegrees(angrad) + cropRotationValue
    else Math.toDegrees(angrad) - cropRotationValue
  }

  @Throws(NoClassDefFoundError::class)
  private fun parseAdjustments() {
    try {
      file.getOperation(PESDKFileAdjustmentsOperation::class)?.also { adjustOp ->
        val adjustments = adjustOp.options
        settingsList.get(ColorAdjustmentSettings::class).apply {
          adjustments.gamma?.also {
            // Positive values are added to 1 unchanged while negative ones are halved, e.g. 0.4
            // gives 1.4 and -0.4 gives 0.8.
            gamma = 1 + (if (it > 0) it else it * 0.5f)
          }

          adjustments.whites?.also { whites = it }
          adjustments.blacks?.also { blacks = it }
          adjustments.temperature?.also { temperature = it }
          adjustments.clarity?.also { clarity = it }
          // Shadows are halved in the file, so they are doubled back, e.g. 0.2 gives 0.4.
          adjustments.shadows?.also { shadow = it * 2 }
          // Positive contrast is doubled while negative contrast is kept, e.g. 0.3 gives 0.6.
          adjustments.contrast?.also { contrast = if (it > 0) it * 2 else it }
          adjustments.exposure?.also { exposure = it }
          adjustments.highlights?.also { highlight = it }
          adjustments.saturation?.also { saturation = it }
          adjustments.brightness?.also { brightness = it }
          adjustments.sharpness?.also { sharpness = it }
        }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }

  @Throws(NoClassDefFoundError::class)
  private fun parseFilter() {
    try {
      file.getOperation(PESDKFileFilterOperation::class)?.also {
        val filterOptions = it.options
        settingsList.get(FilterSettings::class)
          .apply {
            config.getAssetMap(FilterAsset::class)[filterOptions.identifier, semVersion]?.also {
              filter = it
            }

            intensity = filterOptions.intensity
          }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }

  @Throws(NoClassDefFoundError::class)
  private fun parseAudio() {
    try {
      file.getOperation(PESDKFileAudioOperation::class)?.also { audioOp ->
        settingsList.get(AudioOverlaySettings::class).apply {
          // Only the first clip of type audioOverlay is used; the volume balance is set even
          // without such a clip.
          audioOp.options.clips.firstOrNull { it.type == "audioOverlay" }
            ?.also { clip ->
              config.getAssetMap(AudioTrackAsset::class)[clip.options.identifier, semVersion]
                ?.also { audioOverlay = it }

              startInNanoseconds = clip.options.startTime
            }

          audioLevel = audioOp.options.volumeBalance
        }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }

  @Throws(NoClassDefFoundError::class)
  private fun parseLayer() {
    try {
      file.getOperation(PESDKFileSpriteOperation::class)?.also { spriteOperation ->
        val spriteOptions = spriteOperation.options
        val layerListSettings = settingsList.get(LayerListSettings::class)

        spriteOptions.sprites
          .forEach {

            // A missing module for one sprite type skips only that sprite, not the rest of the
            // list.
            try {
              val layerSettings: AbsLayerSettings? = when (it) {

                is PESDKFileTextSprite -> readTextSprite(it)
                is PESDKFileBrushSprite -> readBrushSprite(it)
                is PESDKFileFrameSprite -> readFrameSprite(it)
                is PESDKFileOverlaySprite -> readOverlaySprite(it)
                is PESDKFileStickerSprite -> readStickerSprite(it)
                is PESDKFileTextDesignSprite -> readTextDesignSprite(it)
                else -> null
              }

              if (layerSettings != null) {
                layerListSettings.addLayer(layerSettings)
              }
            } catch (ntdf: NoClassDefFoundError) {
              ntdf.printStackTrace()
            }
          }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }


  @Throws(NoClassDefFoundError::class)
  private fun parseFocus() {
    try {
      file.getOperation(PESDKFileFocusOperation::class)?.also { focusOption ->

        val option = focusOption.options
        when (option) {
          is PESDKFileRadialFocus -> parseRadialFocus(option)

          is PESDKFileLinearFocus -> parseLinearFocus(option)

          is PESDKFileMirroredFocus -> parseMirroredFocus(option)

          is PESDKFileGaussianFocus -> parseGaussianFocus(option)
        }

      }

    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }


  @Throws(NoClassDefFoundError::class)
  private fun parseTrim() {
    try {
      file.getOperation(PESDKFileTrimOperation::class)?.also { operation ->
        operation.options.let {
          settingsList.get(TrimSettings::class).also { trimSettings ->
            it.startTime?.also { trimSettings.startTimeInNanoseconds = it.roundToLong() }
            it.endTime?.also { trimSettings.endTimeInNanoseconds = it.roundToLong() }
          }
        }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }

  private fun parseBackgroundRemoval() {
    try {
      file.getOperation(PESDKFileBackgroundRemovalOperation::class)?.also {
        settingsList
          .get(BackgroundRemovalSettings::class)
          .removeBackground = true
      }
    } catch (ntdf: NoClassDefFoundError) {

    }
  }

  @Throws(NoClassDefFoundError::class)
  private fun readTextSprite(sprite: PESDKFileTextSprite): AbsLayerSettings? {
    try {
      return sprite.options?.let { textOptions ->
        val tsc = TextStickerConfig(
          textOptions.text,
          textOptions.alignment.value,
          config.getAssetMap(FontAsset::class)[textOptions.fontIdentifier, semVersion],
          textOptions.color.rgba.value,
          textOptions.backgroundColor.rgba.value
        )

        StateHandler.createLayerSettingsModel(
          settingsList.product, TextLayerSettings::class.java, tsc)
          ?.apply {
            val pos = textOptions.position.value
            cropToImageCordMatrix.mapPoints(pos)
            // Font size and width are relative to the crop, so they are scaled by cropScaleValue
            // to become relative to the image.
            val relativeFontSize = textOptions.fontSize * cropScaleValue
            val relWidth = textOptions.maxWidth * cropScaleValue
            setPosition(
              pos[0].toDouble(), pos[1].toDouble(), toImageDegrees(textOptions.rotation).toFloat(),
              relativeFontSize, relWidth)

            // A mirrored crop inverts the horizontal flip of each layer.
            if (textOptions.flipHorizontally xor this@IMGLYFileReader.cropIsHorizontalFlipped) {
              flipHorizontal()
            }
            if (textOptions.flipVertically) {
              flipVertical()
            }
            textOptions.startTime?.also { startTimeInNano = it.roundToLong() }
            textOptions.endTime?.also { endTimeInNano = it.roundToLong() }

          }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
    return null
  }

  @Throws(NoClassDefFoundError::class)
  private fun readFrameSprite(sprite: PESDKFileFrameSprite): AbsLayerSettings? {
    try {
      return sprite.options?.let { frameOption ->
        val frameSettings = settingsList.get(FrameSettings::class)

        config.getAssetMap(FrameAsset::class)[frameOption.identifier, semVersion]?.let { config ->
          frameSettings.frameConfig = config

          frameOption.size?.also { size ->
            frameSettings.frameScale = size
          }

          frameOption.alpha?.also { alpha ->
            frameSettings.frameOpacity = alpha
          }

          frameSettings
        }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
    return null
  }

  @Throws(NoClassDefFoundError::class)
  private fun readStickerSprite(sprite: PESDKFileStickerSprite): AbsLayerSettings? {
    try {
      return sprite.options?.let { stickerOptions ->
        var sticker = config.getAssetMap(ImageStickerAsset::class)
          .get(stickerOptions.identifier, semVersion)

        if (sticker != null) {
          var selectedVariant: Int? = null

          val metaData = stickerOptions.metadata
          // With metadata, a variant id is replaced by its parent asset and the index of the
          // matching variant is kept to restore the selection.
          if (metaData?.isNotEmpty() == true) {

            // Backward compatible
            val parentId = sticker!!.parentId
            if (parentId != null) {
              // Get Parent
              val parent = config.getAssetMap(ImageStickerAsset::class)
                .get(parentId, semVersion)

              if (parent != null) {
                // Use the parent asset and find the index of the variant that was stored
                sticker = parent
                (parent as? MultiImageStickerAsset)?.also {
                  for (i in 0 until it.variantCount) {
                    it.getVariantAsset(i).also { variant ->
                      if (variant.id == stickerOptions.identifier) {
                        selectedVariant = i
                      }
                    }
                  }
                }
              }
            }
            sticker = ImageStickerAsset.createWithMetadata(sticker!!, metaData)
          }

          StateHandler.createLayerSettingsModel(
            settingsList.product, ImageStickerLayerSettings::class.java, sticker)
            ?.apply {
              selectedVariant?.also {
                variant = it
              }

              val pos = stickerOptions.position.value
              cropToImageCordMatrix.mapPoints(pos)
              setPosition(
                pos[0].toDouble(), pos[1].toDouble(),
                toImageDegrees(stickerOptions.rotation).toFloat(),
                stickerOptions.dimensions.max * cropScaleValue
              )

              stickerOptions.adjustments?.also {
                contrast = if (it.contrast > 0) it.contrast * 2 else it.contrast
                brightness = it.brightness
                saturation = it.saturation
              }

              if (stickerOptions.flipHorizontally xor cropIsHorizontalFlipped) {
                flipHorizontal()
              }
              if (stickerOptions.flipVertically) {
                flipVertical()
              }
              stickerOptions.startTime?.also {
                startTimeInNano = it.roundToLong()
              }
              stickerOptions.endTime?.also {
                endTimeInNano = it.roundToLong()
              }

              removeBackground = stickerOptions.backgroundRemoval

              stickerOptions.alpha?.also {
                opacity = it
              }
              stickerOptions.tintColor?.rgba?.value?.also { color ->

                when (stickerOptions.tintMode) {
                  "solid" -> {
                    stickerSolidColor = color
                  }
                  "colorized" -> {
                    stickerColorizeColor = color
                  }
                  else -> { // Backward compatible
                    if (sticker!!.optionMode == ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER) {
                      stickerColorizeColor = color
                    } else {
                      stickerSolidColor = color
                    }
                  }
                }
              }
            }
        } else {
          null
        }
      }

    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
    return null
  }

  @Throws(NoClassDefFoundError::class)
  private fun readTextDesignSprite(sprite: PESDKFileTextDesignSprite): AbsLayerSettings? {
    try {
      return sprite.options?.let { textDesignOptions ->
        config.getAssetMap(TextDesign::class)[textDesignOptions.identifier, semVersion]?.let {
          StateHandler.createLayerSettingsModel(
            settingsList.product,
            TextDesignLayerSettings::class.java,
            it)
            ?.apply {
              val pos = textDesignOptions.position.value
              cropToImageCordMatrix.mapPoints(pos)
              setPosition(
                pos[0].toDouble(), pos[1].toDouble(),
                toImageDegrees(textDesignOptions.rotation).toFloat(),
                textDesignOptions.width * cropScaleValue
              )

              if (textDesignOptions.flipHorizontally xor cropIsHorizontalFlipped) {
                flipHorizontal()
              }
              if (textDesignOptions.flipVertically) {
                flipVertical()
              }

              inverted = textDesignOptions.inverted
              text = textDesignOptions.text
              seed = textDesignOptions.seed
              color = textDesignOptions.color.rgba.value

              // Without a padding value, twice the image diagonal is used.
              paddingRelativeToImageSmallerSide = textDesignOptions.padding ?: sqrt(
                (imageRect.width() * imageRect.width()).toDouble() +
                  imageRect.height().toDouble() * imageRect.height()) * 2


              textDesignOptions.startTime?.also {
                startTimeInNano = it.roundToLong()
              }
              textDesignOptions.endTime?.also {
                endTimeInNano = it.roundToLong()
              }
            }
        }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
    return null
  }

  @Throws(NoClassDefFoundError::class)
  private fun parseMirroredFocus(focusOptions: PESDKFileMirroredFocus) {
    try {
      focusOptions.options.also { options ->
        val pos1 = options.start.value
        cropToImageCordMatrix.mapPoints(pos1)

        val pos2 = options.end.value
        cropToImageCordMatrix.mapPoints(pos2)

        // Differences are taken in aspect scaled x so the angle and distance are those in pixel
        // proportions.
        val dx2 = pos2[0] * imageAspect - pos1[0] * imageAspect
        val dy2 = pos2[1].toDouble() - pos1[1]
        val rotation = Math.toDegrees(atan2(dy2, dx2)).toFloat()

        val radius1 = options.size.toDouble()
        val radius2 = radius1 + options.gradientSize.toDouble()

        settingsList.get(FocusSettings::class)
          .apply {
            focusMode = MODE.MIRRORED
            // Blur radius is multiplied by 20 and by the crop scale to become relative to the
            // image.
            intensity = (options.blurRadius.toDouble() * 20 * cropScaleValue).toFloat()
            setFocusPosition(
              (pos1[0] + pos2[0]) / 2.0,
              (pos1[1] + pos2[1]) / 2.0,
              rotation, radius1 * cropScaleValue, radius2 * cropScaleValue)
          }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }

  @Throws(NoClassDefFoundError::class)
  private fun parseRadialFocus(focusOptions: PESDKFileRadialFocus) {
    try {
      focusOptions.options.also { options ->
        val pos1 = options.start.value
        cropToImageCordMatrix.mapPoints(pos1)

        val pos2 = options.end.value
        cropToImageCordMatrix.mapPoints(pos2)

        val dx2 = pos2[0] * imageAspect - pos1[0] * imageAspect
        val dy2 = pos2[1].toDouble() - pos1[1]
        val rotation = Math.toDegrees(atan2(dy2, dx2)).toFloat()

        // The radius is clamped to at least 0.01 so points on top of each other still give a
        // usable focus.
        val radius1 = max(sqrt(dx2 * dx2 + dy2 * dy2), 0.01)
        val radius2 = radius1 + options.gradientRadius.toFloat()

        settingsList.get(FocusSettings::class)
          .apply {
            focusMode = MODE.RADIAL
            intensity = options.blurRadius.toFloat() * 20
            setFocusPosition(
              pos1[0].toDouble(), pos1[1].toDouble(), rotation, radius1 * cropScaleValue, radius2 * cropScaleValue)
          }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }

  @Throws(NoClassDefFoundError::class)
  private fun parseLinearFocus(focusOptions: PESDKFileLinearFocus) {
    try {
      focusOptions.options.also { options ->
        val pos1 = options.start.value
        cropToImageCordMatrix.mapPoints(pos1)

        val pos2 = options.end.value
        cropToImageCordMatrix.mapPoints(pos2)

        val dx2 = pos2[0] * imageAspect - pos1[0] * imageAspect
        val dy2 = pos2[1].toDouble() - pos1[1]
        // The linear focus line runs perpendicular to the start-end direction, hence the extra 90
        // degrees.
        val rotation = (Math.toDegrees(atan2(dy2, dx2)) + 90).toFloat()

        val radius2: Double = sqrt((dx2 * dx2 + dy2 * dy2))
        // The inner radius is half of the distance between the points, the outer the full
        // distance.
        val radius1 = radius2 / 2.0

        settingsList.get(FocusSettings::class)
          .apply {
            focusMode = MODE.LINEAR
            intensity = (options.blurRadius.toDouble() * 20 * cropScaleValue).toFloat()
            setFocusPosition(
              pos1[0].toDouble(), pos1[1].toDouble(), rotation, radius1 * cropScaleValue, radius2 * cropScaleValue)
          }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }

  @Throws(NoClassDefFoundError::class)
  private fun parseGaussianFocus(focusOptions: PESDKFileGaussianFocus) {
    try {
      focusOptions.options.also { options ->
        settingsList.get(FocusSettings::class)
          .apply {
            focusMode = MODE.GAUSSIAN
            intensity = options.blurRadius.toFloat() * 20
          }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
  }

  @Throws(NoClassDefFoundError::class)
  private fun readOverlaySprite(sprite: PESDKFileOverlaySprite): AbsLayerSettings? {
    try {
      return sprite.options?.let { overlayOptions ->
        val overlaySettings = settingsList.get(OverlaySettings::class)
        overlaySettings.intensity = overlayOptions.intensity
        config.getAssetMap(BlendModeAsset::class)[overlayOptions.blendMode.toString(), semVersion]?.also {
          overlaySettings.blendMode = it.blendMode
        }

        config.getAssetMap(OverlayAsset::class)[overlayOptions.identifier, semVersion]?.let {
          overlaySettings.overlayAsset = it
          overlaySettings
        }
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
    return null
  }


  @Throws(NoClassDefFoundError::class)
  private fun readBrushSprite(sprite: PESDKFileBrushSprite): AbsLayerSettings? {
    try {
      return sprite.options?.let { brushOptions ->
        val brushSettings = settingsList.get(BrushSettings::class)
        val paintChunks = brushSettings.painting.paintChunks

        // Paint chunks stay locked while every path is added, so readers never see a partial
        // painting.
        paintChunks.lock()
        brushOptions.paths.forEach { optionPath ->

          val points = optionPath.points.let { vecList ->
            FloatArray(vecList.size * 2).also {
              var i = 0
              vecList.forEach { vec ->
                it[i++] = vec.x.toFloat()
                it[i++] = vec.y.toFloat()
              }
            }
          }
          cropToImageCordMatrix.mapPoints(points)

          optionPath.brush.apply {
            // The brush size is scaled to the image and halved.
            val brush = Brush(size * cropScaleValue * 0.5, hardness,
                              color.rgba.value)

            paintChunks.add(PaintChunk(brush, points))
          }
        }
        paintChunks.unlock()
        brushSettings
      }
    } catch (ntdf: NoClassDefFoundError) {
      ntdf.printStackTrace()
    }
    return null
  }
}

/**
 * Posted to the main thread to release the wait for the transform to be applied.
 */
private class TransformationReadyTask(private val reader: IMGLYFileReader) : () -> Unit {
  override fun invoke() {
    reader.transformSync.jobDone()
  }
}

private class FrameReadyTask(private val reader: IMGLYFileReader) : () -> Unit {
  override fun invoke() {
    reader.frameRenderedSync.jobDone()
  }
}
