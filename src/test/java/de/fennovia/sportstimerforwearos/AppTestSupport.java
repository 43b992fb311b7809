package de.fennovia.sportstimerforwearos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import androidx.room.RoomDatabase;

import de.fennovia.sportstimerforwearos.databases.BatteryStatDatabase;
import de.fennovia.sportstimerforwearos.databases.TimerDatabase;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Helpers for tests that run the app's own classes on Robolectric's main looper. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds; Room and AsyncTask work on real threads. */
    public static void awaitMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Room refuses database work on the main thread, which is the test's thread. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Stores a timer with the given sections through the DAO, as the app's repository does. */
    public static Timer storeTimer(String name, Section... sections) throws Exception {
        Timer timer = new Timer();
        timer.setName(name);
        timer.setDescription(name + " description");
        timer.setDrawableId(R.drawable.timer_soccer_white, RuntimeEnvironment.getApplication());
        timer.setSections(new ArrayList<>(Arrays.asList(sections)));
        offMain(() -> {
            TimerDatabase.getInstance(RuntimeEnvironment.getApplication()).timerDao().insert(timer);
            return null;
        });
        return timer;
    }

    /** The stored timers, kept current by Room while the main looper runs. */
    public static LiveData<List<Timer>> storedTimers() {
        LiveData<List<Timer>> timers = TimerDatabase.getInstance(RuntimeEnvironment.getApplication()).timerDao().getAllTimers();
        timers.observeForever(t -> {
        });
        return timers;
    }

    public static List<String> names(List<Timer> timers) {
        List<String> names = new ArrayList<>();
        if (timers != null) {
            timers.forEach(t -> names.add(t.getName()));
        }
        return names;
    }

    /** Drags a row of the list sideways across the whole width, as a finger does. */
    public static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getY() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10 + list.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the action of the Snackbar that the activity shows. */
    public static void clickSnackbarAction(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
    }

    /** Closes and deletes the databases, whose singletons and files outlive one test. */
    public static void resetDatabases() throws Exception {
        for (Class<?> database : new Class<?>[]{TimerDatabase.class, BatteryStatDatabase.class}) {
            Field instance = database.getDeclaredField("instance");
            instance.setAccessible(true);
            RoomDatabase open = (RoomDatabase) instance.get(null);
            if (open != null) {
                open.close();
                RuntimeEnvironment.getApplication().deleteDatabase(open.getOpenHelper().getDatabaseName());
            }
            instance.set(null, null);
        }
    }
}
