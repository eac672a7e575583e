/*
 * Wraps an optional purchase; purchase() returns the same value as the property.
 */
package purchasemodel

import model.Purchase

class PurchaseBundle(val purchase: Purchase? = null) {
    fun purchase() = purchase
}
