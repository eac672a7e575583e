/*
 * A null-aware emptiness check, exposed as a static method for Java callers.
 */
package helpers

object CollectionUtils {
    @JvmStatic fun isNotEmpty(collection: Collection<*>?) = !collection.isNullOrEmpty()
}
