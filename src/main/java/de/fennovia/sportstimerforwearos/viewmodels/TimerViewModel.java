/*
 * Exposes Timer records to the UI and forwards writes to TimerRepository. For insert, update and
 * delete, the caller decides per call whether WearableCommunicationManager also sends the timer to
 * the watch. deleteAll and the read methods act on the repository only. The full timer list is
 * fetched once in the constructor and shared.
 */
package de.fennovia.sportstimerforwearos.viewmodels;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import de.fennovia.sportstimerforwearos.managers.WearableCommunicationManager;
import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.repositories.TimerRepository;

import java.util.List;

/**
 * Wraps TimerRepository and can mirror each change to the paired watch.
 */
public class TimerViewModel extends AndroidViewModel {
    private TimerRepository repository;
    private LiveData<List<Timer>> allTimers;
    /**
     * Holds the Application rather than an Activity, so it stays valid as long as this ViewModel
     * and can be handed to the watch sender.
     */
    private Context context;

    public TimerViewModel(Application application) {
        super(application);
        context = application;
        repository = new TimerRepository(application);
        allTimers = repository.getAllTimers();
    }

    /**
     * The local write is issued first. The watch message carries the action name ("insert",
     * "update" or "delete") when doSyncWithWatch is true.
     */
    public void insert(Timer timer, boolean doSyncWithWatch) {
        repository.insert(timer);
        if (doSyncWithWatch) {
            WearableCommunicationManager.sendTimer(timer, context, "insert");
        }
    }
    /**
     * The whole list goes out in one send tagged "insert", not one message per timer.
     */
    public void insert(List<Timer> timers, boolean doSyncWithWatch) {
        repository.insert(timers);
        if (doSyncWithWatch) {
            WearableCommunicationManager.sendTimer(timers, context, "insert");
        }
    }
    public void update(Timer timer, boolean doSyncWithWatch) {
        repository.update(timer);
        if (doSyncWithWatch) {
            WearableCommunicationManager.sendTimer(timer, context, "update");
        }
    }
    public void delete(Timer timer, boolean doSyncWithWatch) {
        repository.delete(timer);
        if (doSyncWithWatch) {
            WearableCommunicationManager.sendTimer(timer, context, "delete");
        }
    }
    /**
     * Clears local timers only; unlike the other writes, nothing is sent to the watch.
     */
    public void deleteAll() {
        repository.deleteAll();
    }

    public LiveData<List<Timer>> getAllTimers() {
        return allTimers;
    }
    /**
     * Each call returns a fresh LiveData from the repository for that id.
     */
    public LiveData<Timer> getTimer(int id){
        return repository.getTimer(id);
    }

}
