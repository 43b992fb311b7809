package de.fennovia.sportstimerforwearos;

import static de.fennovia.sportstimerforwearos.AppTestSupport.awaitMain;
import static de.fennovia.sportstimerforwearos.AppTestSupport.offMain;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.activities.MainActivity;
import de.fennovia.sportstimerforwearos.databases.TimerDatabase;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabases();
    }

    @Test
    public void launcherListsStoredTimer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Timer timer = new Timer();
        timer.setName("Rowing");
        timer.setDrawableId(R.drawable.ic_timer_white, app);
        timer.setSections(new ArrayList<>());
        timer.addSection(new Section("Race", 60000));
        offMain(() -> {
            TimerDatabase.getInstance(app).timerDao().insert(timer);
            return null;
        });

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() == 1);
        assertEquals("Rowing", ((TextView) list.getChildAt(0).findViewById(R.id.timerName)).getText().toString());
    }
}
