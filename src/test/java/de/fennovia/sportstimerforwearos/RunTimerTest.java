/*
 * Robolectric tests that run timers on RunTimerActivity and drive TimerService, its notification
 * actions and its battery records. Most tests store a timer and open the screen through run, which
 * passes the service start to the shared ServiceController and lets a second pass. They then click
 * the start, stop and skip buttons and advance the clock in whole seconds before reading the
 * chronometers, the section status or stored data. Other tests start the service directly with a
 * timer as JSON, send sticky battery broadcasts, or draw the screen to a bitmap. tearDown resets
 * the databases after each test.
 */
package de.fennovia.sportstimerforwearos;

import static de.fennovia.sportstimerforwearos.AppTestSupport.advanceSeconds;
import static de.fennovia.sportstimerforwearos.AppTestSupport.awaitMain;
import static de.fennovia.sportstimerforwearos.AppTestSupport.storeTimer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.activities.MainActivity;
import de.fennovia.sportstimerforwearos.activities.RunTimerActivity;
import de.fennovia.sportstimerforwearos.databases.BatteryStatDatabase;
import de.fennovia.sportstimerforwearos.managers.TimerManager;
import de.fennovia.sportstimerforwearos.models.BatteryStat;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RunTimerTest {
    /**
     * JUnit makes a new test object for each test, so each test gets its own TimerService
     * controller, which run, startService and press all use to reach the same service instance.
     */
    private final ServiceController<TimerService> service = AppTestSupport.timerServiceSystem();

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabases();
    }

    /**
     * Builds and sets up the screen, passes the service start it made to the shared controller,
     * shows its window and advances one second so the first ticks have run before the test clicks
     * anything. The controller is returned so tests can drive the activity's lifecycle.
     */
    private ActivityController<RunTimerActivity> run(Intent intent) throws InterruptedException {
        ActivityController<RunTimerActivity> controller = Robolectric.buildActivity(RunTimerActivity.class, intent).setup();
        AppTestSupport.deliverStartedServices(service);
        AppTestSupport.showWindow(controller.get());
        advanceSeconds(1);
        return controller;
    }

    private static String text(RunTimerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a section with no headstart where only the stoppable, auto-start and skip-overtime
     * flags are chosen; the other flags, including infinite as the last argument, stay false.
     */
    private static Section section(String name, long duration, boolean stoppable, boolean autoStart, boolean skipOvertime) {
        return new Section(name, duration, 0, stoppable, false, false, autoStart, skipOvertime, false, false);
    }

    @Test
    public void timerRunsThroughOvertimeAndItsSectionsUntilTheScreenCloses() throws Exception {
        // Race lasts 5 s and is stoppable, so it can be paused and runs into overtime. Rest lasts
        // 3 s, starts by itself and skips overtime.
        Section race = section("Race", 5000, true, false, false);
        race.setPlayFinishSound(true);
        storeTimer("Rowing", race, section("Rest", 3000, false, true, true));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.buttonStart).performClick();
        // The start button on the list row starts RunTimerActivity, and the intent it sent is
        // opened here as the real screen.
        RunTimerActivity activity = run(shadowOf(main).getNextStartedActivity()).get();
        View start = activity.findViewById(R.id.timer_button_start);
        assertEquals("Rowing", text(activity, R.id.timer_name));
        assertEquals("Race", text(activity, R.id.timer_section_name));
        assertTrue(activity.findViewById(R.id.timerIcon).isShown());

        // Start, then pause after 2 s. The frozen value reads 00:01 or 00:02 depending on where
        // the tick falls, and two more seconds must not change it.
        start.performClick();
        advanceSeconds(2);
        String paused = text(activity, R.id.timer_chronometer_actual);
        start.performClick();
        advanceSeconds(2);
        assertTrue(paused.matches("00:0[12]"));
        assertEquals(paused, text(activity, R.id.timer_chronometer_actual));
        // Resumed for 4 s, Race has run about 6 s of its 5. The chronometer therefore shows
        // overtime with a plus sign, in red, while the vibrator runs and the finish sound has
        // played once.
        start.performClick();
        advanceSeconds(4);
        assertTrue(text(activity, R.id.timer_chronometer_actual).startsWith("+00:0"));
        assertEquals(activity.getColor(R.color.red), ((Chronometer) activity.findViewById(R.id.timer_chronometer_actual)).getCurrentTextColor());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // A click in overtime moves to Rest, which starts by itself, so the status is running at
        // once and the vibration stops.
        start.performClick();
        advanceSeconds(1);
        assertEquals("Rest", text(activity, R.id.timer_section_name));
        assertEquals(TimerService.SECTION_STATUS_RUNNING, service.get().getSectionStatus());
        assertFalse(shadowOf(vibrator).isVibrating());
        // Four more seconds pass Rest's 3 s. With overtime skipped and no section after it, the
        // screen finishes.
        advanceSeconds(4);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopResetsAndSkipMovesToTheNextSection() throws Exception {
        // Race is stoppable and lasts 60 s; Rest lasts 30 s and does not start by itself.
        storeTimer("Rowing", section("Race", 60000, true, false, false), section("Rest", 30000, false, false, false));
        RunTimerActivity activity = run(new Intent().putExtra("TIMER_ID", 1)).get();
        activity.findViewById(R.id.timer_button_start).performClick();
        advanceSeconds(3);

        // Stop after 3 s of Race resets it to not started with empty progress while Race stays
        // current. Skip then goes to Rest, and the screen stays open because Rest remains.
        activity.findViewById(R.id.timer_button_stop).performClick();
        advanceSeconds(2);
        assertEquals(TimerService.SECTION_STATUS_NOT_STARTED, service.get().getSectionStatus());
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.timerProgress)).getProgress());
        activity.findViewById(R.id.timer_button_skip).performClick();
        advanceSeconds(1);
        assertEquals("Rest", text(activity, R.id.timer_section_name));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nonStoppablePauseKeepsTimeRunningAndInfiniteSectionNeverEnds() throws Exception {
        // Warm-up is stoppable, infinite and 1 s long; Race before it is not stoppable.
        Section endless = new Section("Warm-up", 1000, 0, true, false, false, false, false, false, true);
        storeTimer("Rowing", section("Race", 60000, false, false, false), endless);
        RunTimerActivity activity = run(new Intent().putExtra("TIMER_ID", 1)).get();
        View start = activity.findViewById(R.id.timer_button_start);
        start.performClick();
        advanceSeconds(2);
        // On the non-stoppable Race the second click does not freeze time: the current chronometer
        // is shown and the actual one keeps rising. Comparing the two mm:ss strings works since
        // both have the same width, e.g. 00:04 sorts after 00:02.
        start.performClick();
        String paused = text(activity, R.id.timer_chronometer_actual);
        advanceSeconds(2);
        assertTrue(activity.findViewById(R.id.timer_chronometer_current).isShown());
        assertTrue(text(activity, R.id.timer_chronometer_actual).compareTo(paused) > 0);

        // Skipped to Warm-up and run for 3 s, three times its 1 s duration, the section is still
        // running, and the progress bar is hidden.
        activity.findViewById(R.id.timer_button_skip).performClick();
        advanceSeconds(1);
        start.performClick();
        advanceSeconds(3);
        assertEquals("Warm-up", text(activity, R.id.timer_section_name));
        assertEquals(TimerService.SECTION_STATUS_RUNNING, service.get().getSectionStatus());
        assertFalse(activity.findViewById(R.id.timerProgress).isShown());
    }

    @Test
    public void timerWithoutSectionsClosesWithAMessage() throws Exception {
        // A timer stored with no sections makes the screen finish and show the no-sections
        // message.
        storeTimer("Empty");
        RunTimerActivity activity = Robolectric.buildActivity(RunTimerActivity.class, new Intent().putExtra("TIMER_ID", 1)).setup().get();
        awaitMain(activity::isFinishing);
        assertEquals(activity.getString(R.string.timer_error_no_sections), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenWithoutIdRunsTheLastTimer() throws Exception {
        // With no id and no timer stored yet, create alone already finishes the screen.
        assertTrue(Robolectric.buildActivity(RunTimerActivity.class, new Intent()).create().get().isFinishing());
        storeTimer("Rowing", section("Race", 60000, true, false, false));
        storeTimer("Tennis", section("Set", 60000, true, false, false));
        // Tennis is run and its screen fully destroyed. It is both the last stored and the last
        // run timer, and a screen opened with no id shows it.
        run(new Intent().putExtra("TIMER_ID", 2)).pause().stop().destroy();

        RunTimerActivity again = run(new Intent()).get();
        assertEquals("Tennis", text(again, R.id.timer_name));
    }

    @Test
    public void notificationActionsDriveTheServiceAfterLeavingTheScreen() throws Exception {
        storeTimer("Rowing", section("Race", 60000, true, false, false));
        ActivityController<RunTimerActivity> screen = run(new Intent().putExtra("TIMER_ID", 1));
        screen.get().findViewById(R.id.timer_button_start).performClick();
        // Once the screen is paused, the foreground notification is what the rest of the test
        // drives.
        screen.pause();

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Rowing", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(RunTimerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // A running section offers Pause, Stop and Cancel, in that order.
        assertEquals(List.of("Pause", "Stop", "Cancel"), titles(notification));

        // Each press delivers the action's saved intent to the same service. The notification is
        // then posted again with new text and actions, so it is read again each time.
        press(notification, "Pause");
        assertEquals(TimerService.SECTION_STATUS_PAUSED, service.get().getSectionStatus());
        notification = latestNotification();
        assertEquals("Paused", notification.extras.getString(Notification.EXTRA_TEXT));
        press(notification, "Resume");
        assertEquals(TimerService.SECTION_STATUS_RUNNING, service.get().getSectionStatus());
        press(latestNotification(), "Stop");
        assertEquals(TimerService.SECTION_STATUS_NOT_STARTED, service.get().getSectionStatus());
        notification = latestNotification();
        assertEquals("Ready to start", notification.extras.getString(Notification.EXTRA_TEXT));
        press(notification, "Start");
        assertEquals(TimerService.SECTION_STATUS_RUNNING, service.get().getSectionStatus());
        // Cancel makes the service stop itself.
        press(latestNotification(), "Cancel");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Tapped after the process was killed: a new service, with no timer, gets the action.
        Intent start = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        // The first action of the "Ready to start" notification goes to a service built fresh with
        // no timer, which stops itself rather than acting.
        ServiceController<TimerService> restarted = Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
    }

    /**
     * Starts the shared service directly with the timer as JSON under TIMER_EXTRA, without the
     * screen.
     */
    private void startService(Timer timer) {
        service.withIntent(new Intent().putExtra(TimerService.TIMER_EXTRA, TimerManager.timerToJSON(timer))).startCommand(0, 1);
    }

    @Test
    public void timerWithoutSectionListStopsTheService() {
        // A Timer made with no section list makes the service stop itself.
        startService(new Timer());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void secondTimerLeavesNoTicksOfTheFirstAfterTheServiceEnds() throws Exception {
        // The same service is started twice, with timers 1 and 2, before it is destroyed.
        for (int id = 1; id <= 2; id++) {
            // Stored with this id by Room; the returned object keeps its own 0.
            Timer timer = storeTimer("Rowing", section("Race", 60000, true, false, false));
            timer.setId(id);
            startService(timer);
        }
        service.destroy();
        // Robolectric reports Duration.ZERO when nothing is queued on the main looper, so no tick
        // scheduled for either timer may outlive the service.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void countDownSectionShowsTheTimeLeftOnScreenAndInTheNotification() throws Exception {
        // Here the sixth argument makes Race count down from 60 s.
        storeTimer("Rowing", new Section("Race", 60000, 0, true, false, true, false, false, false, false));
        ActivityController<RunTimerActivity> screen = run(new Intent().putExtra("TIMER_ID", 1));
        screen.get().findViewById(R.id.timer_button_start).performClick();
        advanceSeconds(10);
        // After 10 s the screen shows the time left, 00:50, or 00:49 at a tick boundary.
        assertTrue(text(screen.get(), R.id.timer_chronometer_actual).matches("00:(49|50)"));

        screen.pause();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN));
        // The notification's when is the moment the countdown ends, so subtracting the current
        // time leaves the 48 to 50 s still to go.
        long left = notification.when - System.currentTimeMillis();
        assertTrue(left > 48000 && left <= 50000);
    }

    /**
     * Sent sticky so a receiver registered later still gets the last level; with scale 100 the
     * level is a percentage.
     */
    private static void setBattery(int level) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void batteryDropsWhileRunningAreStoredAfterTheFirst() throws Exception {
        storeTimer("Rowing", section("Race", 600000, true, false, false));
        // 80 % is set before the timer starts, so the drops seen while running are 80 to 79 and 79
        // to 78.
        setBattery(80);
        RunTimerActivity activity = run(new Intent().putExtra("TIMER_ID", 1)).get();
        activity.findViewById(R.id.timer_button_start).performClick();
        LiveData<List<BatteryStat>> stats = BatteryStatDatabase.getInstance(RuntimeEnvironment.getApplication()).batteryStatDao().getAllBatteryStats();
        // An observer keeps Room's LiveData active, since its query only runs while observed.
        stats.observeForever(s -> {
        });
        advanceSeconds(2);
        setBattery(79);
        advanceSeconds(2);
        setBattery(78);
        advanceSeconds(2);

        // Only one stat is stored, 79 to 78; the first drop while running, from 80, is not
        // recorded.
        awaitMain(() -> stats.getValue() != null && stats.getValue().size() == 1);
        assertEquals(79, stats.getValue().get(0).getPercent_from());
        assertEquals(78, stats.getValue().get(0).getPercent_to());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lowPredictedBatteryBlinksTheBackground() throws Exception {
        // A 30-minute section starts at 35 % battery.
        storeTimer("Rowing", section("Race", 1800000, true, false, false));
        setBattery(35);
        RunTimerActivity activity = run(new Intent().putExtra("TIMER_ID", 1)).get();
        activity.findViewById(R.id.timer_button_start).performClick();
        advanceSeconds(2);
        // This stat, 1 % lost per 60000 ms, is the one the prediction below waits for.
        BatteryStat stat = new BatteryStat();
        stat.setPercent_from(50);
        stat.setPercent_to(49);
        stat.setDuration(60000);
        // Inserted away from the main thread through offMain, since Room refuses queries on the
        // main thread by default.
        AppTestSupport.offMain(() -> {
            BatteryStatDatabase.getInstance(RuntimeEnvironment.getApplication()).batteryStatDao().insert(stat);
            return null;
        });
        ProgressBar predicted = activity.findViewById(R.id.batteryProgressPredicted);
        // The predicted bar reaching 6 shows the inserted stat has been used.
        awaitMain(() -> predicted.getProgress() == 6);
        Set<Integer> colours = new HashSet<>();
        // A point near the lower left corner of the drawn screen is sampled once per second for
        // two seconds. The native graphics mode gives real pixels, and seeing both black and red
        // means the background alternates.
        for (int second = 0; second < 2; second++) {
            advanceSeconds(1);
            Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
            activity.getWindow().getDecorView().draw(new Canvas(screen));
            colours.add(screen.getPixel(5, 460));
        }
        assertEquals(Set.of(activity.getColor(R.color.black), activity.getColor(R.color.red)), colours);
    }

    /**
     * Collects the action titles in order, for assertions and for the failure message in press.
     */
    private static List<String> titles(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(action.title.toString());
        }
        return titles;
    }

    private static Notification latestNotification() {
        // Reads notification id 1, the id under which these tests expect the service's
        // notification.
        android.app.NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        return shadowOf(manager).getNotification(1);
    }

    /** Taps a notification action: the system starts the service with the action's intent. */
    private void press(Notification notification, String title) {
        for (Notification.Action action : notification.actions) {
            if (action.title.toString().equals(title)) {
                service.withIntent(shadowOf(action.actionIntent).getSavedIntent()).startCommand(0, 2);
                return;
            }
        }
        // If no action has that title, the test fails with a message listing the titles that were
        // there.
        throw new AssertionError("no action " + title + " in " + titles(notification));
    }
}
