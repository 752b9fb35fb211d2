package sort

import model.PlayerItem
import ru.norlanor.lampa.models.tmdb.TmdbItem

/** Orders by kind: 8 search hits by popularity, highest first; 9 players by name. */
class SortComparator(private val kind: Int) : Comparator<Any> {
    /**
     * Any kind other than 8 casts both items to PlayerItem. Names compare case-sensitively.
     */
    override fun compare(a: Any, b: Any): Int = when (kind) {
        // The arguments are swapped so the highest popularity comes first, which also puts null
        // popularity last.
        8 -> compareValues((b as TmdbItem).popularity, (a as TmdbItem).popularity)
        else -> compareValues((a as PlayerItem).name, (b as PlayerItem).name)
    }
}
