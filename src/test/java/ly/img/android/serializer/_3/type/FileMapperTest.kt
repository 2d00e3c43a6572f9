/*
 * Exercises FileMapper, which converts between PESDKFile objects and the maps and lists that
 * IMGLYJsonReader returns and IMGLYJsonWriter takes. everyKind fills a file with non-default
 * values so that a write-then-read trip can be compared by equals. The other tests cover unknown
 * type names, defaults left out, required keys, number and enum conversion, and per-class readers
 * from getReader on the small holder classes. They also cover parseUri.
 */
package ly.img.android.serializer._3.type

import android.graphics.Color
import android.net.Uri
import ly.img.android.serializer._3._0._0.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Parses only a String: parseRaw fails on any other value. */
class Parsed {
  var text = ""
  /**
   * Casting a Long throws ClassCastException, which the ParsedHolder test uses to make one array
   * element fail.
   */
  fun parseRaw(raw: Any) {
    text = raw as String
  }
}

/**
 * An array of a class with parseRaw, read element by element, so one failing element can be
 * checked on its own.
 */
class ParsedHolder {
  var values: Array<Parsed?> = arrayOf()
}

/**
 * A List-typed property, which the mapper is expected to reject with a RuntimeException.
 */
class ListHolder {
  var items: List<String> = listOf()
}

/**
 * A primitive IntArray, to check conversion from the Longs the JSON reader produces.
 */
class IntsHolder {
  var values: IntArray = intArrayOf()
}

/**
 * Robolectric supplies android.graphics.Color and android.net.Uri for the JVM run.
 */
@RunWith(RobolectricTestRunner::class)
class FileMapperTest {

  private fun vector(x: Double, y: Double) = PESDKFileVector(x, y)

  /** A file with every kind of operation, sprite and focus, each with values that are not the defaults. */
  private fun everyKind() = PESDKFile().apply {
    version = IMGLYJsonSemVersion(3, 10, 0)
    meta = PESDKFileMeta().apply {
      platform = PESDKFileMeta.Platform.IOS
      version = "5.0.0"
      createdAt = IMGLYJsonDate()
    }
    image = PESDKFileImage().apply { width = 20; height = 10; type = "image/jpeg"; data = "AAAA" }
    assetLibrary = PESDKFileAssetLibrary().apply {
      assets = PESDKFileAssets().apply {
        // The "own" sticker here is what the sticker sprite below names by identifier.
        stickers = arrayOf(PESDKFileStickerAsset().apply { identifier = "own"; raster = PESDKFileAssetData(data = "BBBB") })
        resolvables = arrayOf(PESDKResolvableAsset().apply {
          identifier = "remote"
          resolverId = "a.Resolver"
          data = arrayOf(PESDKResolvableAssetData().apply { key = "url"; value = "https://example.com" })
        })
      }
    }
    // One focus operation per kind is appended after the other operations, so the file holds four
    // focus entries and equals must match each.
    val focusKinds = listOf(
      PESDKFileRadialFocus().apply { options.apply { start = vector(0.25, 0.5); end = vector(0.5, 0.5); blurRadius = 0.5; gradientRadius = 0.25 } },
      PESDKFileLinearFocus().apply { options.apply { start = vector(0.25, 0.5); end = vector(0.5, 0.75); blurRadius = 0.5 } },
      PESDKFileMirroredFocus().apply { options.apply { start = vector(0.25, 0.5); blurRadius = 0.5; size = 0.25; gradientSize = 0.125 } },
      PESDKFileGaussianFocus().apply { options.blurRadius = 0.5 })
    val sprites = arrayOf(
      PESDKFileTextSprite().apply {
        options = PESDKFileTextSpriteOptions().apply {
          text = "Hi"; color = PESDKFileSuperColor(Color.RED); fontIdentifier = "font"; rotation = 1.5; fontSize = 0.25
          maxWidth = 0.5; position = vector(0.25, 0.75); flipVertically = true
          alignment = PESDKFileTextSpriteOptions.Alignment.RIGHT; startTime = 10.0; endTime = 20.0
        }
      },
      PESDKFileTextDesignSprite().apply {
        options = PESDKFileTextDesignSpriteOptions().apply {
          identifier = "design"; text = "Hey"; seed = 3; padding = 0.5; inverted = true; width = 0.25; flipHorizontally = true
        }
      },
      PESDKFileStickerSprite().apply {
        options = PESDKFileStickerSpriteOptions().apply {
          // 0x80336699 is above the Int range, so toInt() gives a negative value with alpha 0x80;
          // this covers a colour with partial alpha and the sign bit set.
          identifier = "own"; dimensions = PESDKFileDimensions(0.25, 0.5); tintColor = PESDKFileSuperColor(0x80336699.toInt())
          tintMode = "colorized"; metadata = mapOf("a" to "b", "c" to "d"); backgroundRemoval = true; alpha = 0.5f
          adjustments = PESDKFileAdjustments().apply { brightness = 0.25f; contrast = -0.5f }
        }
      },
      PESDKFileFrameSprite().apply { options = PESDKFileFrameSpriteOptions().apply { identifier = "frame"; size = 0.25f; alpha = 0.5f } },
      PESDKFileOverlaySprite().apply {
        options = PESDKFileOverlaySpriteOptions().apply {
          identifier = "overlay"; blendMode = PESDKFileOverlaySpriteOptions.BlendMode.SOFT_LIGHT; intensity = 0.25f
        }
      },
      PESDKFileBrushSprite().apply {
        options = PESDKFileBrushOptions().apply {
          paths = arrayOf(PESDKFilePath().apply {
            points = arrayOf(vector(0.0, 0.25), vector(1.0, 0.75))
            brush = PESDKFileBrushFace().apply { size = 0.25; hardness = 0.5f; color = PESDKFileSuperColor(Color.GREEN) }
          })
        }
      })
    operations = (listOf(
      PESDKFileTransformOperation().apply {
        options.apply { start = vector(0.25, 0.0); rotation = 0.5; dimensions = PESDKFileDimensions(200.0, 100.0); identifier = "crop" }
      },
      PESDKFileOrientationOperation().apply { options.apply { rotation = 90; flipHorizontally = true; flipVertically = true } },
      PESDKFileFilterOperation().apply { options.apply { identifier = "filter"; intensity = 0.5 } },
      PESDKFileAdjustmentsOperation().apply { options.apply { gamma = -0.25; shadows = 0.5; sharpness = 0.125 } },
      PESDKFileSpriteOperation().apply { options.sprites = sprites },
      PESDKFileAudioOperation().apply {
        // 5_000_000_000 is above the Int range, so startTime must hold a Long for this to compile.
        options.clips = arrayOf(PESDKFileAudioClip().apply { options.identifier = "track"; options.startTime = 5_000_000_000 })
        options.volumeBalance = 0.25
      },
      PESDKFileTrimOperation().apply { options.startTime = 1.0; options.endTime = 2.0 },
      PESDKFileBackgroundRemovalOperation()
    ) + focusKinds.map { focus -> PESDKFileFocusOperation().apply { options = focus } }).toTypedArray()
  }

  @Test
  fun everyKindOfOperationGoesThroughJsonAndBack() {
    val file = everyKind()

    // The trip goes through JSON text, not just the map, so the writer's and the reader's number
    // handling are both covered.
    val json = IMGLYJsonWriter.writeJsonAsString(FileMapper.writeFrom(file))
    val read = FileMapper.readFrom(IMGLYJsonReader.readJson(json, true))

    // PESDKFile equality must reach nested arrays; emptying only resolvables below must break it,
    // which shows the comparison goes down into the asset library.
    assertEquals(file, read)
    // The platform enum is written as its lowercase name.
    assertEquals("ios", (FileMapper.writeFrom(file)["meta"] as Map<*, *>)["platform"])
    read.assetLibrary!!.assets!!.resolvables = arrayOf()
    assertNotEquals(file, read)
  }

  @Test
  fun unknownTypesReadAsNullEntries() {
    val read = FileMapper.readFrom(IMGLYJsonReader.readJson("""{"version": "3.1.0", "operations": [
      {"type": "future", "options": {}},
      {"type": "focus", "options": {"type": "future", "options": {}}},
      {"type": "sprite", "options": {"sprites": [{"type": "future"}, {"type": "frame"}]}}]}""", false))

    // An unknown operation type becomes a null entry rather than an error, keeping its place in
    // the array.
    assertNull(read.operations[0])
    // An unknown focus type still gives a focus operation, but with null options.
    assertNull(read.getOperation(PESDKFileFocusOperation::class)!!.options)
    // An unknown sprite is null in place, and a frame sprite with no options equals a default one.
    assertEquals(listOf(null, PESDKFileFrameSprite()), read.getOperation(PESDKFileSpriteOperation::class)!!.options.sprites.toList())
  }

  @Test
  fun writesRequiredValuesAndLeavesOutDefaults() {
    val map = FileMapper.writeFrom(PESDKFile().apply {
      version = IMGLYJsonSemVersion(3, 10, 0)
      assetLibrary = PESDKFileAssetLibrary().apply {
        assets = PESDKFileAssets().apply { stickers = arrayOf(PESDKFileStickerAsset().apply { raster = PESDKFileAssetData() }) }
      }
      operations = arrayOf(PESDKFileFilterOperation(), PESDKFileTransformOperation())
    })

    // image is required: it is written as an explicit null when unset, while an unset meta is left
    // out.
    assertTrue(map.containsKey("image"))
    assertNull(map["image"])
    assertFalse(map.containsKey("meta"))
    // Default operations are written with an empty options map, in the order given.
    assertEquals(listOf(mapOf("type" to "filter", "options" to mapOf<String, Any>()), mapOf("type" to "transform", "options" to mapOf<String, Any>())), map["operations"])
    // The raster type defaults to "image/png" and is written; the other unset raster and sticker
    // fields are left out.
    assertEquals(
      mapOf("assets" to mapOf("stickers" to listOf(mapOf("raster" to mapOf("type" to "image/png"))))),
      map["assetLibrary"])
  }

  @Test
  fun readsPastUnknownKeysAndConvertsNumbersAndEnums() {
    // Unknown keys at the top level and inside meta are ignored. The width 2.0 arrives as a Double
    // and must become Int 2, and "android" must map to ANDROID.
    val read = FileMapper.readFrom(mapOf(
      "version" to "3.1.0", "future" to 1L,
      "meta" to mapOf("platform" to "android", "future" to true),
      "image" to mapOf("width" to 2.0, "height" to 1L, "type" to "image/png"),
      "operations" to arrayListOf<Any>()))

    assertEquals(PESDKFileMeta.Platform.ANDROID, read.meta!!.platform)
    assertEquals(PESDKFileImage().apply { width = 2; height = 1; type = "image/png" }, read.image)
  }

  @Test
  fun aFailingParseRawLeavesTheValueUnsetAndAListPropertyFails() {
    // The Long 1L makes parseRaw throw; that element stays null and the rest of the read goes on.
    val holder = FileMapper.getReader(ParsedHolder::class.java).readObjectMap(mapOf("values" to arrayListOf("a", 1L)))
    assertEquals(listOf("a", null), holder.values.map { it?.text })

    try {
      FileMapper.getReader(ListHolder::class.java).readObjectMap(mapOf("items" to arrayListOf("a")))
      fail()
    } catch (e: RuntimeException) {
    }
  }

  @Test
  fun writesAndReadsAPrimitiveArray() {
    val reader = FileMapper.getReader(IntsHolder::class.java)
    // The IntArray is written as a List of Ints, and the reader's Longs 1L and 2L are narrowed
    // back to ints.
    val written = reader.writeObject(IntsHolder().apply { values = intArrayOf(1, 2) })

    assertEquals(mapOf("values" to listOf(1, 2)), written)
    assertEquals(listOf(1, 2), reader.readObjectMap(mapOf("values" to arrayListOf(1L, 2L))).values.toList())
  }

  @Test
  fun parsesResourceNamesAndUris() {
    // An "android:type/name" reference becomes an android.resource Uri for that package. A full
    // Uri passes through unchanged, and an unknown bare name is simply parsed as a Uri.
    assertEquals(Uri.parse("android.resource://android/drawable/btn_default"), FileMapper.parseUri("android:drawable/btn_default"))
    assertEquals(Uri.parse("https://example.com/a.png"), FileMapper.parseUri("https://example.com/a.png"))
    assertEquals(Uri.parse("no_such_resource"), FileMapper.parseUri("no_such_resource"))
  }
}
