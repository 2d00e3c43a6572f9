package ly.img.android.serializer._3.type

/**
 * A property marked with it is always written by [FileMapper], even when it holds its default
 * value.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class Required
