package heartrate

import android.content.Context
import com.solnotor.mywellness.v2.data.user.local.UserStorage
import java.util.Calendar

object HrUtils {
    /** 220 minus the user's age from the stored profile's birth date; 190 (age 30) when it is unknown. */
    @JvmStatic fun getMaxHeartRate(context: Context): Int {
        val birth = Calendar.getInstance().apply { time = UserStorage(context).get()?.birthDate ?: return 190 }
        val now = Calendar.getInstance()
        val age = now[Calendar.YEAR] - birth[Calendar.YEAR] - if (now[Calendar.DAY_OF_YEAR] < birth[Calendar.DAY_OF_YEAR]) 1 else 0
        return 220 - age
    }
}
