package media

/** A poster image; kind tells which source gave it. */
class TMDBPoster(path: String, val kind: Int) : Artwork(path)
