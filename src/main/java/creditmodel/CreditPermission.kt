/*
 * Holds a permission's name and description, both optional, as listed in a purchase's credit info.
 */
package creditmodel

data class CreditPermission(val name: String? = null, val description: String? = null)
