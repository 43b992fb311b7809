/*
 * Robolectric tests of how the phone app exchanges timers with the watch through the Wearable data
 * layer. Before each test, Wearable.getDataClient is mocked statically to return a DataClient that
 * records every put request in sent. After each test that static mock is closed and the databases
 * are reset. Outgoing traffic is checked through the paths and DataMaps in sent; incoming changes
 * are fed straight to DataService.onDataChanged as mocked event buffers. Timeouts are reached by
 * advancing the paused main looper's clock rather than by waiting in real time.
 */
package de.fennovia.sportstimerforwearos;

import static de.fennovia.sportstimerforwearos.AppTestSupport.awaitMain;
import static de.fennovia.sportstimerforwearos.AppTestSupport.names;
import static de.fennovia.sportstimerforwearos.AppTestSupport.storeTimer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import de.fennovia.sportstimerforwearos.activities.MainActivity;
import de.fennovia.sportstimerforwearos.activities.RunTimerActivity;
import de.fennovia.sportstimerforwearos.activities.TimerActivity;
import de.fennovia.sportstimerforwearos.managers.TimerManager;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.services.DataService;
import de.fennovia.sportstimerforwearos.viewmodels.TimerViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Google's data layer, which needs Play services and a watch, is stood in for by Mockito. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    /**
     * Every PutDataRequest handed to the mocked client, in call order; tests index into it by that
     * order and clear it to drop requests sent during launch.
     */
    private final List<PutDataRequest> sent = new ArrayList<>();
    /**
     * A static mock stays registered on the thread until closed, so tearDown must close it or the
     * next test's mockStatic on Wearable fails.
     */
    private MockedStatic<Wearable> wearable;

    @Before
    public void standInForTheDataLayer() {
        DataClient client = mock(DataClient.class);
        // Records the request and answers with an already completed task, so code listening for
        // the put's result sees success at once.
        when(client.putDataItem(any())).thenAnswer(call -> {
            sent.add(call.getArgument(0));
            return Tasks.forResult(mock(DataItem.class));
        });
        wearable = mockStatic(Wearable.class);
        // any(Context.class) matches whichever context the app passes in.
        wearable.when(() -> Wearable.getDataClient(any(Context.class))).thenReturn(client);
    }

    @After
    public void tearDown() throws Exception {
        wearable.close();
        AppTestSupport.resetDatabases();
    }

    private List<String> sentPaths() {
        List<String> paths = new ArrayList<>();
        // getPath keeps only the path part of each request's URI, without scheme or host, so
        // assertions compare plain paths such as "/phone-update".
        sent.forEach(request -> paths.add(request.getUri().getPath()));
        return paths;
    }

    private DataMap sentData(int index) {
        // Turns the raw bytes of the request at that position back into a DataMap so its keys,
        // such as "action" and "timer", can be read.
        return DataMap.fromByteArray(sent.get(index).getData());
    }

    private static void waitSeconds(int seconds) {
        // idleFor moves the looper's clock forward and runs every task that falls due on the way,
        // so delayed timeouts fire inside the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Launches the app and waits for the list's first request to the watch. */
    private static SwipeRefreshLayout launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout spinner = activity.findViewById(R.id.swipeRefreshLayout);
        awaitMain(spinner::isRefreshing);
        return spinner;
    }

    @Test
    public void firstLaunchWithoutAnswerStoresTheDefaultTimers() {
        SwipeRefreshLayout spinner = launch();
        Activity activity = (Activity) spinner.getContext();
        // Launch sends exactly one request, on "/phone-update", and nothing else.
        assertEquals(List.of("/phone-update"), sentPaths());

        // Fifteen seconds with no answer lets the request time out, which must stop the spinner
        // and show the connection error toast.
        waitSeconds(15);
        assertFalse(spinner.isRefreshing());
        assertEquals(activity.getString(R.string.wear_connection_error), ShadowToast.getTextOfLatestToast());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // With no answer, the list must end up with four rows, and the stored timer names must
        // equal the default timers' names.
        awaitMain(() -> list.getChildCount() == 4);
        LiveData<List<Timer>> stored = AppTestSupport.storedTimers();
        awaitMain(() -> names(stored.getValue()).equals(names(TimerManager.getDefaultTimers(activity))));
    }

    @Test
    public void noDefaultTimersOnALaterLaunchOrOverStoredTimers() throws Exception {
        // Creating and destroying one MainActivity before the real launch makes that launch a
        // later one, so the store must stay empty.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        launch();
        waitSeconds(15);
        LiveData<List<Timer>> stored = AppTestSupport.storedTimers();
        awaitMain(() -> stored.getValue() != null);
        // The extra second gives any late insert time to land before the empty list is asserted.
        waitSeconds(1);
        assertEquals(List.of(), names(stored.getValue()));

        AppTestSupport.resetDatabases();
        // Wiping the databases and the preferences file of RunTimerActivity resets the launch
        // state, so the next launch would count as a first one again; the stored Rowing timer
        // alone must then keep the defaults out.
        RuntimeEnvironment.getApplication().getSharedPreferences(RunTimerActivity.SHARED_PREF_FILE, Context.MODE_PRIVATE).edit().clear().commit();
        storeTimer("Rowing", new Section("Race", 60000));
        launch();
        waitSeconds(15);
        LiveData<List<Timer>> kept = AppTestSupport.storedTimers();
        awaitMain(() -> kept.getValue() != null);
        waitSeconds(1);
        assertEquals(List.of("Rowing"), names(kept.getValue()));
    }

    @Test
    public void pullingTheListDownAsksTheWatchAgain() throws Exception {
        SwipeRefreshLayout spinner = launch();
        Activity activity = (Activity) spinner.getContext();
        waitSeconds(15);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() == 4);
        // Clears earlier toasts so the toast check at the end sees only the one caused by the
        // pull.
        ShadowToast.reset();

        long t = SystemClock.uptimeMillis();
        // A pull gesture: down at y 20, moves in steps of 40 pixels down to 400 with timestamps
        // rising alongside, then up at 400, far enough for the layout to start a refresh.
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            spinner.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 160, 400, 0));
        waitSeconds(1);
        // The spinner learns that its animation ended from a drawn frame, which Robolectric never
        // draws, so the test ends it as that frame would.
        Field animationEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        // The listener field is private, so reflection must open it before it can be read.
        animationEnd.setAccessible(true);
        ((Animation.AnimationListener) animationEnd.get(spinner)).onAnimationEnd(null);

        assertTrue(spinner.isRefreshing());
        // The pull must send a second "/phone-update" after the one from launch.
        assertEquals(List.of("/phone-update", "/phone-update"), sentPaths());
        // This second request also gets no answer, so it times out the same way as the first.
        waitSeconds(15);
        assertFalse(spinner.isRefreshing());
        assertEquals(activity.getString(R.string.wear_connection_error), ShadowToast.getTextOfLatestToast());
    }

    /** A data item that the watch changed, as the data layer hands it to DataService. */
    private static DataEventBuffer changedOnWatch(String path, String key, String json, String action) {
        DataMap data = new DataMap();
        data.putString(key, json);
        data.putString("action", action);
        DataItem item = mock(DataItem.class);
        // The URI path, for example "/wear-timer", is what selects how the service handles the
        // item.
        when(item.getUri()).thenReturn(Uri.parse("wear://watch" + path));
        when(item.getData()).thenReturn(data.toByteArray());
        // freeze returns the same mock, so code that freezes the item still reads the stubbed URI
        // and data.
        when(item.freeze()).thenReturn(item);
        DataEvent event = mock(DataEvent.class);
        when(event.getType()).thenReturn(DataEvent.TYPE_CHANGED);
        when(event.getDataItem()).thenReturn(item);
        DataEventBuffer events = mock(DataEventBuffer.class);
        // The iterator is created once and returned on every call, so the buffer can only be
        // walked once.
        when(events.iterator()).thenReturn(List.of(event).iterator());
        return events;
    }

    private static String timerJson(int id, String name) {
        Timer timer = new Timer();
        timer.setId(id);
        timer.setName(name);
        timer.setSections(new ArrayList<>(List.of(new Section("Race", 60000))));
        timer.setDrawable("timer_soccer_white");
        return TimerManager.timerToJSON(timer);
    }

    @Test
    public void timersFromTheWatchChangeTheStoreAndTheList() throws Exception {
        // Rowing is stored first; the update below carries id 1 and renames it, so the test takes
        // Rowing to hold that id.
        storeTimer("Rowing", new Section("Race", 60000));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        LiveData<List<Timer>> stored = AppTestSupport.storedTimers();
        DataService service = Robolectric.buildService(DataService.class).create().get();

        // Trace: insert adds Tennis (id 2); update renames id 1 to Sculling; delete removes id 2;
        // a list insert appends Golf and Judo; a "full" list replaces everything with Polo.
        service.onDataChanged(changedOnWatch("/wear-timer", "timer", timerJson(2, "Tennis"), "insert"));
        awaitMain(() -> names(stored.getValue()).equals(List.of("Rowing", "Tennis")));
        service.onDataChanged(changedOnWatch("/wear-timer", "timer", timerJson(1, "Sculling"), "update"));
        awaitMain(() -> names(stored.getValue()).equals(List.of("Sculling", "Tennis")));
        service.onDataChanged(changedOnWatch("/wear-timer", "timer", timerJson(2, "Tennis"), "delete"));
        awaitMain(() -> names(stored.getValue()).equals(List.of("Sculling")));
        String golfAndJudo = "[" + timerJson(3, "Golf") + "," + timerJson(4, "Judo") + "]";
        service.onDataChanged(changedOnWatch("/wear-timer-list", "timer-list", golfAndJudo, "insert"));
        awaitMain(() -> names(stored.getValue()).equals(List.of("Sculling", "Golf", "Judo")));
        // The list view must follow the store, not just the database.
        awaitMain(() -> list.getChildCount() == 3);
        service.onDataChanged(changedOnWatch("/wear-timer-list", "timer-list", "[" + timerJson(5, "Polo") + "]", "full"));
        awaitMain(() -> names(stored.getValue()).equals(List.of("Polo")));
        awaitMain(() -> list.getChildCount() == 1);
        assertEquals("Polo", ((TextView) list.getChildAt(0).findViewById(R.id.timerName)).getText().toString());
    }

    @Test
    public void changesOnThePhoneAreSentToTheWatch() throws Exception {
        storeTimer("Rowing", new Section("Race", 60000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() == 1);
        // Drops the requests sent during launch so that only the edits below are counted.
        sent.clear();

        // The swipe deletes the timer and the snackbar action brings it back, which must send a
        // delete and then an insert.
        AppTestSupport.swipe(list, list.getChildAt(0));
        AppTestSupport.clickSnackbarAction(main);
        awaitMain(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.buttonEdit).performClick();
        TimerActivity editor = Robolectric.buildActivity(TimerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText name = editor.findViewById(R.id.timer_name_input);
        awaitMain(() -> name.getText().length() > 0);
        name.setText("Sculling");
        editor.findViewById(R.id.fab_save).performClick();
        // Inserting the default timers as a batch must produce one list message rather than one
        // message per timer.
        new TimerViewModel(RuntimeEnvironment.getApplication()).insert(TimerManager.getDefaultTimers(main), true);

        // Three single-timer messages followed by one list message, in the order the changes were
        // made.
        assertEquals(List.of("/phone-timer", "/phone-timer", "/phone-timer", "/phone-timer-list"), sentPaths());
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            actions.add(sentData(i).getString("action"));
            // All three single-timer messages carry id 1, so undoing the delete restores the timer
            // under the same id.
            assertEquals(1, TimerManager.jsonToTimer(sentData(i).getString("timer")).getId());
        }
        assertEquals(List.of("delete", "insert", "update"), actions);
        assertEquals("Sculling", TimerManager.jsonToTimer(sentData(2).getString("timer")).getName());
        assertEquals("insert", sentData(3).getString("action"));
        // The list payload is checked by the presence of one default timer's name.
        assertTrue(sentData(3).getString("timer-list").contains("Basketball"));
    }
}
