/*
 * Serializes the editor state held in a SettingsList into a JSON document. createFile first calls
 * loadImageInfo, which loads the source size and fills the shared crop fields: image aspect, crop
 * rotation, flip flag, scale factor and a matrix from relative image coordinates to unit crop
 * coordinates. The write* methods then read those fields to convert positions, angles and sizes.
 * Operations are gathered in a fixed order with nulls dropped, and assets recorded while writing
 * sprites and audio are emitted last as an asset library. FileMapper turns the resulting PESDKFile
 * into a map that IMGLYJsonWriter writes to bytes, a string, a file, a stream or a writer.
 */
package ly.img.android.serializer._3

import android.graphics.Color
import android.util.Log

import androidx.annotation.WorkerThread

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.Writer
import java.util.TreeMap

import kotlin.math.roundToInt

import ly.img.android.Feature
import ly.img.android.PESDKInit
import ly.img.android.pesdk.backend.brush.models.Painting
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.config.AbstractAsset
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AbsStaticLayerReferance
import ly.img.android.pesdk.backend.model.state.AudioOverlaySettings
import ly.img.android.pesdk.backend.model.state.BackgroundRemovalSettings
import ly.img.android.pesdk.backend.model.state.BrushSettings
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.FilterSettings
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.FrameSettings
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.OverlaySettings
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.utils.FloatPointList
import ly.img.android.serializer._3._0._0.PESDKFile
import ly.img.android.serializer._3._0._0.PESDKFileAdjustments
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOperation
import ly.img.android.serializer._3._0._0.PESDKFileAdjustmentsOptions
import ly.img.android.serializer._3._0._0.PESDKFileAssetData
import ly.img.android.serializer._3._0._0.PESDKFileAssetLibrary
import ly.img.android.serializer._3._0._0.PESDKFileAssets
import ly.img.android.serializer._3._0._0.PESDKFileAudioClip
import ly.img.android.serializer._3._0._0.PESDKFileAudioClipOptions
import ly.img.android.serializer._3._0._0.PESDKFileAudioOperation
import ly.img.android.serializer._3._0._0.PESDKFileBackgroundRemovalOperation
import ly.img.android.serializer._3._0._0.PESDKFileBrushFace
import ly.img.android.serializer._3._0._0.PESDKFileBrushOptions
import ly.img.android.serializer._3._0._0.PESDKFileBrushSprite
import ly.img.android.serializer._3._0._0.PESDKFileDimensions
import ly.img.android.serializer._3._0._0.PESDKFileFilterOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOperation
import ly.img.android.serializer._3._0._0.PESDKFileFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileFrameSprite
import ly.img.android.serializer._3._0._0.PESDKFileFrameSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocus
import ly.img.android.serializer._3._0._0.PESDKFileGaussianFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileImage
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocus
import ly.img.android.serializer._3._0._0.PESDKFileLinearFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileMeta
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocus
import ly.img.android.serializer._3._0._0.PESDKFileMirroredFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileOperation
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOperation
import ly.img.android.serializer._3._0._0.PESDKFileOrientationOptions
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySprite
import ly.img.android.serializer._3._0._0.PESDKFileOverlaySpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFilePath
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocus
import ly.img.android.serializer._3._0._0.PESDKFileRadialFocusOptions
import ly.img.android.serializer._3._0._0.PESDKFileSprite
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOperation
import ly.img.android.serializer._3._0._0.PESDKFileSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileStickerAsset
import ly.img.android.serializer._3._0._0.PESDKFileStickerSprite
import ly.img.android.serializer._3._0._0.PESDKFileStickerSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileSuperColor
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextDesignSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileTextSprite
import ly.img.android.serializer._3._0._0.PESDKFileTextSpriteOptions
import ly.img.android.serializer._3._0._0.PESDKFileTransformOperation
import ly.img.android.serializer._3._0._0.PESDKFileTrimOperation
import ly.img.android.serializer._3._0._0.PESDKFileVector
import ly.img.android.serializer._3._0._0.PESDKResolvableAsset
import ly.img.android.serializer._3._0._0.PESDKResolvableAssetData
import ly.img.android.serializer._3.type.FileMapper
import ly.img.android.serializer._3.type.IMGLYJsonDate
import ly.img.android.serializer._3.type.IMGLYJsonSemVersion
import ly.img.android.serializer._3.type.IMGLYJsonWriter

/**
 * The IMGLYFileWriter serializes the current editor state into the JSON file format.
 *
 * @param settingsList The settings list contains the current editor state.
 */
@WorkerThread
class IMGLYFileWriter(private val settingsList: SettingsList) {

    /**
     * A missing saveUriPermissions flag only produces an error log entry; construction still
     * succeeds and writing proceeds as normal.
     */
    init {
        if (!settingsList.saveUriPermissions) Log.e(
            "IMGLYFileWriter",
            "To use this feature, you should set SettingsList.saveUriPermissions = true, before passing the SettingsList to the Editor."
        )
    }

    /**
     * Assigned by loadImageInfo and recycled at the end of createFile, so it is only valid while a
     * single createFile call is running.
     */
    private lateinit var imageRect: MultiRect
    /**
     * Relative x values are multiplied by this before a rotation and divided by it afterwards, so
     * the rotation happens in a space scaled by the image's own aspect.
     */
    private var imageAspect = 0.0

    /**
     * Reused across calls: loadImageInfo resets it and sets it to map the four crop corners, given
     * in relative image coordinates, onto the unit square. Every sprite position, brush point and
     * focus control point passes through it.
     */
    private val imageToCropCordMatrix = Transformation.permanent()
    /**
     * Holds the crop rotation in degrees, already negated by loadImageInfo when the crop is
     * horizontally flipped; toCropRadians relies on that sign.
     */
    private var cropRotationValue = 0F
    /**
     * Ratio of an image side to the matching crop side, set by loadImageInfo. Sprite sizes, font
     * sizes, brush widths and some focus sizes are multiplied by it so they are expressed relative
     * to the crop.
     */
    private var cropScaleValue = 1.0
    /**
     * Each sprite's own flip is XORed with this flag, so a flipped sprite on a flipped crop is
     * written as not flipped.
     */
    private var cropIsHorizontalFlipped = false

    /**
     * Keyed by asset id, so a sticker used by several layers is embedded only once, and the
     * TreeMap keeps the output ordered by id.
     */
    private val pesdkStickerAssets: MutableMap<String, PESDKFileStickerAsset> = TreeMap()
    /**
     * Filled by addIfResolvableAsset from both audio and sticker writing. A later entry with the
     * same id replaces the earlier one.
     */
    private val pesdkResolvableAssets: MutableMap<String, PESDKResolvableAsset> = TreeMap()

    /**
     * Each public writer rebuilds the whole document through createHashMap, so the result always
     * reflects the settings at the moment of the call.
     */
    @WorkerThread
    @Throws(IOException::class)
    fun writeJsonAsBytes(): ByteArray = IMGLYJsonWriter.writeJsonAsByteArray(this.createHashMap())
    @WorkerThread
    @Throws(IOException::class)
    fun writeJsonAsString(): String = IMGLYJsonWriter.writeJsonAsString(this.createHashMap())
    @WorkerThread
    @Throws(IOException::class)
    fun writeJson(file: File) = IMGLYJsonWriter.writeJson(this.createHashMap(), file)
    /**
     * A null stream is reported as an IOException before anything is built, which matches the
     * declared exception type instead of a null-pointer failure.
     */
    @WorkerThread
    @Throws(IOException::class)
    fun writeJson(outputStream: OutputStream?) =
        IMGLYJsonWriter.writeJson(this.createHashMap(), outputStream ?: throw IOException("outputStream is null"))
    @WorkerThread
    @Throws(IOException::class)
    fun writeJson(writer: Writer) = IMGLYJsonWriter.writeJson(this.createHashMap(), writer)

    /**
     * Two steps: the typed file model is built first, then FileMapper converts it into the nested
     * map the JSON writer expects.
     */
    private fun createHashMap(): Map<String, Any?> = FileMapper.writeFrom(createFile())

    /**
     * loadImageInfo must run first, because it sets imageRect and the crop fields that every later
     * write* method reads.
     */
    private fun createFile(): PESDKFile {
        val imageType = loadImageInfo()
        return PESDKFile().apply {
            this.version = IMGLYJsonSemVersion(3, 10, 0)
            this.image = PESDKFileImage().apply {
                this.width = imageRect.width.roundToInt()
                this.height = imageRect.height.roundToInt()
                this.type = imageType
            }
            this.meta = PESDKFileMeta().apply {
                this.platform = PESDKFileMeta.Platform.ANDROID
                this.version = PESDKInit.VERSION_NAME
                this.createdAt = IMGLYJsonDate()
            }

            // The operations appear in the output in the order of these calls. writeAssetLibrary
            // is called only after writeLayer and writeAudio because it reads the asset maps they
            // fill.
            operations = PESDKFileOperationsList()
                .addNullSafe(writeTransformation())
                .addNullSafe(writeOrientation())
                .addNullSafe(writeFilter())
                .addNullSafe(writeAdjustments())
                .addNullSafe(writeFocus())
                .addNullSafe(writeLayer())
                .addNullSafe(writeAudio())
                .addNullSafe(writeTrim())
                .addNullSafe(writeBackgroundRemoval())
                .toTypedArray()

            assetLibrary = writeAssetLibrary()

        }.also {
            // imageRect is recycled after the file object is fully built, so no write* method may
            // run after this point without another call to loadImageInfo.
            imageRect.recycle()
        }
    }

    /**
     * An ArrayList that supports chained adds and drops null operations, so a setting that
     * produces nothing leaves no entry in the list.
     */
    private class PESDKFileOperationsList : ArrayList<PESDKFileOperation>() {
        fun addNullSafe(pesdkFileOperation: PESDKFileOperation?): PESDKFileOperationsList {
            // The elvis return exits the method early for a null argument, so only non-null
            // operations are ever added; the list is returned in both cases to keep the chain
            // going.
            add(pesdkFileOperation ?: return this)
            return this
        }
    }

    /**
     * Writes the crop as start and end corners in relative image coordinates, the optional fixed
     * crop size, and the free rotation converted to radians.
     */
    private fun writeTransformation(): PESDKFileOperation {
        val transformSettings = settingsList[TransformSettings::class]

        // The crop rect is relative to the image, with each side between 0 and 1 of the rounded
        // image bounds.
        var rect = transformSettings.getRelativeCropRectInLimits(imageRect.obtainRounded())
        val aspect = imageRect.calculateAspect()

        // When the orientation is a quarter turn, the relative width and height swap roles, so the
        // half extents are exchanged and rescaled by the aspect. Example: with aspect 2 and a rect
        // centred at (0.5, 0.5) with half width 0.2 and half height 0.3, the new half width is 0.3
        // / 2 = 0.15 and the new half height is 0.2 * 2 = 0.4, which gives (0.35, 0.1, 0.65, 0.9).
        if (transformSettings.orientationRotation % 180 != 0) {
            val halfWidth = (rect.right() - rect.left()) / 2f
            val halfHeight = (rect.bottom() - rect.top()) / 2f

            val centerX = (rect.right() + rect.left()) / 2f
            val centerY = (rect.bottom() + rect.top()) / 2f
            rect = RelativeRectFast(
                centerX - halfHeight / aspect, centerY - halfWidth * aspect,
                centerX + halfHeight / aspect, centerY + halfWidth * aspect,
                aspect
            )
        }

        var orientationOffsetRotation = transformSettings.orientationOffsetRotation

        // A negative offset is moved into the positive range by adding one full turn. Example: -30
        // becomes 330 degrees, and then about 5.76 radians.
        if (orientationOffsetRotation < 0) orientationOffsetRotation += 360.0

        val aspectConfig = transformSettings.aspectConfig

        return PESDKFileTransformOperation().apply {
            this.options.start = PESDKFileVector(rect.left(), rect.top())
            this.options.end = PESDKFileVector(rect.right(), rect.bottom())
            // takeIf leaves dimensions null unless the aspect config has a fixed size, so free
            // crops carry no dimensions.
            this.options.dimensions = PESDKFileDimensions(
                aspectConfig.cropWidth.toDouble(),
                aspectConfig.cropHeight.toDouble()
            ).takeIf { aspectConfig.isHasFixedSize }
            this.options.rotation = Math.toRadians(orientationOffsetRotation)
        }
    }

    /**
     * Returns null when the rotation and horizontal flip equal the default options. This depends
     * on PESDKFileOrientationOptions comparing by value.
     */
    private fun writeOrientation(): PESDKFileOperation? {
        val transformSettings = settingsList[TransformSettings::class]
        return PESDKFileOrientationOptions().apply {
            this.rotation = transformSettings.orientationRotation
            this.flipHorizontally = transformSettings.isHorizontalFlipped
        }.let { orientationOptions ->
            if (orientationOptions == PESDKFileOrientationOptions.getDefaultInstance()) null
            else {
                PESDKFileOrientationOperation().apply {
                    this.options = orientationOptions
                }
            }
        }
    }

    /**
     * Skips the filter whose id is "imgly_filter_none", and returns null when the filter classes
     * are not available at runtime.
     */
    private fun writeFilter(): PESDKFileOperation? {
        return skipIfNotExists {
            val filterSettings = settingsList[FilterSettings::class]
            filterSettings.filter.takeIf { it.id != "imgly_filter_none" }
                ?.let { filter ->
                    PESDKFileFilterOperation().apply {
                        options.identifier = filter.id
                        options.intensity = filterSettings.intensity.toDouble()
                    }
                }
        }
    }

    /**
     * The return inside the lambda leaves writeAudio itself, which works because skipIfNotExists
     * is inline. Without an audio overlay no operation is written.
     */
    private fun writeAudio(): PESDKFileOperation? {
        return skipIfNotExists {
            val audioSettings = settingsList[AudioOverlaySettings::class]
            (audioSettings.audioOverlay ?: return null).also { audioTrack ->
                addIfResolvableAsset(audioTrack)
            }.let { audioTrack ->
                PESDKFileAudioOperation().apply {
                    // Exactly one clip is written. It has the track id and its start time in
                    // nanoseconds.
                    options.clips = arrayOf(
                        PESDKFileAudioClip().apply {
                            options = PESDKFileAudioClipOptions().apply {
                                this.identifier = audioTrack.id
                                this.startTime = audioSettings.startInNanoseconds
                            }
                        }
                    )
                    options.volumeBalance = audioSettings.audioLevel.toDouble()
                }
            }
        }
    }

    private fun writeAdjustments(): PESDKFileOperation? {
        return skipIfNotExists {
            val colorAdjustments = settingsList[ColorAdjustmentSettings::class]
            // If every adjustment still has its default value, the operation is left out entirely.
            if (!colorAdjustments.hasNonDefaults()) return null

            PESDKFileAdjustmentsOperation().apply {
                this.options = PESDKFileAdjustmentsOptions().apply {
                    // Gamma is shifted so that 1 becomes 0. Positive results are kept and negative
                    // ones are doubled. Example: gamma 1.5 gives 0.5, and gamma 0.75 gives -0.25
                    // and then -0.5.
                    this.gamma = (colorAdjustments.gamma - 1).let {
                        if (it > 0) it else it / 0.5F
                    }.toDouble()
                    this.whites = colorAdjustments.whites.toDouble()
                    this.blacks = colorAdjustments.blacks.toDouble()
                    this.clarity = colorAdjustments.clarity.toDouble()
                    // Shadow is always halved. Example: 0.6 is written as 0.3.
                    this.shadows = colorAdjustments.shadow / 2.0
                    // Only positive contrast is halved. Example: 0.6 becomes 0.3, while -0.4 stays
                    // -0.4.
                    this.contrast = colorAdjustments.contrast.let {
                        if (it > 0) it / 2.0 else it.toDouble()
                    }
                    this.exposure = colorAdjustments.exposure.toDouble()
                    this.highlights = colorAdjustments.highlight.toDouble()
                    this.saturation = colorAdjustments.saturation.toDouble()
                    this.brightness = colorAdjustments.brightness.toDouble()
                    this.temperature = colorAdjustments.temperature.toDouble()
                    this.sharpness = colorAdjustments.sharpness.toDouble()
                }
            }
        }
    }

    /**
     * Returns null when the FOCUS feature is missing or the mode is NO_FOCUS, and also when the
     * per-mode writer yields no options.
     */
    private fun writeFocus(): PESDKFileOperation? {
        return skipIfNotExists {
            if (!settingsList.hasFeature(Feature.FOCUS)) return null

            val focusSettings = settingsList[FocusSettings::class]
            when (focusSettings.focusMode) {
                FocusSettings.MODE.LINEAR -> writeLinearFocus(focusSettings)
                FocusSettings.MODE.RADIAL -> writeRadialFocus(focusSettings)
                FocusSettings.MODE.MIRRORED -> writeMirroredFocus(focusSettings)
                FocusSettings.MODE.GAUSSIAN -> writeGaussianFocus(focusSettings)
                FocusSettings.MODE.NO_FOCUS -> null
            }?.let { options ->
                PESDKFileFocusOperation().apply {
                    this.options = options
                }
            }
        }
    }

    /**
     * Inline, so a bare return inside block returns from the calling write* method. Only
     * NoClassDefFoundError is turned into null, and every other exception or error still
     * propagates.
     */
    private inline fun <T> skipIfNotExists(block: () -> T): T? {
        return try {
            block()
        } catch (e: NoClassDefFoundError) {
            null
        }
    }

    /**
     * Walks the layer list under its read lock and converts each supported layer into one sprite.
     * Returns null when no sprite was produced.
     */
    private fun writeLayer(): PESDKFileOperation? {
        return skipIfNotExists {
            var spriteOptions = PESDKFileSpriteOptions()

            val layerListSettings = settingsList[LayerListSettings::class]
            // The lock is released in finally, so an exception thrown while writing a sprite
            // cannot leave the layer list locked.
            layerListSettings.acquireLayerReadLock()
            try {
                for (layer in layerListSettings.layerSettingsList) {
                    // Static layer references are resolved to their concrete settings. If that
                    // resolution hits a missing class, the layer object itself is used instead.
                    val settings = try {
                        (layer as? AbsStaticLayerReferance)
                            ?.getStatic(settingsList)
                    } catch (e: NoClassDefFoundError) {
                        null
                    } ?: layer

                    // Each type check has its own skipIfNotExists block, so a missing class in one
                    // branch does not stop the other checks. Sprites keep the order of the layer
                    // list.
                    skipIfNotExists {
                        settings as? TextLayerSettings
                            ?: return@skipIfNotExists
                        spriteOptions.addSprite(writeTextSprite(settings))
                    }

                    skipIfNotExists {
                        settings as? TextDesignLayerSettings
                            ?: return@skipIfNotExists
                        spriteOptions.addSprite(writeTextDesignSprite(settings))
                    }

                    skipIfNotExists {
                        settings as? ImageStickerLayerSettings
                            ?: return@skipIfNotExists
                        spriteOptions.addSprite(writeStickerSprite(settings))
                    }

                    skipIfNotExists {
                        settings as? FrameSettings
                            ?: return@skipIfNotExists
                        spriteOptions.addSprite(writeFrameSprite(settings))
                    }

                    skipIfNotExists {
                        settings as? OverlaySettings
                            ?: return@skipIfNotExists
                        spriteOptions.addSprite(writeOverlaySprite(settings))
                    }

                    skipIfNotExists {
                        settings as? BrushSettings
                            ?: return@skipIfNotExists
                        spriteOptions.addSprite(writeBrushSprite(settings))
                    }
                }
            } finally {
                layerListSettings.releaseLayerReadLock()
            }

            // A sprite operation with an empty list is never written; null is returned instead.
            if (spriteOptions.sprites.isNotEmpty()) PESDKFileSpriteOperation().apply {
                options = spriteOptions
            } else null
        }
    }

    /**
     * Writes trim start and end times in nanoseconds, or returns null when trimming is at its
     * defaults.
     */
    private fun writeTrim(): PESDKFileOperation? {
        return skipIfNotExists {
            val trimSettings = settingsList[TrimSettings::class]
            if (!trimSettings.hasNonDefaults()) return null

            PESDKFileTrimOperation().apply {
                // A start of 0 or less is omitted and an end of -1 or less is omitted. If both are
                // absent, as with start 0 and end -1, the takeIf below drops the whole operation.
                options.startTime = trimSettings.startTimeInNanoseconds.toDouble().takeIf { it > 0 }
                options.endTime = trimSettings.endTimeInNanoseconds.toDouble().takeIf { i -> i > -1 }
            }.takeIf { op: PESDKFileTrimOperation ->
                op.options.startTime != null || op.options.endTime != null
            }
        }
    }

    /**
     * A present but empty operation means background removal is on. No options are written.
     */
    private fun writeBackgroundRemoval(): PESDKFileOperation? {
        return skipIfNotExists {
            val backgroundRemovalSettings = settingsList[BackgroundRemovalSettings::class]
            if (!backgroundRemovalSettings.removeBackground) return null

            PESDKFileBackgroundRemovalOperation()
        }
    }

    private fun writeGaussianFocus(focusSettings: FocusSettings): PESDKFileFocusOptions? {
        return skipIfNotExists {
            PESDKFileGaussianFocus().apply {
                this.options = PESDKFileGaussianFocusOptions().apply {
                    // Intensity is divided by 20, as the reader multiplies it by 20. Example:
                    // intensity 1 gives 0.05.
                    this.blurRadius = (focusSettings.intensity / 20).toDouble()
                }
            }
        }
    }

    /**
     * Writes the radial focus as a centre point and a point on the inner radius, both in crop
     * coordinates, together with blur and gradient radii.
     */
    private fun writeRadialFocus(focusSettings: FocusSettings): PESDKFileFocusOptions? {
        return skipIfNotExists {
            PESDKFileRadialFocus().apply {
                // x is scaled by the aspect so that the rotation below keeps the circle round in
                // image proportions. Example: with aspect 2, focusX 0.5 becomes 1.0.
                val centerEdge =
                    floatArrayOf(
                        (focusSettings.focusX * imageAspect).toFloat(),
                        focusSettings.focusY.toFloat()
                    )
                // The second control point sits on the inner radius to the right of the centre,
                // before the rotation.
                val controlPoints =
                    floatArrayOf(
                        centerEdge[0],
                        centerEdge[1],
                        centerEdge[0] + focusSettings.focusInnerRadius.toFloat(),
                        centerEdge[1]
                    )

                // The control points are rotated around the centre by the focus angle. Example:
                // with centre (1.0, 0.5), radius 0.1 and angle 90, the edge point (1.1, 0.5) moves
                // to (1.0, 0.6).
                Transformation.obtain()
                    .apply {
                        setRotate(
                            focusSettings.focusAngle,
                            centerEdge[0],
                            centerEdge[1]
                        )
                    }.let { rm ->
                        rm.mapPoints(controlPoints)
                        // The matrix comes from obtain and is handed back with recycle right after
                        // use, which keeps the shared pool balanced.
                        rm.recycle()
                    }

                // Only x values were scaled by the aspect, so only indices 0 and 2 are divided
                // back. The example point (1.0, 0.6) becomes (0.5, 0.6) before it is mapped to
                // crop coordinates.
                controlPoints[0] = controlPoints[0] / imageAspect.toFloat()
                controlPoints[2] = controlPoints[2] / imageAspect.toFloat()
                imageToCropCordMatrix.mapPoints(controlPoints)

                this.options = PESDKFileRadialFocusOptions().apply {
                    this.start = PESDKFileVector(controlPoints[0], controlPoints[1])
                    this.end = PESDKFileVector(controlPoints[2], controlPoints[3])
                    this.blurRadius = (focusSettings.intensity / 20).toDouble()
                    this.gradientRadius =
                        (focusSettings.focusOuterRadius - focusSettings.focusInnerRadius).toDouble()
                }
            }
        }
    }

    /**
     * Writes the mirrored focus as two points on either side of the centre at the inner radius.
     * Size, blur and gradient size are scaled into crop units.
     */
    private fun writeMirroredFocus(focusSettings: FocusSettings): PESDKFileFocusOptions? {
        return skipIfNotExists {
            PESDKFileMirroredFocus().apply {
                val centerEdge =
                    floatArrayOf(
                        (focusSettings.focusX * imageAspect).toFloat(),
                        focusSettings.focusY.toFloat()
                    )
                val innerRadius = focusSettings.focusInnerRadius.toFloat()
                // Before rotation, the two points lie on a horizontal line through the centre at
                // minus and plus the inner radius. After the rotation below they mark the band's
                // orientation.
                val controlPoints =
                    floatArrayOf(
                        centerEdge[0] - innerRadius,
                        centerEdge[1],
                        centerEdge[0] + innerRadius,
                        centerEdge[1]
                    )

                Transformation.obtain()
                    .apply {
                        setRotate(
                            focusSettings.focusAngle,
                            centerEdge[0],
                            centerEdge[1]
                        )
                    }.let { rm ->
                        rm.mapPoints(controlPoints)
                        rm.recycle()
                    }

                controlPoints[0] = controlPoints[0] / imageAspect.toFloat()
                controlPoints[2] = controlPoints[2] / imageAspect.toFloat()
                imageToCropCordMatrix.mapPoints(controlPoints)

                this.options = PESDKFileMirroredFocusOptions().apply {
                    this.start = PESDKFileVector(controlPoints[0], controlPoints[1])
                    this.end = PESDKFileVector(controlPoints[2], controlPoints[3])
                    // Size, blur and gradient size are multiplied by cropScaleValue. Example: an
                    // inner radius of 0.1 with a scale of 2 is written as a size of 0.2.
                    this.size = innerRadius.toDouble() * cropScaleValue
                    this.blurRadius = focusSettings.intensity / 20 * cropScaleValue
                    this.gradientSize =
                        (focusSettings.focusOuterRadius - innerRadius).toDouble() * cropScaleValue
                }
            }
        }
    }

    /**
     * Writes the linear focus as the centre point and a second point on the same line, in crop
     * coordinates, plus a blur radius in crop units.
     */
    private fun writeLinearFocus(focusSettings: FocusSettings): PESDKFileFocusOptions? {
        return skipIfNotExists {
            PESDKFileLinearFocus().apply {
                val centerEdge =
                    floatArrayOf(
                        (focusSettings.focusX * imageAspect).toFloat(),
                        focusSettings.focusY.toFloat()
                    )
                // The second point starts the inner radius above the centre, since y decreases.
                // Rotating it by the focus angle gives the line's direction.
                val controlPoints =
                    floatArrayOf(
                        centerEdge[0],
                        centerEdge[1],
                        centerEdge[0],
                        centerEdge[1] - focusSettings.focusInnerRadius.toFloat()
                    )

                Transformation.obtain().apply {
                    setRotate(
                        focusSettings.focusAngle,
                        centerEdge[0],
                        centerEdge[1]
                    )
                }.let { rm ->
                    rm.mapPoints(controlPoints)
                    rm.recycle()
                }
                controlPoints[0] = controlPoints[0] / imageAspect.toFloat()
                controlPoints[2] = controlPoints[2] / imageAspect.toFloat()
                imageToCropCordMatrix.mapPoints(controlPoints)

                this.options = PESDKFileLinearFocusOptions().apply {
                    this.start = PESDKFileVector(controlPoints[0], controlPoints[1])
                    this.end = PESDKFileVector(controlPoints[2], controlPoints[3])
                    this.blurRadius = focusSettings.intensity.toDouble() / 20.0 * cropScaleValue
                }
            }
        }
    }

    /**
     * Builds a text sprite in crop coordinates, or null when the TEXT feature is missing.
     */
    private fun writeTextSprite(settings: TextLayerSettings): PESDKFileSprite? {
        return skipIfNotExists {
            val stickerConfig = settings.stickerConfig

            val xy = floatArrayOf(
                settings.spriteX.toFloat(),
                settings.spriteY.toFloat()
            )

            // The position is mapped in place from relative image coordinates to unit crop
            // coordinates. Example: with an unrotated full crop, (0.5, 0.5) stays (0.5, 0.5).
            imageToCropCordMatrix.mapPoints(xy)
            return if (settingsList.hasFeature(Feature.TEXT)) {
                PESDKFileTextSprite().apply {
                    options = PESDKFileTextSpriteOptions().apply {
                        text = stickerConfig.text
                        color = PESDKFileSuperColor(stickerConfig.color)
                        backgroundColor = PESDKFileSuperColor(stickerConfig.backgroundColor)
                        fontIdentifier = stickerConfig.font.id
                        rotation = toCropRadians(settings.stickerRotation)
                        // Font size and maximum width are relative to the image, so they are
                        // rescaled into crop units with cropScaleValue.
                        fontSize = settings.stickerTextSize.toDouble() * cropScaleValue
                        maxWidth = settings.stickerWidth.toDouble() * cropScaleValue
                        position = PESDKFileVector(xy)
                        flipHorizontally = settings.isHorizontalFlipped xor cropIsHorizontalFlipped
                        alignment = PESDKFileTextSpriteOptions.Alignment.fromValue(stickerConfig.align)
                        // The same rule as trimming applies: a start of 0 or less and an end of -1
                        // or less are omitted.
                        startTime = settings.startTimeInNano.toDouble().takeIf { it > 0 }
                        endTime = settings.endTimeInNano.toDouble().takeIf { it > -1 }
                    }
                }
            } else null
        }
    }

    /**
     * Builds a text design sprite in crop coordinates, or null when the TEXT_DESIGN feature is
     * missing. Width is scaled to crop units, while padding is written as stored.
     */
    private fun writeTextDesignSprite(settings: TextDesignLayerSettings): PESDKFileSprite? {
        return skipIfNotExists {
            val stickerConfig = settings.stickerConfig
            val xy = floatArrayOf(
                settings.spriteX.toFloat(),
                settings.spriteY.toFloat()
            )

            imageToCropCordMatrix.mapPoints(xy)
            return if (settingsList.hasFeature(Feature.TEXT_DESIGN)) {
                PESDKFileTextDesignSprite().apply {
                    options = PESDKFileTextDesignSpriteOptions().apply {
                        text = settings.text
                        seed = settings.seed
                        color = PESDKFileSuperColor(settings.color)
                        padding = settings.paddingRelativeToImageSmallerSide
                        position = PESDKFileVector(xy)
                        rotation = toCropRadians(settings.stickerRotation)
                        inverted = settings.isInverted
                        width = settings.relativeWidth * cropScaleValue
                        identifier = stickerConfig.id
                        flipHorizontally = settings.isHorizontalFlipped xor cropIsHorizontalFlipped
                        startTime = settings.startTimeInNano.toDouble().takeIf { it > 0 }
                        endTime = settings.endTimeInNano.toDouble().takeIf { it > -1 }
                    }
                }
            } else null
        }
    }

    /**
     * Combines the crop rotation with a sprite rotation and returns radians in the range 0 to 2π.
     * On a flipped crop, cropRotationValue is already negated and the sprite angle is subtracted.
     * Example: crop 30 and sprite 10 give 40 degrees. When flipped, the stored -30 minus 10 gives
     * -40, which becomes (360 - 40) % 360 = 320 degrees.
     */
    private fun toCropRadians(deg: Float): Double {
        val result =
            if (cropIsHorizontalFlipped) {
                cropRotationValue - deg
            } else {
                cropRotationValue + deg
            }

        return Math.toRadians((360 + result) % 360.0)
    }

    /**
     * Records a temporary asset that has a resolver, together with its resolver id and data, and
     * returns true. Any other asset returns false and nothing is recorded.
     */
    private fun addIfResolvableAsset(asset: AbstractAsset): Boolean {
        if (!asset.isTemporary) return false
        val resolver = asset.resolver ?: return false

        val serializableData = resolver.data
        // Copying into a TreeMap makes the key/value pairs come out sorted by key, so the same
        // data always serializes in the same order.
        val data = TreeMap(serializableData)

        val resolverSerializationData = PESDKResolvableAsset().apply {
            identifier = asset.id
            resolverId = resolver.resolverId
            this.data = Array(serializableData.size) { PESDKResolvableAssetData() }
        }

        var i = 0
        for (entry in data) {
            resolverSerializationData.data[i].key = entry.key
            resolverSerializationData.data[i].value = entry.value

            i++
        }

        // Keyed by asset id, so recording the same asset again replaces the earlier entry instead
        // of duplicating it.
        pesdkResolvableAssets[asset.id] = resolverSerializationData
        return true
    }

    /**
     * Builds a sticker sprite in crop coordinates and registers temporary stickers as assets.
     * Returns null when the STICKER feature is missing.
     */
    private fun writeStickerSprite(settings: ImageStickerLayerSettings): PESDKFileSprite? {
        if (!settingsList.hasFeature(Feature.STICKER)) return null
        return skipIfNotExists {
            val stickerConfig = settings.stickerConfig

            // A temporary sticker is stored once, either as a resolvable asset or, when it has no
            // resolver, as raster data embedded in base64 with its mime type.
            if (stickerConfig.isTemporary && !pesdkStickerAssets.containsKey(stickerConfig.id)) {
                if (!addIfResolvableAsset(stickerConfig)) {
                    val imageSource = stickerConfig.stickerSource
                    pesdkStickerAssets[stickerConfig.id] = PESDKFileStickerAsset().apply {
                        identifier = stickerConfig.id
                        raster = PESDKFileAssetData(
                            imageSource.imageFormat.mimeType,
                            imageSource.asBase64
                        )
                    }
                }
            }

            val xy = floatArrayOf(
                settings.spriteX.toFloat(),
                settings.spriteY.toFloat()
            )
            imageToCropCordMatrix.mapPoints(xy)
            // Colorized stickers take their tint from the ink color, while all other modes use the
            // tint color.
            val tintColor = if (stickerConfig.optionMode == ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER)
                settings.inkColor
            else
                settings.tintColor
            PESDKFileStickerSprite().apply {
                options = PESDKFileStickerSpriteOptions().apply {
                    // A fully transparent tint is treated as no tint and written as null.
                    this.tintColor = PESDKFileSuperColor(tintColor).takeIf { tintColor != Color.TRANSPARENT }
                    this.tintMode = settings.tintMode.id

                    this.metadata = settings.stickerConfig.stickerSource.metadata

                    // The relative width and height are scaled into crop units. Example: a width
                    // of 0.25 with a cropScaleValue of 2 becomes 0.5.
                    dimensions = PESDKFileDimensions(
                        settings.relativeWidth * cropScaleValue,
                        settings.relativeHeight * cropScaleValue
                    )
                    this.identifier = stickerConfig.id
                    this.rotation = toCropRadians(settings.stickerRotation)
                    this.position = PESDKFileVector(xy)
                    this.flipHorizontally = settings.isHorizontalFlipped xor cropIsHorizontalFlipped
                    this.flipVertically = false
                    this.backgroundRemoval = settings.removeBackground
                    this.alpha = settings.opacity
                    // Adjustments are written only when at least one of contrast, brightness and
                    // saturation is non-zero. A positive contrast is halved, the same rule as the
                    // global adjustments.
                    this.adjustments = PESDKFileAdjustments().apply {
                        this.brightness = settings.brightness
                        this.contrast = settings.contrast.let {
                            if (it > 0) it / 2f else it
                        }
                        this.saturation = settings.saturation
                    }.takeIf {
                        settings.contrast != 0f ||
                                settings.brightness != 0f ||
                                settings.saturation != 0f
                    }
                    this.startTime = settings.startTimeInNano.toDouble().takeIf { it > 0 }
                    this.endTime = settings.endTimeInNano.toDouble().takeIf { it > -1 }
                }
            }
        }
    }

    /**
     * Converts every paint chunk into a path of crop-coordinate points with brush size, color and
     * hardness. Returns null when the BRUSH feature is missing or there are no chunks.
     */
    private fun writeBrushSprite(settings: BrushSettings): PESDKFileSprite? {
        if (!settingsList.hasFeature(Feature.BRUSH)) return null
        return skipIfNotExists {
            val painting = settings.painting
            val chunklist: Painting.PaintingChunkList = painting.paintChunks
            // The chunk list is locked for the whole loop. The early return on an empty list
            // unlocks it first, so that path never leaves the list locked.
            chunklist.lock()
            if (chunklist.size == 0) {
                chunklist.unlock()
                return null
            }
            val paintPaths = ArrayList<PESDKFilePath>()
            for (i in 0 until chunklist.size) {
                val chunk = chunklist[i]
                val list = FloatPointList(chunk.points.createArray())

                // The chunk points are mapped from relative image coordinates into unit crop
                // coordinates before they are paired up.
                val points = list.mapPoints(imageToCropCordMatrix).createArray()
                val jsonPoints = ArrayList<PESDKFileVector>(points.size)
                run {
                    // The array holds x and y values one after another.
                    var numberIndex = 0
                    // The flat array is read in x,y pairs, so an array of 6 numbers yields 3
                    // vectors. An odd trailing value would be ignored.
                    repeat(points.size / 2) {
                        jsonPoints.add(PESDKFileVector(points[numberIndex++], points[numberIndex++]))
                    }
                }

                paintPaths.add(PESDKFilePath().apply {
                    this.points = jsonPoints.toTypedArray()
                    brush = PESDKFileBrushFace().apply {
                        // The brush radius is doubled to a diameter and scaled into crop units.
                        // Example: radius 0.01 with scale 2 gives a size of 0.04.
                        size = chunk.brush.radius * 2f * cropScaleValue
                        color = PESDKFileSuperColor(chunk.brush.color)
                        hardness = chunk.brush.hardness
                    }
                })

            }
            chunklist.unlock()
            return PESDKFileBrushSprite().apply {
                options = PESDKFileBrushOptions().apply {
                    this.paths = paintPaths.toTypedArray()
                }
            }
        }
    }

    /**
     * Returns null when the FRAME feature is missing or the config is the non-frame entry.
     * Otherwise it writes the frame id, scale and opacity.
     */
    private fun writeFrameSprite(settings: FrameSettings): PESDKFileSprite? {
        if (!settingsList.hasFeature(Feature.FRAME) || settings.frameConfig.isNonFrame) return null
        return skipIfNotExists {
            PESDKFileFrameSprite().apply {
                this.options = PESDKFileFrameSpriteOptions().apply {
                    identifier = settings.frameConfig.id
                    size = settings.frameScale
                    alpha = settings.frameOpacity
                }
            }
        }
    }

    private fun writeOverlaySprite(settings: OverlaySettings): PESDKFileSprite? {
        // Returns null when the OVERLAY feature is missing or the asset is the none backdrop.
        if (!settingsList.hasFeature(Feature.OVERLAY) || settings.overlayAsset == OverlayAsset.NONE_BACKDROP) return null
        return skipIfNotExists {
            PESDKFileOverlaySprite().apply {
                this.options = PESDKFileOverlaySpriteOptions().apply {
                    identifier = settings.overlayAsset.id
                    // A blend mode id that has no file equivalent throws NotImplementedError.
                    // skipIfNotExists does not catch that error, so it propagates out of the
                    // writer.
                    blendMode =
                        PESDKFileOverlaySpriteOptions.BlendMode.forValue(settings.blendMode.id)
                            ?: throw NotImplementedError()
                    intensity = settings.intensity
                }
            }
        }
    }

    /**
     * Returns null when neither asset map has entries. Otherwise it lists both maps' values in id
     * order.
     */
    private fun writeAssetLibrary(): PESDKFileAssetLibrary? {
        if (pesdkStickerAssets.size < 1 && pesdkResolvableAssets.size < 1) return null
        return skipIfNotExists {
            PESDKFileAssetLibrary().apply {
                assets = PESDKFileAssets().apply {
                    stickers = pesdkStickerAssets.values.toTypedArray()
                    resolvables = pesdkResolvableAssets.values.toTypedArray()
                }
            }
        }
    }

    /**
     * Prepares the shared state the other write* methods read: imageRect, imageAspect, crop
     * rotation, flip, scale and imageToCropCordMatrix. Returns the source mime type, or "video"
     * when there is no image source.
     */
    @WorkerThread
    private fun loadImageInfo(): String {
        val loadState = settingsList[LoadState::class]
        // Source info has to be loaded before sourceSize is read, because the image rectangle is
        // built from that size.
        loadState.loadSourceInfo()
        imageRect = MultiRect.obtain(
            0, 0,
            loadState.sourceSize.width, loadState.sourceSize.height
        )

        imageAspect = imageRect.calculateAspect()

        // Crop Area
        val transformSettings = settingsList[TransformSettings::class]
        val roundRect = imageRect.obtainRounded()
        val cropRect = transformSettings.getRelativeCropRectInLimits(roundRect)
        // Relative crop sides multiplied by the image sides give the crop size in pixels.
        val cropWidth = cropRect.width() * imageRect.width()
        val cropHeight = cropRect.height() * imageRect.height()

        // Rotation
        cropIsHorizontalFlipped = transformSettings.isHorizontalFlipped
        cropRotationValue = transformSettings.rotation
        // The rotation is stored negated on a flipped crop, which keeps toCropRadians consistent
        // with the mirrored output.
        cropRotationValue = if (cropIsHorizontalFlipped) -cropRotationValue else cropRotationValue

        // Diffing Scale between JSON and used pixels
        cropScaleValue =
            if (cropWidth < cropHeight) {
                (if (transformSettings.orientationRotation % 180 == 0) imageRect.width() else imageRect.height()) / cropWidth
            } else {
                (if (transformSettings.orientationRotation % 180 == 0) imageRect.height() else imageRect.width()) / cropHeight
            }.toDouble()

        // Targets are the unit square corners in the order top-left, top-right, bottom-right,
        // bottom-left. When flipped, the left and right x values are swapped to mirror the
        // mapping.
        val destinationJsonEdges = if (cropIsHorizontalFlipped)
            floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 1f, 1f)
        else
            floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)

        // The crop corners are listed in the same order as the target corners, with x scaled by
        // the aspect so that the rotation below keeps image proportions.
        val cropEdges = floatArrayOf(
            (cropRect.left() * imageAspect).toFloat(), cropRect.top().toFloat(),
            (cropRect.right() * imageAspect).toFloat(), cropRect.top().toFloat(),
            (cropRect.right() * imageAspect).toFloat(), cropRect.bottom().toFloat(),
            (cropRect.left() * imageAspect).toFloat(), cropRect.bottom().toFloat()
        )

        imageToCropCordMatrix.reset()
        // Rotating the corners by the negative crop rotation around the crop centre places them
        // where the rotated crop lies in the image.
        imageToCropCordMatrix.setRotate(
            -transformSettings.rotation,
            (cropRect.centerX() * imageAspect).toFloat(), cropRect.centerY().toFloat()
        )
        imageToCropCordMatrix.mapPoints(cropEdges)
        // Only x values were scaled by the aspect, so only the even indices are divided back,
        // which returns them to relative image units.
        cropEdges[0] = cropEdges[0] / imageAspect.toFloat()
        cropEdges[2] = cropEdges[2] / imageAspect.toFloat()
        cropEdges[4] = cropEdges[4] / imageAspect.toFloat()
        cropEdges[6] = cropEdges[6] / imageAspect.toFloat()

        imageToCropCordMatrix.reset()
        // Four point pairs fully define the mapping: the rotated crop corners land on the unit
        // square, so a point at the crop's centre maps to (0.5, 0.5).
        imageToCropCordMatrix.setPolyToPoly(cropEdges, 0, destinationJsonEdges, 0, 4)

        val imageSource = loadState.imageSource
        return if (imageSource != null) imageSource.imageFormat.mimeType else "video"
    }

}
