package creditmodel

import purchasemodel.PurchaseBundle

/** GET /purchases/{id}: the purchase and what it gives access to. */
class CreditInfo(val purchaseBundle: PurchaseBundle = PurchaseBundle(), val permissions: List<CreditPermission> = emptyList()) {
    fun detail() = purchaseBundle
    fun permissions() = permissions
}
