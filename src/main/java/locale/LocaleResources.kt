package locale

/**
 * Search text made even: both ends trimmed and inner runs of white space collapsed to one space;
 * with removeSpaces the spaces are dropped altogether.
 */
object LocaleResources {
    @JvmStatic
    fun normalize(text: String, removeSpaces: Boolean = false): String {
        val collapsed = text.trim().replace(Regex("\\s+"), " ")
        return if (removeSpaces) collapsed.replace(" ", "") else collapsed
    }
}
