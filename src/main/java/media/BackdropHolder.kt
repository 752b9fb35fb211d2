package media

/** A title that may have a backdrop image. */
interface BackdropHolder {
    /**
     * Null or blank means no backdrop, and TmdbApi.artworkFor then returns null.
     */
    val backdropPath: String?
}
