package billing

import helpers.DateParser
import java.util.Date
import model.Purchase

object PurchaseUtils {
    /** Expired by status, or by an end date already past. */
    @JvmStatic fun isExpired(purchase: Purchase) = purchase.status == "Expired" ||
        purchase.endDate?.let(DateParser::parse)?.before(Date()) == true
}
