/*
 * Shared fixtures for the serializer tests. They provide real PNG images made with Bitmap, as
 * bytes, as temp-file Uris or as base64, plus a version 3 JSON text using many operation and
 * sprite kinds. An extension registers the assets that text refers to. pngBytes is the one source
 * of pixels, so pngUri and pngBase64 of one size describe the same image, which the tests rely on
 * when they compare embedded sticker data. FULL_FILE carries its own sticker in its asset library,
 * so withAssets leaves that one out.
 */
package ly.img.android.serializer._3

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import ly.img.android.pesdk.backend.filter.FilterAsset
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.model.config.FrameAsset
import ly.img.android.pesdk.backend.model.config.OverlayAsset
import ly.img.android.pesdk.backend.model.state.AssetConfig
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.text_design.layout.TextDesign

/** A PNG of that size, as bytes. */
fun pngBytes(width: Int, height: Int): ByteArray {
  // Every pixel is set to opaque red, so the content depends only on the size; the tests compare
  // two pngBase64 calls of one size and rely on them matching.
  val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
  bitmap.eraseColor(Color.RED)
  // PNG is lossless, so the quality value of 100 has no effect on the result.
  return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

/** A PNG file of that size. */
fun pngUri(width: Int, height: Int): Uri {
  // Each call makes a new temp file, so two calls give different Uris for equal images.
  val file = File.createTempFile("source", ".png")
  file.writeBytes(pngBytes(width, height))
  return Uri.fromFile(file)
}

/**
 * NO_WRAP keeps the base64 on one line with no newline, so it can sit inside a JSON string and be
 * compared as is.
 */
fun pngBase64(width: Int, height: Int): String = Base64.encodeToString(pngBytes(width, height), Base64.NO_WRAP)

/** A file that holds every operation, sprite and a gaussian focus, on an uncropped 200 x 100 image. */
val FULL_FILE = """
{
  "version": "3.10.0",
  "meta": {"platform": "web", "version": "5.0.0", "createdAt": "2026-01-02T03:04:05Z"},
  "image": {"width": 200, "height": 100, "type": "image/png"},
  "assetLibrary": {"assets": {"stickers": [{"identifier": "own_sticker", "raster": {"type": "image/png", "data": "${pngBase64(10, 20)}"}}]}},
  "operations": [
    {"type": "transform", "options": {"start": {"x": 0.0, "y": 0.0}, "end": {"x": 1.0, "y": 1.0}, "rotation": 0.0}},
    {"type": "filter", "options": {"identifier": "filter_a", "intensity": 0.75}},
    {"type": "adjustments", "options": {"brightness": 0.25, "contrast": 0.25, "gamma": -0.5, "shadows": 0.25}},
    {"type": "focus", "options": {"type": "gaussian", "options": {"blurRadius": 0.25}}},
    {"type": "sprite", "options": {"sprites": [
      {"type": "text", "options": {"text": "Hello", "fontIdentifier": "font_a", "fontSize": 0.125, "maxWidth": 0.5,
        "position": {"x": 0.25, "y": 0.75}, "rotation": 1.5707963267948966, "alignment": "left",
        "color": {"rgba": [1.0, 0.0, 0.0, 1.0]}, "backgroundColor": {"rgba": [0.0, 0.0, 1.0, 0.5]}, "endTime": 2000.0}},
      {"type": "textDesign", "options": {"identifier": "design_a", "text": "Design", "seed": 7, "padding": 0.125,
        "position": {"x": 0.5, "y": 0.5}, "width": 0.5, "inverted": true, "color": {"rgba": [0.0, 1.0, 0.0, 1.0]}}},
      {"type": "sticker", "options": {"identifier": "own_sticker", "position": {"x": 0.75, "y": 0.25},
        "dimensions": {"x": 0.125, "y": 0.25}, "flipHorizontally": true, "alpha": 0.5, "backgroundRemoval": true,
        "tintMode": "solid", "tintColor": {"rgba": [0.0, 0.0, 0.0, 1.0]}, "adjustments": {"contrast": 0.25, "brightness": 0.5, "saturation": -0.5}}},
      {"type": "frame", "options": {"identifier": "frame_a", "size": 0.25, "alpha": 0.5}},
      {"type": "overlay", "options": {"identifier": "overlay_a", "blendMode": "multiply", "intensity": 0.25}},
      {"type": "brush", "options": {"paths": [{"points": [{"x": 0.25, "y": 0.25}, {"x": 0.75, "y": 0.5}],
        "brush": {"size": 0.125, "hardness": 0.5, "color": {"rgba": [0.0, 0.0, 0.0, 1.0]}}}]}},
      {"type": "unknownSprite", "options": {}}
    ]}},
    {"type": "audio", "options": {"clips": [{"type": "audioOverlay", "options": {"identifier": "track_a", "startTime": 1000}}], "volumeBalance": 0.25}},
    {"type": "trim", "options": {"startTime": 1000000000, "endTime": 5000000000}},
    {"type": "backgroundRemoval"}
  ]
}
"""

/** Adds the assets that [FULL_FILE] names, but for its own sticker. */
fun <T : SettingsList> T.withAssets(): T = apply {
  get(AssetConfig::class).apply {
    // Each id matches an identifier used in FULL_FILE, so the reader can resolve them from the
    // AssetConfig of the list that apply returns.
    addAsset(FilterAsset("filter_a"))
    addAsset(FontAsset("font_a"))
    addAsset(TextDesign("design_a"))
    addAsset(FrameAsset("frame_a"))
    addAsset(OverlayAsset("overlay_a"))
    addAsset(AudioTrackAsset("track_a"))
  }
}
