package ly.img.android.serializer._3.type

/**
 * The bounds that [FileMapper] hands on when it converts a number for the annotated setter or
 * field.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FUNCTION)
annotation class NumberRange(val from: Double, val to: Double)
