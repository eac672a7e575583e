package billing

import java.io.Serializable

/** A product the member can buy ([type] "credit" or "subscription"), with the texts of its policies. */
data class BillingProduct(
    val id: String? = null, val type: String? = null, val name: String? = null, val isTrial: Boolean = false,
    val price: String? = null, val currency: String? = null, val description: String? = null,
    val salesConditions: String? = null, val cancellationPolicy: String? = null, val liabilityDisclaimer: String? = null
) : Serializable
