package heartrate

import android.content.Context
import com.solnotor.sdk.btleheartrate.BleHeartRatePathPoint
import datasync.BaseHeartRateDataSync
import loaders.SyncedDataLoader

/** Loads the stored heart-rate samples and zones of session [idCr] on [partitionDate]. */
class HrLoader(context: Context, private val idCr: Int, private val partitionDate: Int) :
    SyncedDataLoader<HrLoader.HrData>(context, BaseHeartRateDataSync.ACTION_HR_SYNCED) {

    /** As the backend sends it ({points, zones}); [synced] once stored, [syncing] while being fetched. */
    class HrData(val points: List<BleHeartRatePathPoint>? = null, val zones: List<Zone>? = null) {
        var synced = false
        var syncing = false
    }

    /** A heart-rate zone: bounds in bpm, [duration] spent in it in seconds, [color] as "#rrggbb". */
    class Zone(val name: String = "", val color: String = "#9E9E9E", val lowerBound: Int = 0, val upperBound: Int = 0, val duration: Long = 0)

    override fun loadInBackground(): HrData {
        val stored = BaseHeartRateDataSync.getHeartRate(context, idCr, partitionDate)
        return (stored ?: HrData()).also {
            it.synced = stored != null
            it.syncing = BaseHeartRateDataSync.isSyncing(idCr, partitionDate)
        }
    }
}
