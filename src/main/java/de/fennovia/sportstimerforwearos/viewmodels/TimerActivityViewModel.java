/*
 * Holds the state shown on a running-timer screen. The screen hands the ServiceConnection to a
 * bind call. Once TimerService connects, the binder and service are published as LiveData. The
 * screen then passes that service to startListening. A Handler loop every REFRESH_DELAY_MS copies
 * the service's chronometer bases, statuses, names and icon into LiveData fields, and
 * stopListening ends that loop. All values go out through postValue.
 */
package de.fennovia.sportstimerforwearos.viewmodels;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import de.fennovia.sportstimerforwearos.services.TimerService;

public class TimerActivityViewModel extends ViewModel {

    /**
     * Interval between polls. It sets both the delay before the first read and the gap between
     * later reads.
     */
    private static final long REFRESH_DELAY_MS = 100; // 0.1 seconds
    private final MutableLiveData<TimerService.TimerBinder> timerBinder = new MutableLiveData<>();
    private final MutableLiveData<TimerService> timerService = new MutableLiveData<>();
    private final MutableLiveData<Long> actualChronometerBase = new MutableLiveData<>();
    private final MutableLiveData<Long> currentChronometerBase = new MutableLiveData<>();
    private final MutableLiveData<Integer> sectionStatus = new MutableLiveData<>();
    private final MutableLiveData<Integer> timerStatus = new MutableLiveData<>();
    private final MutableLiveData<String> sectionName = new MutableLiveData<>();
    private final MutableLiveData<String> timerName = new MutableLiveData<>();
    private final MutableLiveData<String> timerIcon = new MutableLiveData<>();
    private final MutableLiveData<Float> batteryPercentage = new MutableLiveData<>();
    private Runnable runnable;
    /**
     * The no-argument constructor binds to the Looper of the constructing thread. The ViewModel
     * must be created on a thread with a Looper, normally the main thread, and the polling runs
     * there.
     */
    private final Handler handler = new Handler();


    /**
     * One shared connection object per ViewModel, so unbinding with it matches the earlier bind.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assumes the bound service returns a TimerService.TimerBinder. Any other IBinder
            // makes this cast throw ClassCastException.
            TimerService.TimerBinder binder = (TimerService.TimerBinder) service;
            timerBinder.postValue(binder);
            timerService.postValue(binder.getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the binder is cleared here; the timerService LiveData keeps its last value.
            timerBinder.postValue(null);
        }
    };

    public ServiceConnection getServiceConnection() {
        return serviceConnection;
    }

    public LiveData<TimerService> getTimerService() {
        return timerService;
    }

    public LiveData<Long> getActualChronometerBase() {
        return actualChronometerBase;
    }

    public LiveData<Long> getCurrentChronometerBase() {
        return currentChronometerBase;
    }

    public LiveData<Integer> getSectionStatus() {
        return sectionStatus;
    }

    public LiveData<Integer> getTimerStatus() {
        return timerStatus;
    }

    public LiveData<String> getSectionName() {
        return sectionName;
    }

    public LiveData<String> getTimerName() {
        return timerName;
    }

    public LiveData<String> getTimerIcon() {
        return timerIcon;
    }

    public LiveData<Float> getBatteryPercentage() {
        return batteryPercentage;
    }


    // Polls the service periodically and mirrors its state into the LiveData fields
    public void startListening(TimerService timerService) {

        // The runnable reschedules itself after each update, giving a loop that runs until its
        // callbacks are removed. Each call builds a new runnable and overwrites the field, and
        // stopListening cancels only the one stored last.
        runnable = new Runnable() {
            @Override
            public void run() {
                updateValues(timerService);
                handler.postDelayed(this, REFRESH_DELAY_MS);
            }
        };
        // First update is delayed rather than immediate, so values appear about 100 ms after
        // starting.
        handler.postDelayed(runnable, REFRESH_DELAY_MS);
    }

    /**
     * Safe to call before startListening: with no runnable stored, nothing is removed.
     */
    public void stopListening() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * A null service posts nothing, but the loop keeps rescheduling. postValue hands values to the
     * main thread, so a value read back with getValue can lag what was just posted.
     */
    private void updateValues(TimerService timerService) {
        if (timerService != null) {
            // Posts when the field has no value yet or the comparison with the service's value
            // reports a difference; the string fields below use equals instead.
            if (actualChronometerBase.getValue() == null || actualChronometerBase.getValue() != timerService.getActualChronometerBase()) {
                actualChronometerBase.postValue(timerService.getActualChronometerBase());
            }
            if (currentChronometerBase.getValue() == null || currentChronometerBase.getValue() != timerService.getCurrentChronometerBase()) {
                currentChronometerBase.postValue(timerService.getCurrentChronometerBase());
            }
            if (sectionStatus.getValue() == null || sectionStatus.getValue() != timerService.getSectionStatus()) {
                sectionStatus.postValue(timerService.getSectionStatus());
            }
            if (timerStatus.getValue() == null || timerStatus.getValue() != timerService.getTimerStatus()) {
                timerStatus.postValue(timerService.getTimerStatus());
            }
            if (timerName.getValue() == null || !timerName.getValue().equals(timerService.getTimerName())) {
                timerName.postValue(timerService.getTimerName());
            }
            if (sectionName.getValue() == null || !sectionName.getValue().equals(timerService.getActiveSectionName())) {
                sectionName.postValue(timerService.getActiveSectionName());
            }
            if (timerIcon.getValue() == null || !timerIcon.getValue().equals(timerService.getTimerIcon())) {
                timerIcon.postValue(timerService.getTimerIcon());
            }
        }
    }


}
