/*
 * Favorite_CardJsonAdapter converts Favorite.Card to and from JSON, mapping the snake_case keys to
 * properties. fromJson collects every value into a local and keeps the last one when a key
 * repeats. Only id must be present and non-null. toJson emits all thirteen keys in option order.
 */
package ru.norlanor.lampa.models.lampa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Favorite_CardJsonAdapter(moshi: Moshi) : JsonAdapter<Favorite.Card>() {

    /**
     * The index of each name here is the branch number that selectName returns in fromJson, so
     * reordering this list requires renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "name", "url", "img", "poster_path",
            "backdrop_path", "source", "number_of_seasons", "release_date", "first_air_date",
            "overview", "media_type")

    /**
     * This non-null adapter is used only for id.
     */
    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "id")

    /**
     * Shared by all eleven nullable string properties, so a JSON null simply leaves the property
     * null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "title")

    /**
     * Built for the boxed Integer class so that number_of_seasons may be null or absent.
     */
    private val nullableIntegerAdapter: JsonAdapter<Int?> =
            moshi.adapter(Integer::class.java, emptySet(), "numberOfSeasons")

    override fun fromJson(reader: JsonReader): Favorite.Card {
        var id: String? = null
        var title: String? = null
        var name: String? = null
        var url: String? = null
        var img: String? = null
        var poster: String? = null
        var backdrop: String? = null
        var source: String? = null
        var numberOfSeasons: Int? = null
        var releaseDate: String? = null
        var airDate: String? = null
        var overview: String? = null
        var mType: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for id throws unexpectedNull at once; a missing id is caught
                // only after the object ends.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)

                1 -> title = nullableStringAdapter.fromJson(reader)

                2 -> name = nullableStringAdapter.fromJson(reader)

                3 -> url = nullableStringAdapter.fromJson(reader)

                4 -> img = nullableStringAdapter.fromJson(reader)

                5 -> poster = nullableStringAdapter.fromJson(reader)

                6 -> backdrop = nullableStringAdapter.fromJson(reader)

                7 -> source = nullableStringAdapter.fromJson(reader)

                // A non-integral number here fails in the Integer adapter rather than being
                // truncated.
                8 -> numberOfSeasons = nullableIntegerAdapter.fromJson(reader)

                9 -> releaseDate = nullableStringAdapter.fromJson(reader)

                10 -> airDate = nullableStringAdapter.fromJson(reader)

                11 -> overview = nullableStringAdapter.fromJson(reader)

                12 -> mType = nullableStringAdapter.fromJson(reader)

                -1 -> {
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Card declares no default values, so no mask or defaults constructor is needed: absent
        // nullable keys stay null, and a missing id throws missingProperty.
        return Favorite.Card(id ?: throw Util.missingProperty("id", "id", reader), title, name, url,
                img, poster, backdrop, source, numberOfSeasons, releaseDate, airDate, overview,
                mType)
    }

    /**
     * Every key is written even for null properties; whether a null pair reaches the output
     * depends on the writer's serializeNulls setting, because Moshi drops it otherwise.
     */
    override fun toJson(writer: JsonWriter, value_: Favorite.Card?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.name("img")
        nullableStringAdapter.toJson(writer, value_.img)
        writer.name("poster_path")
        nullableStringAdapter.toJson(writer, value_.poster)
        writer.name("backdrop_path")
        nullableStringAdapter.toJson(writer, value_.backdrop)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value_.source)
        writer.name("number_of_seasons")
        nullableIntegerAdapter.toJson(writer, value_.numberOfSeasons)
        writer.name("release_date")
        nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("first_air_date")
        nullableStringAdapter.toJson(writer, value_.airDate)
        writer.name("overview")
        nullableStringAdapter.toJson(writer, value_.overview)
        writer.name("media_type")
        nullableStringAdapter.toJson(writer, value_.mType)
        writer.endObject()
    }

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("Favorite.Card").append(')')
    }
}
