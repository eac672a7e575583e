package loaders

import android.content.Context
import com.solnotor.mywellness.sdk.android.challenges.model.PersonalRecord
import com.solnotor.mywellness.sdk.android.challenges.model.RecordKind
import java.io.IOException

/** The user's personal records of one kind; null when the backend can't be reached. */
class PersonalRecordsLoader(context: Context, private val kind: RecordKind) : BackendLoader<PersonalRecordsLoader.Result>(context) {

    class Result(@JvmField val records: List<PersonalRecord>)

    override fun loadInBackground() = try {
        Result(executor.get<List<PersonalRecord>>("/records?kind=" + kind.name))
    } catch (e: IOException) {
        null
    }
}
