/*
 * FavoriteJsonAdapter reads and writes Favorite with Moshi. fromJson matches each key to an index,
 * decodes the value with a list adapter and clears that property's bit in a mask. It then builds
 * the object either directly or through the defaults constructor. toJson always writes all six
 * keys in a fixed order.
 */
package ru.norlanor.lampa.models.lampa

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FavoriteJsonAdapter(moshi: Moshi) : JsonAdapter<Favorite>() {
    /**
     * The order of these options fixes the indices that selectName returns, and the when branches
     * and mask bits depend on them: book is index 0 and bit 1, recomends is index 5 and bit 0x20.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("book", "history", "like", "wath", "card",
            "recomends")

    /**
     * One adapter instance is shared by all five string-list properties.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "book")

    private val listOfCardAdapter: JsonAdapter<List<Favorite.Card>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Favorite.Card::class.java),
            emptySet(), "card")

    // Cached defaults constructor, used when some properties are missing from the JSON
    @Volatile
    private var constructorRef: Constructor<Favorite>? = null

    override fun fromJson(reader: JsonReader): Favorite {
        var book: List<String>? = null
        var history: List<String>? = null
        var like: List<String>? = null
        var wath: List<String>? = null
        var card: List<Favorite.Card>? = null
        var recomends: List<String>? = null
        // A bit stays set for every property that was not read
        var mask = -1
        // mask starts as -1 with every bit set; each property that is read clears its own bit.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws instead of falling back to the empty-list
                    // default; a duplicate key simply overwrites the earlier value.
                    book = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("book",
                            "book", reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    history = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "history", "history", reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    like = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("like",
                            "like", reader)
                    mask = mask and 4.inv()
                }

                3 -> {
                    wath = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wath",
                            "wath", reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    card = listOfCardAdapter.fromJson(reader) ?: throw Util.unexpectedNull("card",
                            "card", reader)
                    mask = mask and 0x10.inv()
                }

                5 -> {
                    recomends = listOfStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("recomends", "recomends", reader)
                    mask = mask and 0x20.inv()
                }

                -1 -> {
                  // Unknown keys are consumed, name and value alike, so the reader stays aligned
                  // for the next key.
                  reader.skipName()
                  reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -64 is -1 with the low six bits cleared, which means every property was read, so each
        // variable is non-null and the casts hold.
        if (mask == -64) {
            return Favorite(
                    book as List<String>,
                    history as List<String>,
                    like as List<String>,
                    wath as List<String>,
                    card as List<Favorite.Card>,
                    recomends as List<String>
            )
        }
        // Otherwise the synthetic defaults constructor is looked up once by reflection and cached;
        // the mask tells it which parameters to replace with their declared defaults. For example,
        // JSON with only book gives mask -2, so the other five lists become empty.
        val localConstructor: Constructor<Favorite> = constructorRef
                ?: Favorite::class.java.getDeclaredConstructor(List::class.java, List::class.java,
                        List::class.java, List::class.java, List::class.java, List::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                        .also { constructorRef = it }
        return localConstructor.newInstance(book, history, like, wath, card, recomends, mask, null)
    }

    /**
     * Each list is written through the same adapter that reads it, so the output keys round-trip
     * through fromJson.
     */
    override fun toJson(writer: JsonWriter, value_: Favorite?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("book")
        listOfStringAdapter.toJson(writer, value_.book)
        writer.name("history")
        listOfStringAdapter.toJson(writer, value_.history)
        writer.name("like")
        listOfStringAdapter.toJson(writer, value_.like)
        writer.name("wath")
        listOfStringAdapter.toJson(writer, value_.wath)
        writer.name("card")
        listOfCardAdapter.toJson(writer, value_.card)
        writer.name("recomends")
        listOfStringAdapter.toJson(writer, value_.recomends)
        writer.endObject()
    }

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Favorite").append(')')
    }
}
