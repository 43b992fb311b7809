package de.fennovia.sportstimerforwearos;

import static de.fennovia.sportstimerforwearos.AppTestSupport.awaitMain;
import static de.fennovia.sportstimerforwearos.AppTestSupport.names;
import static de.fennovia.sportstimerforwearos.AppTestSupport.storeTimer;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.activities.MainActivity;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PresetListTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabases();
    }

    @Test
    public void swipeDeletesTimerAndUndoStoresItAgain() throws Exception {
        storeTimer("Rowing", new Section("Race", 60000));
        storeTimer("Tennis", new Section("Set", 60000));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() == 2);
        LiveData<List<Timer>> stored = AppTestSupport.storedTimers();

        AppTestSupport.swipe(list, list.getChildAt(0));

        awaitMain(() -> names(stored.getValue()).equals(Arrays.asList("Tennis")));
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Rowing deleted", message.getText().toString());
        AppTestSupport.clickSnackbarAction(activity);
        awaitMain(() -> names(stored.getValue()).equals(Arrays.asList("Rowing", "Tennis")));
        awaitMain(() -> list.getChildCount() == 2);
    }
}
