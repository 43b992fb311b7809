/*
 * Checks that a timer stored before launch shows up as the only row of the launcher's list, under
 * its own name. It runs on Robolectric.
 */
package de.fennovia.sportstimerforwearos;

import static de.fennovia.sportstimerforwearos.AppTestSupport.awaitMain;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.activities.MainActivity;
import de.fennovia.sportstimerforwearos.models.Section;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The database singletons outlive a test, so without this reset the next test would see this
     * test's timer.
     */
    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabases();
    }

    @Test
    public void launcherListsStoredTimer() throws Exception {
        AppTestSupport.storeTimer("Rowing", new Section("Race", 60000));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Room loads the list on a background thread and posts it to the main looper, which
        // awaitMain keeps running until the row appears.
        awaitMain(() -> list.getChildCount() == 1);
        assertEquals("Rowing", ((TextView) list.getChildAt(0).findViewById(R.id.timerName)).getText().toString());
    }
}
