package de.fennovia.sportstimerforwearos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import androidx.room.RoomDatabase;

import de.fennovia.sportstimerforwearos.databases.BatteryStatDatabase;
import de.fennovia.sportstimerforwearos.databases.TimerDatabase;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.services.TimerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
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
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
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

    /**
     * Stands in for the system, which Robolectric leaves to the test: binding to TimerService
     * connects to this one instance, and {@link #deliverStartedServices} hands it each intent that
     * the app passed to startService.
     */
    public static ServiceController<TimerService> timerServiceSystem() {
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class).create();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), TimerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.get().onBind(null));
        return service;
    }

    /**
     * Runs the main looper task by task until the app starts TimerService, then runs each start
     * command at once, as the system would before later tasks.
     */
    public static void deliverStartedServices(ServiceController<TimerService> service) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null) {
            if (System.currentTimeMillis() > end) {
                fail("TimerService not started in 10 s");
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Robolectric leaves the window of a visible activity marked hidden to the app, so views that
     * run only while shown, such as a Chronometer, never tick; the window manager would mark it
     * shown.
     */
    public static void showWindow(Activity activity) {
        ((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the clock second by second, so the service and the chronometers tick. */
    public static void advanceSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Closes and deletes the databases, whose singletons outlive one test. */
    public static void resetDatabases() throws Exception {
        for (Class<?> database : new Class<?>[]{TimerDatabase.class, BatteryStatDatabase.class}) {
            Field instance = database.getDeclaredField("instance");
            instance.setAccessible(true);
            RoomDatabase open = (RoomDatabase) instance.get(null);
            if (open != null) {
                // Its file may lie in an earlier test's data folder: a leftover activity of that
                // test can have opened it.
                String path = open.getOpenHelper().getWritableDatabase().getPath();
                open.close();
                SQLiteDatabase.deleteDatabase(new File(path));
            }
            instance.set(null, null);
        }
    }
}
