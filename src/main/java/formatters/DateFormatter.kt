package formatters

import android.content.Context
import android.net.Uri
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    /** Medium date in the user's locale, e.g. "Jan 5, 2024". */
    @JvmStatic fun format(date: Date, context: Context): String = android.text.format.DateFormat.getMediumDateFormat(context).format(date)

    @JvmStatic fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    @JvmStatic fun formatDate(context: Context, date: Date?) = date?.let { format(it, context) } ?: ""

    @JvmStatic fun formatTime(time: Long): String = DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(time))

    @JvmStatic fun fromTimestamp(seconds: Int) = Date(seconds * 1000L)

    /** The address the payment page returns to after a successful payment-method change. */
    @JvmStatic fun successParameter(context: Context, id: String, amount: Any?) = returnUrl(context, "success", id, amount)

    /** The address the payment page returns to after a failed payment-method change. */
    @JvmStatic fun errorParameter(context: Context, id: String, amount: Any?) = returnUrl(context, "error", id, amount)

    private fun returnUrl(context: Context, result: String, id: String, amount: Any?) =
        Uri.Builder().scheme(context.packageName).authority("payments").appendPath(id).appendPath(result)
            .appendQueryParameter("amount", amount?.toString().orEmpty())
            .appendQueryParameter("date", format(Date(), "yyyyMMddHHmmss")).build().toString()
}
