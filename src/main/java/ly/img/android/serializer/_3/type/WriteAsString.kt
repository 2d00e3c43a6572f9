package ly.img.android.serializer._3.type

/**
 * A class, getter or field marked with it is written by [FileMapper] with `toString()`.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.FUNCTION)
annotation class WriteAsString
