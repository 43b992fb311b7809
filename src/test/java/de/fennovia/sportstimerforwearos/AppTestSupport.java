package de.fennovia.sportstimerforwearos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.room.RoomDatabase;

import de.fennovia.sportstimerforwearos.databases.BatteryStatDatabase;
import de.fennovia.sportstimerforwearos.databases.TimerDatabase;

import java.lang.reflect.Field;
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

    /** Closes the database singletons, which outlive the Application of one test. */
    public static void resetDatabases() throws Exception {
        for (Class<?> database : new Class<?>[]{TimerDatabase.class, BatteryStatDatabase.class}) {
            Field instance = database.getDeclaredField("instance");
            instance.setAccessible(true);
            RoomDatabase open = (RoomDatabase) instance.get(null);
            if (open != null) {
                open.close();
            }
            instance.set(null, null);
        }
    }
}
