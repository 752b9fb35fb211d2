/*
 * Converts show JSON objects to TmdbShow values and back, mapping the keys name, original_name and
 * first_air_date onto title, originalTitle and release. fromJson reads each key, by its position
 * in options, into a nullable local and builds the object only after the whole JSON object is
 * read. toJson writes the seven keys in a fixed order. The four adapters are taken from the given
 * Moshi once, at construction, and both directions share them.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TmdbShowJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbShow>() {
    /**
     * selectName returns a position in this list, so this order must match the when branches in
     * fromJson; a key that is not listed yields -1 and is skipped.
     */
    private val options = JsonReader.Options.of(
        "id", "name", "original_name", "backdrop_path", "poster_path", "first_air_date", "popularity",
    )
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")
    /**
     * name and original_name share this adapter; it rejects null, which fromJson reports as
     * unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    /**
     * Accepts JSON null, so the three optional strings can stay null instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "backdropPath")
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "popularity")

    override fun fromJson(reader: JsonReader): TmdbShow {
        // A null local means the key has not been seen yet; the required ones are checked only
        // after endObject.
        var id: Int? = null
        var title: String? = null
        var originalTitle: String? = null
        var backdropPath: String? = null
        var posterPath: String? = null
        var releaseDate: String? = null
        var popularity: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value replaces the earlier one.
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "name", reader)
                2 -> originalTitle = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("originalTitle", "original_name", reader)
                3 -> backdropPath = nullableStringAdapter.fromJson(reader)
                4 -> posterPath = nullableStringAdapter.fromJson(reader)
                5 -> releaseDate = nullableStringAdapter.fromJson(reader)
                6 -> popularity = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("popularity", "popularity", reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()

        // Example: {"id":7,"name":"A","original_name":"A","popularity":1.5} yields a show with
        // null backdropPath, posterPath and release. Leaving out popularity throws missingProperty
        // here, while "popularity":null has already thrown unexpectedNull inside the loop.
        return TmdbShow(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "name", reader),
            originalTitle = originalTitle ?: throw Util.missingProperty("originalTitle", "original_name", reader),
            backdropPath = backdropPath,
            posterPath = posterPath,
            release = releaseDate,
            popularity = popularity ?: throw Util.missingProperty("popularity", "popularity", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: TmdbShow?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every call writes all seven keys, and the optional ones go to nullableStringAdapter even
        // when null, so the writer's null handling decides whether they appear.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.title)
        writer.name("original_name")
        stringAdapter.toJson(writer, value_.originalTitle)
        writer.name("backdrop_path")
        nullableStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("first_air_date")
        nullableStringAdapter.toJson(writer, value_.release)
        writer.name("popularity")
        doubleAdapter.toJson(writer, value_.popularity)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(TmdbShow)"
}
