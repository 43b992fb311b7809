/*
 * Wraps the DAO of the shared TimerDatabase instance for stored timers. Queries return LiveData
 * from the DAO. Insert, update, delete and deleteAll each start a new AsyncTask whose background
 * step makes one DAO call. Writes return before the database work runs and give no result back.
 * The list of all timers is read once in the constructor and reused.
 */
package de.fennovia.sportstimerforwearos.repositories;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import de.fennovia.sportstimerforwearos.databases.TimerDatabase;
import de.fennovia.sportstimerforwearos.interfaces.TimerDao;
import de.fennovia.sportstimerforwearos.models.Timer;

import java.util.List;

public class TimerRepository {
    private final TimerDao timerDao;
    private final LiveData<List<Timer>> allTimers;


    public TimerRepository(Application application) {
        TimerDatabase timerDatabase = TimerDatabase.getInstance(application);
        timerDao = timerDatabase.timerDao();
        allTimers = timerDao.getAllTimers();
    }

    public void insert(Timer timer) {
        new InsertTimerAsyncTask(timerDao).execute(timer);
    }

    /**
     * Queues one insert task per timer rather than a single batch; with AsyncTask's default serial
     * executor they run one after another in list order, and an empty list starts none.
     */
    public void insert(List<Timer> timerList) {
            for (Timer timer :
                timerList) {
                    new InsertTimerAsyncTask(timerDao).execute(timer);
            }
    }

    public void update(Timer timer) {
        new UpdateTimerAsyncTask(timerDao).execute(timer);
    }

    public void delete(Timer timer) {
        new DeleteTimerAsyncTask(timerDao).execute(timer);
    }

    /**
     * Needs no input, so the task is typed AsyncTask<Void, Void, Void> and execute is called with
     * no arguments.
     */
    public void deleteAll() { new DeleteAllTimerAsyncTask(timerDao).execute(); }

    public LiveData<List<Timer>> getAllTimers() {
        return allTimers;
    }

    public LiveData<Timer> getTimer(int uid) {
        return timerDao.getTimer(uid);
    }

    /**
     * Static, so each task holds only the DAO and no reference to the repository.
     */
    private static class InsertTimerAsyncTask extends AsyncTask<Timer, Void, Void> {
        private final TimerDao timerDao;

        private InsertTimerAsyncTask(TimerDao timerDao) {
            this.timerDao = timerDao;
        }

        @Override
        protected final Void doInBackground(Timer... timers) {
            // Uses only timers[0]; each execute call in this class passes one timer.
            timerDao.insert(timers[0]);
            return null;
        }
    }

    private static class UpdateTimerAsyncTask extends AsyncTask<Timer, Void, Void> {
        private final TimerDao timerDao;

        private UpdateTimerAsyncTask(TimerDao timerDao) {
            this.timerDao = timerDao;
        }

        @Override
        protected final Void doInBackground(Timer... timers) {
            timerDao.update(timers[0]);
            return null;
        }
    }

    private static class DeleteTimerAsyncTask extends AsyncTask<Timer, Void, Void> {
        private final TimerDao timerDao;

        private DeleteTimerAsyncTask(TimerDao timerDao) {
            this.timerDao = timerDao;
        }

        @Override
        protected final Void doInBackground(Timer... timers) {
            timerDao.delete(timers[0]);
            return null;
        }
    }

    private static class DeleteAllTimerAsyncTask extends AsyncTask<Void, Void, Void> {
        private final TimerDao timerDao;

        private DeleteAllTimerAsyncTask(TimerDao timerDao) {
            this.timerDao = timerDao;
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            timerDao.deleteAll();
            return null;
        }
    }
}
