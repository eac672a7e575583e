package listitems

import model.Purchase

/** A row of the credit list; [type] picks its view. */
abstract class CreditListItem(val type: String)

class CreditHeaderItem(val title: String) : CreditListItem("header")

class CreditPurchaseItem(val purchase: Purchase) : CreditListItem("purchase")

/** Stands where the active packages would be when there are none: it offers to add one. */
class CreditEmptyItem : CreditListItem("empty")
