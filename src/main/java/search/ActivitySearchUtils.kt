package search

import model.ActivityCollection

object ActivitySearchUtils {
    object ActivityLookup {
        /** Position of the activity with [id] in [collection], or -1. */
        @JvmStatic fun indexOf(collection: ActivityCollection?, id: String?): Int =
            collection?.activities?.indexOfFirst { it.id == id } ?: -1
    }
}
