package media

/** An image of a title, by its path on the API's image server. */
open class Artwork(val path: String)
