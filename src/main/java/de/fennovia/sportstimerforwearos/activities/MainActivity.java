/*
 * Starts the app: on a fresh creation it raises a launch counter kept in the preferences file
 * shared with RunTimerActivity, then fills the screen with the preset list fragment and passes it
 * the new count.
 */
package de.fennovia.sportstimerforwearos.activities;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.fennovia.sportstimerforwearos.fragments.TimerPresetListFragment;

/**
 * The launcher: counts the app's launches and shows the preset list.
 */
public class MainActivity extends AppCompatActivity {
    private static final String SHARED_PREF_LAUNCH_COUNT = "LAUNCH_COUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only on a fresh start, so a recreated activity leaves the counter alone and the
        // fragment manager restores the fragment it already has.
        if (savedInstanceState == null) {
            SharedPreferences preferences = getSharedPreferences(RunTimerActivity.SHARED_PREF_FILE, MODE_PRIVATE);
            int launchCount = preferences.getInt(SHARED_PREF_LAUNCH_COUNT, 0) + 1;
            preferences.edit().putInt(SHARED_PREF_LAUNCH_COUNT, launchCount).apply();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, TimerPresetListFragment.newInstance(launchCount))
                    .commit();
        }
    }
}
