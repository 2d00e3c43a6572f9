/*
 * Converts between plain maps, lists and scalar values and objects built by reflection, with
 * PESDKFile as the root type read by readFrom and written by writeFrom. getReader keeps one
 * ObjectReader per class. Building a reader scans the class's public get/set methods and
 * non-static, non-final fields into setter and getter tables, and records default values from
 * fresh instances. Reading creates an instance, or calls a static fromValue, and hands each map
 * entry to its setter, which converts nested values through readObject and the readers of their
 * types. Writing walks the getters, recursing into the reader of each value's runtime class and
 * leaving out values equal to the recorded defaults. parseUri separately resolves bare names to
 * app resources.
 */
package ly.img.android.serializer._3.type

import android.net.Uri
import android.util.Log
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import ly.img.android.IMGLY
import ly.img.android.pesdk.backend.decoder.Decoder
import ly.img.android.pesdk.utils.Trace
import ly.img.android.serializer._3._0._0.PESDKFile

object FileMapper {
  /**
   * Only builds a new ObjectReader for a class; it holds no state of its own.
   */
  private val mapper: ObjectMapper = ObjectMapper()

  /**
   * Cache of readers by class, filled on first request, so the reflective scan in
   * ObjectReader.init runs once per class.
   */
  private val reader: MutableMap<Class<*>, ObjectReader<*>> = mutableMapOf()


  /**
   * Returns the cached reader for clazz, or creates and stores one. The cast is unchecked because
   * the map erases the reader's type parameter.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> getReader(clazz: Class<T>): ObjectReader<T> {
    @Suppress("CAST_NEVER_SUCCEEDS")
    return reader.getOrPut(clazz) { mapper.reader(clazz) } as ObjectReader<T>
  }

  /**
   * Builds a PESDKFile from a decoded map through its reader's readObjectMap.
   */
  @Throws(IOException::class)
  fun readFrom(map: Map<String, *>): PESDKFile {
    return getReader(PESDKFile::class.java).readObjectMap(map) as PESDKFile
  }

  /**
   * Returns the reader's writeObject result for the file, cast to a string-keyed map.
   */
  @Suppress("UNCHECKED_CAST")
  @Throws(IOException::class)
  fun writeFrom(obj: PESDKFile): Map<String, Any?> {
    return getReader(PESDKFile::class.java).writeObject(obj) as Map<String, Any?>
  }

  /**
   * A value containing a scheme separator is parsed as it is. A bare name is looked up in the
   * app's own package as a drawable, then as a raw resource, then with no resource type. For
   * example, "sticker_a" matching a drawable gives Decoder's URI for that resource id, while a
   * name that matches nothing falls back to Uri.parse.
   */
  fun parseUri(value: String): Uri {
    return if (!value.contains("://")) {
      val context = IMGLY.getAppContext()
      context.resources.let {
        val resId: Int = it.getIdentifier(value, "drawable", context.packageName).let { id ->
          if (id == 0) {
            it.getIdentifier(value, "raw", context.packageName)
          } else id
        }.let { id ->
          if (id == 0) {
            it.getIdentifier(value, null, context.packageName)
          } else id
        }
        if (resId != 0) {
          Decoder.resourceToUri(it, resId)
        } else {
          Uri.parse(value);
        }
      }
    } else {
      Uri.parse(value)
    }
  }

  class ObjectMapper {
    fun <T> reader(c: Class<T>): ObjectReader<T> {
      return ObjectReader(c)
    }
  }

  /**
   * Reflective mapper for one class c: it fills its setter and getter tables at construction, then
   * serves readObjectMap, writeObject, readRaw and writeRaw for that class.
   */
  class ObjectReader<T>(private val c: Class<T>) {

    /**
     * Set when c has a public method named parseRaw; readObject then routes values for c through
     * readRaw.
     */
    private var hasParser = false
    /**
     * Set when c has writeRaw; writeObject then defers to writeRaw.
     */
    private var hasWriter = false

    /**
     * Describes the value being converted, so that conversion errors can name it. Each setter and
     * array loop overwrites it before converting.
     */
    private var currentParseValueForErrors: String = "Unknown"

    /**
     * Maps a property name to the value read from a freshly constructed instance. writeObject
     * skips a property whose current raw value equals this value.
     */
    private val valueDefaultMap: MutableMap<String, Any?> = mutableMapOf()
    /**
     * Unconverted getters, used for the default comparison and for writeRaw. Unlike valueGetMap,
     * these entries are never pruned.
     */
    private val valueRawGetMap: MutableMap<String, (obj: T) -> Any?> = mutableMapOf()
    /**
     * Getters that already turn a value into its written form: a string, a scalar, or a nested map
     * or list.
     */
    private val valueGetMap: MutableMap<String, (obj: T) -> Any?> = mutableMapOf()
    /**
     * Setters that convert an incoming raw value to the target type before invoking the method or
     * setting the field.
     */
    private val valueSetMap: MutableMap<String, (obj: T, value: Any?) -> Unit> = mutableMapOf()

    init {
      // Uses the lowercased simple name, so boxed Integer or Double also count as numbers.
      val isNumber = PRIMITIVE_NAMES.contains(c.simpleName.toLowerCase())

      // Numbers, arrays, primitives and enums get no property tables; readObject and writeObject
      // handle them directly.
      if (!isNumber && !c.isArray && !c.isPrimitive && !c.isEnum) {
        this.init()
      }
    }

    fun init() {
      // Scans public methods, inherited ones included. The get or set prefix is cut and the rest
      // decapitalized, so setWidth and getWidth both map to width.
      for (method in c.methods) {
        var name = method.name
        if (name == "parseRaw") hasParser = true
        if (name == "writeRaw") hasWriter = true

        val isSetter = name.startsWith("set")
        val isGetter = name.startsWith("get")
        if (isSetter || isGetter) {
          name = name.substring(3).decapitalize()
        }

        // A one-argument setter, or parseRaw under its own name, becomes a converting setter
        // chosen by its parameter type.
        if ((isSetter || name == "parseRaw") && method.parameterTypes.size == 1) {
          val type = method.parameterTypes[0]

          val isPrimitive = type.isPrimitive || PRIMITIVE_NAMES.contains(type.simpleName.toLowerCase())

          // A null value is ignored, so the property keeps its current value. With a NumberRange
          // annotation, its from and to are passed along and failures propagate. Without one, a
          // failed conversion or invocation is printed and the property is left unchanged.
          if (isPrimitive) {
            valueSetMap[name] = { obj: T, value: Any? ->
              currentParseValueForErrors = "Primitive value $name in $c"
              if (value != null) {

                val range = method.getAnnotation(NumberRange::class.java)
                if (range != null) {
                  method.invoke(obj, convertNumberTo(value, type, range.from, range.to))
                } else {
                  try {
                    method.invoke(obj, convertNumberTo(value, type))
                  } catch (e: Exception) {
                    e.printStackTrace()
                  }
                }
              }
            }
          } else {
            // Any non-null value is set through its string form, so the number 5 becomes "5".
            if (String::class.java.isAssignableFrom(type)) {
              valueSetMap[name] = { obj: T, value: Any? ->
                currentParseValueForErrors = "String value $name in $c"
                if (value != null) method.invoke(obj, "$value")
              }
            } else {
              // Other types go through readObject; a result the parameter type can't accept is
              // logged and not set.
              valueSetMap[name] = { obj: T, value: Any? ->
                currentParseValueForErrors = "Value $name in $c of type $type"
                val convertedValue = readObject(value, type)
                if (convertedValue == null || type.isAssignableFrom(convertedValue::class.java)) {
                  method.invoke(obj, convertedValue)
                } else {
                  Log.e("ImglyConfigLoader", "Converted value has type ${convertedValue::class.java.name} but require incopatible type $type")
                }
              }
            }
          }
        } else if ((isGetter || name == "writeRaw") && method.parameterTypes.isEmpty()) {
          val type = method.returnType
          val writeAsString = method.getAnnotation(WriteAsString::class.java) != null

          valueRawGetMap[name] = { obj: T -> method.invoke(obj) }
          // WriteAsString takes precedence over the type: the value is written as its toString,
          // and null stays null.
          if (writeAsString) {
            valueGetMap[name] = { obj: T -> method.invoke(obj)?.toString() }
          } else {
            if (!type.isPrimitive) {
              if (String::class.java.isAssignableFrom(type)) {
                valueGetMap[name] = { obj: T -> method.invoke(obj) }
              } else {
                // Objects are written through the reader of their runtime class, not the declared
                // return type, so a subclass value writes its own properties.
                valueGetMap[name] = { obj: T ->
                  method.invoke(obj)?.let {
                    getReader(it::class.java).writeObject(it)
                  }
                }
              }
            } else {
              valueGetMap[name] = { obj: T -> method.invoke(obj) }
            }
          }
        }
      }

      // Only properties with both a getter and a setter are kept, and parseRaw, which has no getter
      val remove = valueGetMap.filterKeys { !valueSetMap.containsKey(it) } + valueSetMap.filterKeys { !valueGetMap.containsKey(it) && it != "parseRaw" }
      remove.keys.forEach {
        valueGetMap.remove(it)
        valueSetMap.remove(it)
      }

      // Public, non-static, non-final fields only fill in names that no getter/setter pair
      // claimed, so an accessor pair wins over a field of the same name.
      for (field in c.fields) {
        if (Modifier.isStatic(field.modifiers) || Modifier.isFinal(field.modifiers)) {
          continue
        }

        val name = field.name

        if (!valueSetMap.containsKey(name) &&
            !valueGetMap.containsKey(name)
        ) {

          valueRawGetMap[name] = { obj: T -> field.get(obj) }
          val writeAsString = field.getAnnotation(WriteAsString::class.java) != null
          val type = field.type

          // WriteAsString fields get a toString getter here, and the type branches below then skip
          // installing their own getter.
          if(writeAsString) {
            valueGetMap[name] = { obj: T -> field.get(obj)?.toString() }
          }

          if (!type.isPrimitive) {
            if (String::class.java.isAssignableFrom(type)) {
              valueSetMap[name] = { obj: T, value: Any? ->
                currentParseValueForErrors = "String value $name in $c"
                if (value != null) field.set(obj, "$value")
              }

              if(!writeAsString) {
                valueGetMap[name] = { obj: T -> field.get(obj) }
              }
            } else {
              // Unlike the method setters, this sets the converted object without a type check,
              // and a null value clears the field.
              valueSetMap[name] = { obj: T, value: Any? ->
                currentParseValueForErrors = "Value $name in $c of type $type"
                field.set(obj, readObject(value, type))
              }

              if(!writeAsString) {
                valueGetMap[name] = { obj: T ->
                  field.get(obj)?.let {
                    getReader(it::class.java).writeObject(it)
                  }
                }
              }
            }
          } else {
            // Primitive fields ignore null input and keep their current value.
            valueSetMap[name] = { obj: T, value: Any? ->
              currentParseValueForErrors = "Primitive field value $name in $c"
              if (value != null) {
                val range = field.getAnnotation(NumberRange::class.java)
                if (range != null) {
                  field.set(obj, convertNumberTo(value, type, range.from, range.to))
                } else {
                  field.set(obj, convertNumberTo(value, type))
                }
              }
            }

            if(!writeAsString) {
              valueGetMap[name] = { obj: T -> field.get(obj) }
            }
          }
        }
      }

      // Remember the default values of non-required properties, so unchanged values are skipped on write
      if (!Modifier.isAbstract(c.modifiers)) {
        // Runs for every raw getter name, including names kept only in this map, such as writeRaw
        // or class from getClass.
        valueRawGetMap.forEach { (rawName, getter) ->
          val name = if (rawName.startsWith("get")) rawName.substring(3).decapitalize() else rawName

          val annotations = mutableListOf<Annotation>()

          for (m in c.methods) {
            val methodName = m.name
            // Accessor names are cut at '$', so a method like getWidth$suffix still matches width.
            // Annotations from every matching method and from the same-named field are pooled.
            val rawCompareName = if (methodName.startsWith("get") || methodName.startsWith("set")) {
              methodName.substring(3).substringBefore("\$").decapitalize()
            } else {
              methodName
            }
            if (name == rawCompareName) {
              annotations.addAll(m.annotations)
            }
          }

          c.fields.firstOrNull { it.name == name }?.let { annotations.addAll(it.annotations) }
          // Required properties get no default, so writeObject always writes them.
          val isRequired = annotations.any { it is Required }

          if (!isRequired) {
            try {
              // A fresh instance is made for each property. If construction fails, the non-local
              // return ends init, so no later defaults are recorded.
              val defaultValueDummy = try {
                c.newInstance()
              } catch (e: Exception) {
                e.printStackTrace()
                return
              }
              valueDefaultMap[name] = getter(defaultValueDummy)
            } catch (e: InvocationTargetException) {
              if (e.targetException.javaClass != UninitializedPropertyAccessException::class.java) {
                e.printStackTrace()
              }
            }
          }
        }
      }
    }

    /**
     * Converts a numeric value to the boxed form named by type. For example, 3.7 for int gives 3,
     * and 65 for char gives 'A'. Booleans are cast before the null check. A null value or the
     * string "null" yields null, and strings such as "5" are rejected rather than parsed.
     */
    private fun convertNumberTo(value: Any?, type: Class<*>, min: Double = -Double.MAX_VALUE, max: Double = Double.MAX_VALUE): Any? {
      val typeName = type.simpleName.toLowerCase()
      if (typeName == "boolean") return value as Boolean
      if (value == null || value.toString() == "null") return null
      if (value is Number) {
        val result = when (typeName) {
          "short" -> value.toShort()
          "int" -> value.toInt()
          "long" -> value.toLong()
          "float" -> value.toFloat()
          "double" -> value.toDouble()
          "char" -> value.toInt().toChar()
          "byte" -> value.toByte()
          "integer" -> value.toInt()
          else -> throw IllegalArgumentException("$currentParseValueForErrors has a not supported Type $typeName")
        }
        return result
      } else if (value is Boolean) {
        throw IllegalArgumentException("Boolean given, but Number required")
      } else {
        throw IllegalArgumentException("$currentParseValueForErrors is not a NumberType it's $value")
      }
    }

    /**
     * Expects the decoded list form. Each element is converted with readObject against the
     * component type into a typed array, and a null element throws.
     */
    private fun readObjectArray(obj: Any?, type: Class<*>): Array<Any?> {
      val rawArray = obj as ArrayList<*>

      val componentType = type.componentType ?: throw RuntimeException("Configuration try to read Array without componentType $obj")
      val newArray: Array<Any?> = java.lang.reflect.Array.newInstance(componentType, rawArray.size) as Array<Any?>

      for (i in 0 until rawArray.size) {
        currentParseValueForErrors = "A Array Value at index $i in $c of type $type"
        newArray[i] = readObject(rawArray[i]!!, componentType)
      }

      return newArray
    }

    /**
     * Builds the matching primitive array from a list of numbers or booleans. Every element is
     * cast, so a wrong element throws ClassCastException, and component types outside the listed
     * names reach the final throw.
     */
    private fun readPrimitiveArray(obj: Any?, type: Class<*>): Any {
      val rawArray = obj as ArrayList<*>
      val componentType = type.componentType
          ?: throw RuntimeException("$currentParseValueForErrors try to read Array without componentType $obj")

      when (componentType.name) {
        "char" -> return CharArray(rawArray.size) { (rawArray[it] as Number).toInt().toChar() }
        "short" -> return ShortArray(rawArray.size) { (rawArray[it] as Number).toShort() }

        "byte" -> return ByteArray(rawArray.size) { (rawArray[it] as Number).toByte() }
        "long" -> return LongArray(rawArray.size) { (rawArray[it] as Number).toLong() }

        "int" -> return IntArray(rawArray.size) { (rawArray[it] as Number).toInt() }
        "float" -> return FloatArray(rawArray.size) { (rawArray[it] as Number).toFloat() }

        "double" -> return DoubleArray(rawArray.size) { (rawArray[it] as Number).toDouble() }

        "boolean" -> return BooleanArray(rawArray.size) { rawArray[it] as Boolean }
      }
      throw RuntimeException("$currentParseValueForErrors can't convert native array of type: $type from value: $obj")
    }

    /**
     * Looks on type for a public method named parse, forValue or parseRaw; a method from a
     * subclass replaces one from its superclass. The value goes in unchanged if the parameter
     * accepts type itself, as its string form if the parameter is a String, and as null otherwise.
     * A static method's return value is the result; an instance method is called on a new
     * instance, which is then returned. With no such method, or if it throws, the result is null.
     */
    fun readParsableTypes(value: Any?, type: Class<*>): Any? {
      try {
        var convertMethod: Method? = null

        for (m in type.methods) {
          val contains = PARSE_METHODS.contains(m.name)
          if (contains && (convertMethod == null || convertMethod.declaringClass.isAssignableFrom(m.declaringClass))) {
            convertMethod = m
          }
        }
        if (convertMethod != null) {
          val methodType = convertMethod.parameterTypes[0]
          val convertedValue = if (methodType.isAssignableFrom(type)) {
            value
          } else if (String::class.java.isAssignableFrom(methodType)) {
            "$value"
          } else null

          return if (Modifier.isStatic(convertMethod.modifiers)) {
            convertMethod.invoke(null, convertedValue)
          } else {
            val instance = type.newInstance()
            convertMethod.invoke(instance, convertedValue)
            instance
          }
        }
      } catch (e: InvocationTargetException) {
        e.printStackTrace()
      }
      return null
    }

    /**
     * Tries parse methods first, then null, primitive arrays, object arrays, enums, values already
     * of the type, numbers, and finally a nested reader. A null from readParsableTypes also means
     * no parse method was found, so the later branches still run.
     */
    @Suppress("UNCHECKED_CAST")
    private fun readObject(value: Any?, type: Class<*>): Any? {
      var o: Any? = readParsableTypes(value, type)
      if (o == null) {
        if (value == null) {
          o = null
        } else if (type.isArray && type.componentType!!.isPrimitive) {
          return readPrimitiveArray(value, type)
        } else if (type.isArray) {
          o = readObjectArray(value, type)
        } else {

          if (List::class.java.isAssignableFrom(type)) {
            throw RuntimeException("List<> type is unsupported, use Array instead. readObject: $value, $type")
          } else {
            when {
              (type.isEnum) -> {
                // Enum names are matched after uppercasing and turning '-' and '/' into '_', so
                // "top-left" becomes TOP_LEFT. A name with no matching constant throws from
                // Enum.valueOf.
                val enumMatchName = value.toString().toUpperCase().replace("-", "_").replace("/", "_")
                return java.lang.Enum.valueOf(type as Class<out Enum<*>>, enumMatchName)
              }
              type.isAssignableFrom(value::class.java) -> o = value
              PRIMITIVE_NAMES.contains(type.simpleName.toLowerCase()) -> o = convertNumberTo(value, type)
              else -> {
                // Nested types use their cached reader: a class with parseRaw takes the raw value,
                // and any other class needs a map. Anything else is logged and gives null.
                val mapper = getReader(type)
                if (mapper.hasParser) {
                  o = mapper.readRaw(value)
                } else if (value is Map<*, *>) {
                  o = mapper.readObjectMap(value as Map<String, *>)
                } else {
                  Log.e("ImglyConfigLoader", "$currentParseValueForErrors = $value not convertible to $type, mapper not match.")
                  return null
                }
              }
            }
          }
        }
      }
      return o
    }

    /**
     * Returns the written form of obj: a string, a scalar, a list or a map.
     */
    fun writeObject(obj: Any?): Any? {
      if (obj == null) return null
      // String types and classes annotated WriteAsString are written as toString before any other
      // branch is tried.
      if (String::class.java.isAssignableFrom(c) || c.getAnnotation(WriteAsString::class.java) != null) {
        return obj.toString()
      }

      return when {
        hasWriter -> writeRaw(obj as T)
        // Each array element is written by the reader of its own runtime class; null elements stay
        // null.
        c.isArray -> List(java.lang.reflect.Array.getLength(obj)) { java.lang.reflect.Array.get(obj, it) }.map {
          val reader = if (it == null) null else getReader(it::class.java)
          reader?.writeObject(it)
        }
        List::class.java.isAssignableFrom(c) -> (obj as List<*>).map {
          val reader = if (it == null) null else getReader(it::class.java)
          reader?.writeObject(it)
        }
        // Keys are written through their own readers and must be non-null both before and after
        // writing; values are written the same way.
        Map::class.java.isAssignableFrom(c) -> {
          val map = mutableMapOf<Any, Any?>()
          (obj as Map<Any?, Any?>).forEach {
            val reader = getReader(it.key!!::class.java)
            val value = it.value
            map[reader.writeObject(it.key)!!] = if (value == null) {
              null
            } else {
              getReader(value::class.java).writeObject(value)
            }
          }
          map
        }
        // Boxed numbers pass through convertNumberTo, which normalizes them to the boxed type of
        // c.
        PRIMITIVE_NAMES.contains(c.simpleName.toLowerCase()) -> convertNumberTo(obj, c)
        c.isPrimitive -> obj
        else -> {
          val map = mutableMapOf<String, Any?>()
          // Properties whose raw value equals the recorded default are left out. For example, with
          // a default of 100, a current value of 100 writes nothing for that key, while 120 is
          // written. Names with no recorded default, such as Required ones, are always written.
          valueGetMap.forEach { (key, getter) ->
            if (valueDefaultMap.containsKey(key) && valueDefaultMap[key] == valueRawGetMap[key]?.invoke(obj as T)) {
              return@forEach;
            }
            map[key] = getter(obj as T)
          }

          map
        }
      }
    }

    /**
     * A static fromValue(Map) declared on c itself takes the whole map. Otherwise c needs a
     * no-argument constructor, and each entry goes to setValue in map order.
     */
    fun readObjectMap(hashMap: Map<String, *>): T {
      var o: T
      try {
        val declaredMethod = c.getDeclaredMethod("fromValue", Map::class.java)
        o = declaredMethod.invoke(null, hashMap) as T
      } catch (e: NoSuchMethodException) {
        try {
          o = c.newInstance()
          hashMap.forEach { (key, value) ->
            setValue(o, key, value)
          }
        } catch (e: Exception) {
          e.printStackTrace()
          // Any failure while constructing or filling the object is printed and rethrown as a
          // RuntimeException with that failure as its cause.
          throw RuntimeException(e)
        }

      }

      return o
    }

    /**
     * Calls the class's writeRaw through its raw getter and writes the result with the reader of
     * its runtime class. Reached from writeObject when hasWriter is set.
     */
    fun writeRaw(obj: T): Any? {
      if (obj == null) return null
      val getter = valueRawGetMap["writeRaw"]!!
      val rawValue = getter(obj)
      return if (rawValue == null) null else {
        getReader(rawValue::class.java).writeObject(rawValue)
      }
    }

    /**
     * Creates an instance and hands the raw value to parseRaw. A null value, or any failure,
     * including a missing parseRaw setter, yields null.
     */
    fun readRaw(value: Any?): Any? {
      if (value == null) return null

      try {
        val instance = c.newInstance()
        val setter: (T, Any?) -> Unit = valueSetMap["parseRaw"]!!
        setter(instance, value)
        return instance
      } catch (e: Exception) {
        Log.i("Tag", "${e.message} ${e.stackTrace}")
        return null
      }
    }

    /**
     * Unknown keys are logged with a stack trace and skipped, so extra entries in a configuration
     * don't stop reading.
     */
    fun setValue(obj: T, id: String, value: Any?) {
      val valueSetter = valueSetMap[id]
      if (valueSetter == null) {
        Log.e("ImglyConfigLoader", "Configuration contains unsupported value $id in $c: \n${Trace.stackAll()}")
      } else {
        valueSetter(obj, value)
      }
    }

    companion object {
      /**
       * Method names that readParsableTypes treats as converters.
       */
      private val PARSE_METHODS = arrayOf("parse", "forValue", "parseRaw")
      /**
       * Lowercase simple names of primitive and boxed scalar classes; integer is listed for
       * java.lang.Integer, whose simple name differs from int.
       */
      private val PRIMITIVE_NAMES = arrayListOf(
          "boolean",
          "byte",
          "short",
          "long",
          "char",
          "int",
          "integer",
          "double",
          "float"
      )
    }
  }
}
