/*
 * Robolectric tests of TimerActivity, the timer editor, with its icon picker and section editor.
 * Activities the editor starts for a result are built from the intent it recorded and used, and
 * returnResult feeds their result back. Saving is checked through the stored-timers LiveData and
 * the main list. Stored timers come from storeTimer, and tearDown resets the databases after each
 * test. The tests cover a new timer, an edited one, swiping and restoring sections, the editor
 * closing without a mode or id, a save before loading, and icon search.
 */
package de.fennovia.sportstimerforwearos;

import static de.fennovia.sportstimerforwearos.AppTestSupport.awaitMain;
import static de.fennovia.sportstimerforwearos.AppTestSupport.names;
import static de.fennovia.sportstimerforwearos.AppTestSupport.storeTimer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.activities.MainActivity;
import de.fennovia.sportstimerforwearos.activities.SectionActivity;
import de.fennovia.sportstimerforwearos.activities.SelectIconActivity;
import de.fennovia.sportstimerforwearos.activities.TimerActivity;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerEditorTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetDatabases();
    }

    /**
     * Builds the activity with the given intent and runs it through setup.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the activity that the editor started for a result and hands its result back. */
    private static void returnResult(TimerActivity editor, Activity started, Intent request) {
        // receiveResult looks up the request code by the original intent, so the editor's result
        // handling sees the request it made, with the code and data the started activity set.
        shadowOf(editor).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /**
     * Waits until the section list has at least one row.
     */
    private static RecyclerView sections(TimerActivity editor) {
        RecyclerView sections = editor.findViewById(R.id.section_recyclerview);
        awaitMain(() -> sections.getChildCount() > 0);
        return sections;
    }

    private static TimerActivity editFirstTimer(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.buttonEdit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The edit button opens the editor with MODE 2, the mode the other tests pair with
        // TIMER_ID for a stored timer.
        assertEquals(2, intent.getIntExtra("MODE", -1));
        return open(TimerActivity.class, intent);
    }

    @Test
    public void newTimerIsStoredWithNameIconAndSection() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        TimerActivity editor = open(TimerActivity.class, shadowOf(main).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.timer_name_input)).setText("Rowing");
        ((EditText) editor.findViewById(R.id.timer_description_input)).setText("Two races");
        ImageView icon = editor.findViewById(R.id.icon);
        // A new timer starts with the default timer icon.
        assertEquals(R.drawable.ic_timer_white, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        SelectIconActivity picker = open(SelectIconActivity.class, pick);
        ((EditText) picker.findViewById(R.id.select_icon_search)).setText("hockey");
        RecyclerView grid = picker.findViewById(R.id.select_icon_recyclerview);
        // Searching hockey leaves one icon, which is then picked.
        awaitMain(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        returnResult(editor, picker, pick);
        // After the result comes back, the editor shows the ice hockey icon.
        assertEquals(R.drawable.timer_icehockey_white, shadowOf(icon.getDrawable()).getCreatedFromResId());

        RecyclerView rows = sections(editor);
        // A new timer has one row. Clicking it adds a section, giving two rows, and clicking the
        // first of them opens the section editor for a result.
        rows.getChildAt(0).performClick();
        awaitMain(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        SectionActivity sectionEditor = open(SectionActivity.class, edit.intent);
        ImageView sectionIcon = sectionEditor.findViewById(R.id.sectionIcon);
        // The new section also shows the default icon.
        assertEquals(R.drawable.ic_timer_white, shadowOf(sectionIcon.getDrawable()).getCreatedFromResId());
        ((EditText) sectionEditor.findViewById(R.id.sectionNameInput)).setText("Race");
        ((EditText) sectionEditor.findViewById(R.id.sectionDurationMinInput)).setText("2");
        ((EditText) sectionEditor.findViewById(R.id.sectionDurationSecInput)).setText("30");
        // 2 min 30 s entered here is saved as 150000 ms.
        sectionEditor.findViewById(R.id.fab_saveSection).performClick();
        returnResult(editor, sectionEditor, edit.intent);
        // Taken before the save, so the insert is seen.
        LiveData<List<Timer>> stored = AppTestSupport.storedTimers();
        editor.findViewById(R.id.fab_save).performClick();

        assertTrue(editor.isFinishing());
        awaitMain(() -> names(stored.getValue()).equals(Arrays.asList("Rowing")));
        Timer timer = stored.getValue().get(0);
        assertEquals("Two races", timer.getDescription());
        // The icon is stored by its resource name, not by its id.
        assertEquals("timer_icehockey_white", timer.getDrawable());
        assertEquals(1, timer.getSections().size());
        assertEquals("Race", timer.getSections().get(0).getName());
        assertEquals(150000, timer.getSections().get(0).getDuration());
        // The main list also shows the new timer.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getChildCount() == 1);
        assertEquals("Rowing", ((TextView) list.getChildAt(0).findViewById(R.id.timerName)).getText().toString());
    }

    @Test
    public void editedTimerIsUpdated() throws Exception {
        storeTimer("Rowing", new Section("Race", 60000), new Section("Rest", 30000));
        TimerActivity editor = editFirstTimer(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView rows = sections(editor);
        EditText name = editor.findViewById(R.id.timer_name_input);
        // storeTimer gives the timer a description built from its name and a soccer icon, as
        // asserted here.
        assertEquals("Rowing", name.getText().toString());
        assertEquals("Rowing description", ((EditText) editor.findViewById(R.id.timer_description_input)).getText().toString());
        assertEquals(R.drawable.timer_soccer_white, shadowOf(((ImageView) editor.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // Two sections plus one extra row at the end make three rows.
        assertEquals(3, rows.getChildCount());
        assertEquals("Rest", ((TextView) rows.getChildAt(1).findViewById(R.id.timerName)).getText().toString());

        name.setText("Sculling");
        LiveData<List<Timer>> stored = AppTestSupport.storedTimers();
        editor.findViewById(R.id.fab_save).performClick();

        awaitMain(() -> names(stored.getValue()).equals(Arrays.asList("Sculling")));
        // The extra row is not stored, so the timer still has its two sections.
        assertEquals(2, stored.getValue().get(0).getSections().size());
    }

    @Test
    public void swipedSectionCanBeRestoredAndPlaceholderStays() throws Exception {
        storeTimer("Rowing", new Section("Race", 60000), new Section("Rest", 30000));
        TimerActivity editor = editFirstTimer(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView rows = sections(editor);
        awaitMain(() -> rows.getChildCount() == 3);

        // Swiping Race drops the list to two rows, and the snackbar names both the section and the
        // timer.
        AppTestSupport.swipe(rows, rows.getChildAt(0));
        awaitMain(() -> rows.getChildCount() == 2);
        assertEquals("Race deleted from Rowing",
                ((TextView) editor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        AppTestSupport.clickSnackbarAction(editor);
        // The undo puts Race back at the top.
        awaitMain(() -> rows.getChildCount() == 3);
        assertEquals("Race", ((TextView) rows.getChildAt(0).findViewById(R.id.timerName)).getText().toString());

        // Swiping the last row, the new-section row, leaves it in place with its text.
        AppTestSupport.swipe(rows, rows.getChildAt(2));
        awaitMain(() -> rows.getChildCount() == 3);
        assertEquals(editor.getString(R.string.timer_new_section),
                ((TextView) rows.getChildAt(2).findViewById(R.id.timerName)).getText().toString());
    }

    @Test
    public void editorWithoutModeOrIdCloses() {
        // With no MODE, or with MODE 2 but no TIMER_ID, the editor finishes.
        assertTrue(open(TimerActivity.class, new Intent()).isFinishing());
        assertTrue(open(TimerActivity.class, new Intent().putExtra("MODE", 2)).isFinishing());
    }

    @Test
    public void saveBeforeTheTimerHasLoadedStoresNothing() throws Exception {
        // No timer with id 5 is stored, so the editor has nothing loaded when the icon result and
        // the save come in.
        TimerActivity editor = open(TimerActivity.class, new Intent().putExtra("MODE", 2).putExtra("TIMER_ID", 5));
        LiveData<List<Timer>> stored = AppTestSupport.storedTimers();
        editor.findViewById(R.id.icon).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The icon result is fed straight in with the ice hockey drawable, without opening the
        // picker.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(TimerActivity.TIMER_ICON_EXTRA, R.drawable.timer_icehockey_white));
        editor.findViewById(R.id.fab_save).performClick();
        // Once the stored list has loaded, it must still be empty.
        awaitMain(() -> stored.getValue() != null);
        assertTrue(stored.getValue().isEmpty());
    }

    @Test
    public void iconSearchWithoutMatchEmptiesTheGridAndSaysSo() {
        SelectIconActivity picker = open(SelectIconActivity.class, new Intent());
        RecyclerView grid = picker.findViewById(R.id.select_icon_recyclerview);
        EditText search = picker.findViewById(R.id.select_icon_search);
        View noMatch = picker.findViewById(R.id.select_icon_no_match);
        // With no search, five icons show.
        awaitMain(() -> grid.getChildCount() == 5);

        search.setText("ice hockey");
        awaitMain(() -> grid.getChildCount() == 1);
        // A search with no match empties the grid and shows the no-match view; clearing the search
        // brings back the five and hides it.
        search.setText("curling");
        awaitMain(() -> grid.getChildCount() == 0);
        assertEquals(View.VISIBLE, noMatch.getVisibility());

        search.setText("");
        awaitMain(() -> grid.getChildCount() == 5);
        assertFalse(noMatch.isShown());
    }
}
