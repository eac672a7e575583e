package logbook

import java.util.Date

/** A logbook entry pointing at one workout session: its idCr and day. */
class LogbookItem {
    var idCr = 0
    var date = Date()

    fun withIdCr(idCr: Int) = apply { this.idCr = idCr }
    fun withDate(date: Date) = apply { this.date = date }
}
