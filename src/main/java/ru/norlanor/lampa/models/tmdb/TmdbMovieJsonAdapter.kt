/*
 * Reads and writes TmdbMovie as a flat JSON object with TMDB key names. fromJson walks the object
 * in any key order and collects each field into a nullable local. It builds the movie once the
 * object closes, throwing if a required field was absent. toJson writes all seven keys in a fixed
 * order, and both directions share the per-type delegate adapters built from the Moshi instance at
 * construction.
 */
package ru.norlanor.lampa.models.tmdb

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TmdbMovieJsonAdapter(moshi: Moshi) : JsonAdapter<TmdbMovie>() {
    /**
     * The position of each name here is the selectName index matched by the when branches in
     * fromJson, so reordering names means renumbering those branches.
     */
    private val options = JsonReader.Options.of(
        "id",
        "title",
        "original_title",
        "backdrop_path",
        "poster_path",
        "release_date",
        "popularity"
    )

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
    /**
     * This one nullable string adapter is shared by backdrop_path, poster_path and release_date.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "backdropPath"
    )
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(
        Double::class.java,
        emptySet(),
        "popularity"
    )

    /**
     * A key that appears twice keeps its last value. An explicit JSON null is rejected for id,
     * title, original_title and popularity, but is accepted for the three path and date fields,
     * which also stay null when absent.
     */
    override fun fromJson(reader: JsonReader): TmdbMovie {
        var id: Int? = null
        var title: String? = null
        var originalTitle: String? = null
        var backdropPath: String? = null
        var posterPath: String? = null
        var releaseDate: String? = null
        var popularity: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Util.unexpectedNull reports both the Kotlin property name and the JSON key.
                0 -> id = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> originalTitle = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("originalTitle", "original_title", reader)
                3 -> backdropPath = nullableStringAdapter.fromJson(reader)
                4 -> posterPath = nullableStringAdapter.fromJson(reader)
                5 -> releaseDate = nullableStringAdapter.fromJson(reader)
                6 -> popularity = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("popularity", "popularity", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after endObject, so a missing one is reported after the
        // whole object is consumed. For example, {"id":1,"title":"A","popularity":2.0} fails on
        // original_title.
        reader.endObject()
        return TmdbMovie(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            originalTitle = originalTitle ?: throw Util.missingProperty(
                "originalTitle",
                "original_title",
                reader
            ),
            backdropPath = backdropPath,
            posterPath = posterPath,
            release = releaseDate,
            popularity = popularity ?: throw Util.missingProperty("popularity", "popularity", reader)
        )
    }

    /**
     * Keys are written under the same TMDB names as the options list, so the output can be read
     * back by fromJson. media_type is not emitted.
     */
    override fun toJson(writer: JsonWriter, value_: TmdbMovie?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("original_title")
        stringAdapter.toJson(writer, value_.originalTitle)
        writer.name("backdrop_path")
        nullableStringAdapter.toJson(writer, value_.backdropPath)
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value_.posterPath)
        writer.name("release_date")
        nullableStringAdapter.toJson(writer, value_.release)
        writer.name("popularity")
        doubleAdapter.toJson(writer, value_.popularity)
        writer.endObject()
    }

    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("TmdbMovie").append(')')
    }
}
