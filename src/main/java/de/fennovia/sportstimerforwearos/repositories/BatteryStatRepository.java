/*
 * Gives callers one access point to stored battery statistics through the DAO of the shared
 * BatteryStatDatabase instance. Reads return LiveData straight from the DAO, while each write
 * builds a new AsyncTask that runs one DAO call in the background, so insert, update and delete
 * return at once and report neither completion nor errors. The full list is fetched once in the
 * constructor, and the same LiveData object is handed out on every later call.
 */
package de.fennovia.sportstimerforwearos.repositories;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import de.fennovia.sportstimerforwearos.databases.BatteryStatDatabase;
import de.fennovia.sportstimerforwearos.interfaces.BatteryStatDao;
import de.fennovia.sportstimerforwearos.models.BatteryStat;

import java.util.List;

public class BatteryStatRepository {
    private final BatteryStatDao batteryStatDao;
    private final LiveData<List<BatteryStat>> allBatteryStats;

    public BatteryStatRepository(Application application) {
        BatteryStatDatabase batteryStatDatabase = BatteryStatDatabase.getInstance(application);
        batteryStatDao = batteryStatDatabase.batteryStatDao();
        allBatteryStats = batteryStatDao.getAllBatteryStats();
    }

    public void insert(BatteryStat batteryStat) {
        new InsertBatteryStatAsyncTask(batteryStatDao).execute(batteryStat);
    }

    /**
     * Starts one task per element, so the list is written as separate inserts; an empty list does
     * nothing, and a null list throws NullPointerException at the loop.
     */
    public void insert(List<BatteryStat> batteryStatsList) {
        for (BatteryStat batteryStat :
                batteryStatsList) {
            new InsertBatteryStatAsyncTask(batteryStatDao).execute(batteryStat);
        }
    }

    public void update(BatteryStat batteryStat) {
        new UpdateBatteryStatAsyncTask(batteryStatDao).execute(batteryStat);
    }

    public void delete(BatteryStat batteryStat) {
        new DeleteBatteryStatAsyncTask(batteryStatDao).execute(batteryStat);
    }

    public LiveData<List<BatteryStat>> getAllBatteryStats() {
        return allBatteryStats;
    }

    /**
     * Unlike the full list, each call asks the DAO for a fresh LiveData for the given uid.
     */
    public LiveData<BatteryStat> getBatteryStat(int uid) {
        return batteryStatDao.getBatteryStat(uid);
    }

    public LiveData<Long> getAverageDuration() {
        return batteryStatDao.getAverageDuration();
    }

    /**
     * Static, so the task keeps no reference to the repository, only to the DAO it was given.
     */
    private static class InsertBatteryStatAsyncTask extends AsyncTask<BatteryStat, Void, Void> {
        private final BatteryStatDao batteryStatDao;

        private InsertBatteryStatAsyncTask(BatteryStatDao batteryStatDao) {
            this.batteryStatDao = batteryStatDao;
        }

        @Override
        protected final Void doInBackground(BatteryStat... batteryStats) {
            // Only the first argument is used; every execute call in this class passes exactly
            // one.
            batteryStatDao.insert(batteryStats[0]);
            return null;
        }
    }

    private static class UpdateBatteryStatAsyncTask extends AsyncTask<BatteryStat, Void, Void> {
        private final BatteryStatDao batteryStatDao;

        private UpdateBatteryStatAsyncTask(BatteryStatDao batteryStatDao) {
            this.batteryStatDao = batteryStatDao;
        }

        @Override
        protected final Void doInBackground(BatteryStat... batteryStats) {
            batteryStatDao.update(batteryStats[0]);
            return null;
        }
    }

    private static class DeleteBatteryStatAsyncTask extends AsyncTask<BatteryStat, Void, Void> {
        private final BatteryStatDao batteryStatDao;

        private DeleteBatteryStatAsyncTask(BatteryStatDao batteryStatDao) {
            this.batteryStatDao = batteryStatDao;
        }

        @Override
        protected final Void doInBackground(BatteryStat... batteryStats) {
            batteryStatDao.delete(batteryStats[0]);
            return null;
        }
    }
}
