/*
 * Reads and writes TmdbPerson, mapping the JSON key name to title and profile_path to posterPath.
 * fromJson gathers fields into nullable locals in whatever order the keys arrive, then constructs
 * the person after the object closes. toJson emits the same four keys. originalTitle and release
 * are neither read nor written.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TmdbPersonJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbPerson>() {
    /**
     * The order of these names sets the selectName indices 0 to 3 used in fromJson.
     */
    private val options = JsonReader.Options.of("id", "name", "profile_path", "popularity")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "id"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "title"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "posterPath"
    )
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.java,
        emptySet(),
        "popularity"
    )

    /**
     * id, name and popularity must be present and non-null. profile_path may be missing or null,
     * which gives a person with no poster through TmdbItem.poster.
     */
    override fun fromJson(reader: JsonReader): TmdbPerson {
        var id: Int? = null
        var title: String? = null
        var posterPath: String? = null
        var popularity: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "name", reader)
                2 -> posterPath = nullableStringAdapter.fromJson(reader)
                3 -> popularity = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("popularity", "popularity", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue also consumes nested objects or arrays, so extra fields such as
                    // media_type are ignored without error.
                    reader.skipValue()
                }
            }
        }
        // endObject runs before the required checks, so a missing field is only detected once the
        // whole object has been read.
        reader.endObject()
        return TmdbPerson(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "name", reader),
            posterPath = posterPath,
            popularity = popularity ?: throw Util.missingProperty("popularity", "popularity", reader)
        )
    }

    /**
     * Writes title back under the key name so that fromJson can read the output.
     */
    override fun toJson(writer: JsonWriter, value_: TmdbPerson?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.title)
        writer.name("profile_path")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("popularity")
        doubleAdapter.toJson(writer, value_.popularity)
        writer.endObject()
    }

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("TmdbPerson").append(')')
    }
}
