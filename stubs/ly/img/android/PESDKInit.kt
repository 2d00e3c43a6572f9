// Stands in for the host editor: its version, which the writer puts in the file's meta data.
package ly.img.android

object PESDKInit {
  const val VERSION_NAME = "0.0.0-stand-in"
}
