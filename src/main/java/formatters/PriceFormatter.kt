package formatters

import android.content.Context
import com.solnotor.mywellness.myflex.R
import com.solnotor.mywellness.v2.features.payments.ProductActivity
import java.text.NumberFormat
import java.util.Currency
import model.Purchase

object PriceFormatter {
    /** [amount] in [currency] (an ISO code) for the user's locale, e.g. "€12.50"; as written when either is not understood. */
    @JvmStatic fun formatPrice(amount: String, currency: String): String {
        val value = amount.toBigDecimalOrNull() ?: return "$amount $currency".trim()
        val format = NumberFormat.getCurrencyInstance()
        format.currency = runCatching { Currency.getInstance(currency) }.getOrNull() ?: return "$amount $currency".trim()
        return format.format(value)
    }

    @JvmStatic fun formatRange(amount: String?, currency: String?) = formatPrice(amount.orEmpty(), currency.orEmpty())

    /** The symbol of a currency code; other text as written. */
    @JvmStatic fun formatCurrency(context: Context, currency: String?) =
        runCatching { Currency.getInstance(currency).symbol }.getOrNull() ?: currency.orEmpty()

    /** The text for an error code the backend sends after "|" ("text|CODE"); null for codes it does not know. */
    @JvmStatic fun errorMessage(context: Context, code: String?) = when (code) {
        "UNPAID" -> context.getString(R.string.payments_error_unpaid)
        else -> null
    }

    @JvmStatic fun resolveMessage(context: Context, code: String?) = errorMessage(context, code)

    @JvmStatic fun formatAmount(amount: Float, currency: String) = formatPrice(amount.toBigDecimal().toPlainString(), currency)

    /** The next payment's amount, the figure the payment page is asked to take. */
    @JvmStatic fun paymentAmount(context: Context, purchase: Purchase) =
        formatAmount(purchase.nextPayment()?.amount()?.toFloat() ?: 0f, purchase.product()?.currency().orEmpty())

    /** "month", or "months" when [plural], for a period unit (Day, Week, Month, Year); other units as written. */
    @JvmStatic @JvmOverloads fun periodName(context: Context, unit: String?, plural: Boolean = false): String {
        val id = when (unit?.lowercase()) {
            "day" -> R.plurals.payments_period_day
            "week" -> R.plurals.payments_period_week
            "month" -> R.plurals.payments_period_month
            "year" -> R.plurals.payments_period_year
            else -> return unit.orEmpty().lowercase()
        }
        return context.resources.getQuantityString(id, if (plural) 2 else 1)
    }

    @JvmStatic fun showError(activity: ProductActivity, message: String) = activity.showError(message)
}
