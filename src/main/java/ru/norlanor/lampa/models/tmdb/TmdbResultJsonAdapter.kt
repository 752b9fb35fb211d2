/*
 * Reads and writes TmdbResult, handing the results array to whatever adapter Moshi provides for
 * List<TmdbItem>. fromJson records in an int mask whether the one defaulted parameter was
 * supplied. If results appeared, it calls the regular constructor. Otherwise it calls the Kotlin
 * defaults constructor through reflection so that emptyList() applies. The reflective constructor
 * is looked up once and cached in constructorRef.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TmdbResultJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbResult>() {
    private val options =
        JsonReader.Options.of("page", "results", "total_results", "total_pages")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(), "page"
    )
    /**
     * How each element is decoded depends on the TmdbItem adapter registered with this Moshi
     * instance. MutableList::class.java is the raw java.util.List class.
     */
    private val listOfTmdbItemAdapter: JsonAdapter<List<TmdbItem>> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            TmdbItem::class.java
        ),
        emptySet(), "results"
    )

    @Volatile
    private var constructorRef: Constructor<TmdbResult>? = null

    override fun fromJson(reader: JsonReader): TmdbResult {
        var page: Int? = null
        var results: List<TmdbItem>? = null
        var totalResults: Int? = null
        var totalPages: Int? = null
        // All bits start set, meaning every defaulted parameter is still missing. Bit 1 stands for
        // results, the second constructor parameter.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> page = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "page", "page", reader
                    )
                1 -> {
                    results = listOfTmdbItemAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "results", "results", reader
                        )
                    // Clears bit 1 (value 2), so -1 becomes 0xfffffffd, which is -3, marking
                    // results as supplied. A results key that is present but null throws above
                    // instead.
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> totalResults = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "totalResults", "total_results", reader
                    )
                3 -> totalPages = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "totalPages", "total_pages",
                        reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Only results has a default, so the mask equals 0xfffffffd exactly when results was read.
        // For example, {"page":1,"total_results":0,"total_pages":0} leaves the mask at -1 and
        // takes the reflective branch.
        return if (mask == 0xfffffffd.toInt()) {
            // All parameters are present
            TmdbResult(
                page = page ?: throw Util.missingProperty("page", "page", reader),
                results = results as List<TmdbItem>,
                totalResults = totalResults ?: throw Util.missingProperty(
                    "totalResults",
                    "total_results", reader
                ),
                totalPages = totalPages ?: throw Util.missingProperty(
                    "totalPages", "total_pages", reader
                )
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = constructorRef ?: TmdbResult::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                MutableList::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // results is passed as null with its mask bit set, so the synthetic constructor
            // substitutes emptyList(). The trailing null fills the DefaultConstructorMarker slot.
            // The required ints are still checked before the call.
            localConstructor.newInstance(
                page ?: throw Util.missingProperty("page", "page", reader),
                results,
                totalResults ?: throw Util.missingProperty(
                    "totalResults", "total_results",
                    reader
                ),
                totalPages ?: throw Util.missingProperty(
                    "totalPages", "total_pages",
                    reader
                ),
                mask,
                null
            )
        }
    }

    /**
     * The results key is written on every call, as an empty array when the list is empty, so the
     * output reparses through the direct-constructor branch.
     */
    override fun toJson(writer: JsonWriter, value_: TmdbResult?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page")
        intAdapter.toJson(writer, value_.page)
        writer.name("results")
        listOfTmdbItemAdapter.toJson(writer, value_.results)
        writer.name("total_results")
        intAdapter.toJson(writer, value_.totalResults)
        writer.name("total_pages")
        intAdapter.toJson(writer, value_.totalPages)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("TmdbResult").append(')')
    }
}
