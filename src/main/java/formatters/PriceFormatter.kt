package formatters

import android.content.Context
import com.solnotor.mywellness.myflex.R
import java.text.NumberFormat
import java.util.Currency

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
}
