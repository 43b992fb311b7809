/*
 * Robolectric tests of MainActivity's list of stored timers. Each test stores its timers with
 * storeTimer before building the activity, then watches the RecyclerView rows or the stored-timers
 * LiveData. tearDown resets the databases afterwards, so no timer reaches the next test. One test
 * starts a timer on RunTimerActivity and registers TimerService as running before the list opens,
 * and expects that row to be marked. The other two swipe rows away and check the deletion, the
 * snackbar undo and the empty list.
 */
package de.fennovia.sportstimerforwearos;

import static de.fennovia.sportstimerforwearos.AppTestSupport.awaitMain;
import static de.fennovia.sportstimerforwearos.AppTestSupport.names;
import static de.fennovia.sportstimerforwearos.AppTestSupport.storeTimer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.activities.MainActivity;
import de.fennovia.sportstimerforwearos.activities.RunTimerActivity;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.services.TimerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetListTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test, pass or fail, so the timers stored here are gone before the next
        // test stores its own.
        AppTestSupport.resetDatabases();
    }

    /**
     * Reads the colour of a row's card. The cast expects a ColorDrawable background, and any other
     * drawable fails the test with a ClassCastException.
     */
    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.cardView).getBackground()).getColor();
    }

    @Test
    public void runningTimerIsMarkedInTheList() throws Exception {
        storeTimer("Rowing", new Section("Race", 60000));
        storeTimer("Tennis", new Section("Set", 60000));
        ServiceController<TimerService> service = AppTestSupport.timerServiceSystem();
        // TIMER_ID 2 picks Tennis, the second stored timer, which is why the second row is the one
        // expected to turn green.
        ActivityController<RunTimerActivity> run = Robolectric.buildActivity(RunTimerActivity.class, new Intent().putExtra("TIMER_ID", 2)).setup();
        AppTestSupport.deliverStartedServices(service);
        AppTestSupport.advanceSeconds(1);
        run.get().findViewById(R.id.timer_button_start).performClick();
        AppTestSupport.advanceSeconds(1);
        // The screen is paused and stopped after the timer has run a second, so a fresh
        // MainActivity builds the list while the run screen is in the background.
        run.pause().stop();
        // The system's list of running services, which Robolectric leaves to the test.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), TimerService.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(List.of(running));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        int green = activity.getColor(R.color.green);
        // Waits for both rows and for the second one to turn green together, since rows bind only
        // after the stored timers load; the checks below depend on that.
        awaitMain(() -> list.getChildCount() == 2 && background(list.getChildAt(1)) == green);
        // The first row, Rowing, is not running and keeps the primary colour.
        assertEquals(activity.getColor(R.color.colorPrimary), background(list.getChildAt(0)));
        ImageButton start = list.getChildAt(1).findViewById(R.id.buttonStart);
        // The running timer's start button shows the external-link icon instead;
        // getCreatedFromResId tells which drawable resource the button was given.
        assertEquals(R.drawable.ic_external_link_white, shadowOf(start.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void swipeDeletesTimerAndUndoStoresItAgain() throws Exception {
        storeTimer("Rowing", new Section("Race", 60000));
        storeTimer("Tennis", new Section("Set", 60000));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() == 2);
        // The stored timers are taken before the swipe, so the deletion and the undo are both seen
        // through the same LiveData.
        LiveData<List<Timer>> stored = AppTestSupport.storedTimers();

        // Row 0 is Rowing, the first stored timer.
        AppTestSupport.swipe(list, list.getChildAt(0));

        awaitMain(() -> names(stored.getValue()).equals(Arrays.asList("Tennis")));
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The snackbar text uses the deleted timer's name.
        assertEquals("Rowing deleted", message.getText().toString());
        // The snackbar's action stores Rowing again, and the next wait expects it before Tennis as
        // at the start.
        AppTestSupport.clickSnackbarAction(activity);
        awaitMain(() -> names(stored.getValue()).equals(Arrays.asList("Rowing", "Tennis")));
        // The list must show both rows again, not only the stored data.
        awaitMain(() -> list.getChildCount() == 2);
    }

    @Test
    public void swipingTheOnlyTimerEmptiesTheList() throws Exception {
        storeTimer("Rowing", new Section("Race", 60000));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() == 1);

        AppTestSupport.swipe(list, list.getChildAt(0));

        // The adapter's item count is checked rather than the child views, so the wait ends on the
        // data the list holds.
        awaitMain(() -> list.getAdapter().getItemCount() == 0);
    }
}
