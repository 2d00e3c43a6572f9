// Stands in for the host editor: a semantic version, major.minor.patch.
package ly.img.android.pesdk.backend.model.config

open class SemVersion(val major: Int, val minor: Int, val patch: Int) : Comparable<SemVersion> {
  override fun compareTo(other: SemVersion): Int =
    compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })

  override fun equals(other: Any?): Boolean = other is SemVersion && compareTo(other) == 0

  override fun hashCode(): Int = (major * 31 + minor) * 31 + patch

  override fun toString(): String = "$major.$minor.$patch"
}
