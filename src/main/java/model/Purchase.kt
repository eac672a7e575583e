/*
 * Holds a purchase with nested details, credits, discount, next payment and payment method; nearly
 * every field is nullable. The accessor functions mirror fields, several under other names:
 * creditsLeft reads remainingCredits, renewalDate reads nextInvoiceDate, product returns details,
 * and Credits.amount returns creditCount.
 */
package model

/** A member's purchase (subscription or credit package) as the backend sends it; the function forms are the same fields. */
class Purchase(
    val id: String? = null, val name: String? = null, val title: String? = null, val description: String? = null,
    val status: String? = null, val startDate: String? = null, val endDate: String? = null,
    val nextInvoiceDate: String? = null, val totalCredits: String? = null, val remainingCredits: String? = null,
    val originalPrice: String? = null, val images: List<String> = emptyList(), val isTrial: Boolean? = null,
    val hidePrice: Boolean? = null, val cancellable: Boolean? = null, val autoRenew: Boolean? = null,
    val details: Details? = null, val discount: Discount? = null, val nextPayment: NextPayment? = null,
    val paymentMethod: PaymentMethod? = null
) {
    class Details(
        val credits: Credits? = null, val price: String? = null, val currency: String? = null,
        val period: String? = null, val recurrence: String? = null
    ) {
        fun credits() = credits
        fun price() = price
        fun currency() = currency
        fun recurrence() = recurrence
        /**
         * Named periodUnit but returns the period field.
         */
        fun periodUnit() = period
    }

    class Credits(val unitName: String? = null, val creditCount: Int? = null) {
        fun unitName() = unitName
        /**
         * The credit count, not a price.
         */
        fun amount() = creditCount
    }

    /**
     * Has no function forms, unlike the other nested classes.
     */
    class Discount(val currency: String? = null, val price: String? = null)

    /**
     * amount is a Double; PriceFormatter.paymentAmount narrows it to a Float and treats null as 0.
     */
    class NextPayment(val date: String? = null, val amount: Double? = null) {
        fun date() = date
        fun amount() = amount
    }

    class PaymentMethod(
        val cardType: String? = null, val lastDigits: String? = null, val expiryMonth: String? = null,
        val expiryYear: String? = null
    ) {
        fun cardType() = cardType
        fun lastDigits() = lastDigits
        fun expiryMonth() = expiryMonth
        fun expiryYear() = expiryYear
    }

    fun id() = id
    fun name() = name
    fun description() = description
    fun status() = status
    fun startDate() = startDate
    fun endDate() = endDate
    fun images() = images
    fun cancellable() = cancellable
    fun autoRenew() = autoRenew
    fun nextPayment() = nextPayment
    fun paymentMethod() = paymentMethod
    /**
     * title, totalCredits, originalPrice, isTrial, hidePrice and discount have no function form.
     */
    fun creditsLeft() = remainingCredits
    fun renewalDate() = nextInvoiceDate
    /**
     * The details, where PriceFormatter reads the currency of the next payment.
     */
    fun product() = details
}
