/*
 * Gives the UI access to battery statistics by passing every write and query straight to a
 * BatteryStatRepository built from the application. The full list is fetched once in the
 * constructor and shared, while per-id and average-duration queries return a new LiveData from the
 * repository on each call.
 */
package de.fennovia.sportstimerforwearos.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import de.fennovia.sportstimerforwearos.models.BatteryStat;
import de.fennovia.sportstimerforwearos.repositories.BatteryStatRepository;

import java.util.List;

public class BatteryStatViewModel extends AndroidViewModel {
    private BatteryStatRepository repository;
    private LiveData<List<BatteryStat>> allBatteryStats;

    public BatteryStatViewModel(Application application) {
        super(application);
        repository = new BatteryStatRepository(application);
        // Fetched once, so every caller of getAllBatteryStats observes the same LiveData instance
        // for the lifetime of this ViewModel.
        allBatteryStats = repository.getAllBatteryStats();
    }

    public void insert(BatteryStat batteryStat) {
        repository.insert(batteryStat);
    }
    public void insert(List<BatteryStat> batteryStats) {
        repository.insert(batteryStats);
    }
    public void update(BatteryStat batteryStat) {
        repository.update(batteryStat);
    }
    public void delete(BatteryStat batteryStat) {
        repository.delete(batteryStat);
    }

    public LiveData<List<BatteryStat>> getAllBatteryStats() {
        return allBatteryStats;
    }

    /**
     * Not cached: each call asks the repository again, so observers of repeated calls get separate
     * LiveData objects.
     */
    public LiveData<BatteryStat> getBatteryStat(int id) {
        return repository.getBatteryStat(id);
    }


    public LiveData<Long> getAverageDuration() {
        return repository.getAverageDuration();
    }

}
