package media

/** Kind of a search hit, with the name the API gives it in "media_type". */
enum class MediaType(val serializedName: String) {
    /**
     * Each name must match the API's "media_type" text exactly, in lowercase.
     */
    MOVIE("movie"),
    TV("tv"),
    PERSON("person"),
}
