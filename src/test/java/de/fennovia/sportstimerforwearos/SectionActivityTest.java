/*
 * Robolectric tests of SectionActivity, the editor for one section. open passes the section as
 * Gson JSON with position 3, and type enters text key by key. The tests then read the fields and
 * switches, or the result the save button sets: the edited section as JSON with the position
 * unchanged, or a cancel when no section is given.
 */
package de.fennovia.sportstimerforwearos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.gson.Gson;

import de.fennovia.sportstimerforwearos.activities.SectionActivity;
import de.fennovia.sportstimerforwearos.models.Section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest {

    /**
     * The POSITION extra comes back unchanged in the result, and 3 lets the test tell it from a
     * default.
     */
    private static SectionActivity open(Section section) {
        Intent intent = new Intent().putExtra("SECTION", new Gson().toJson(section)).putExtra("POSITION", 3);
        return Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clears the field and appends one character at a time, so input rules that judge each
     * keystroke apply as they would while typing.
     */
    private static void type(Activity activity, int id, String keys) {
        EditText field = activity.findViewById(id);
        field.getText().clear();
        for (char key : keys.toCharArray()) {
            field.getText().append(key);
        }
    }

    @Test
    public void editedSectionIsReturnedToItsRow() {
        // 150000 ms shows as 2 min 30 s and the 5000 ms headstart as 5 s; the two true flags after
        // the headstart are stoppable and break.
        SectionActivity activity = open(new Section("Race", 150000, 5000, true, true, false, false, false, false, false));
        assertEquals("Race", text(activity, R.id.sectionNameInput));
        assertEquals("2", text(activity, R.id.sectionDurationMinInput));
        assertEquals("30", text(activity, R.id.sectionDurationSecInput));
        assertEquals("5", text(activity, R.id.sectionHeadstartSecInput));
        assertTrue(((CompoundButton) activity.findViewById(R.id.sectionStoppableSwitch)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.sectionBreakSwitch)).isChecked());

        // Typing 7 then 5 leaves 7, as 75 is refused in the seconds field.
        type(activity, R.id.sectionDurationSecInput, "75");
        assertEquals("7", text(activity, R.id.sectionDurationSecInput));
        // With the minutes empty, the saved duration is 0 min 7 s, 7000 ms.
        type(activity, R.id.sectionDurationMinInput, "");
        // Infinite disables the duration fields, yet the 7000 ms is still returned.
        activity.findViewById(R.id.sectionInfiniteSwitch).performClick();
        assertFalse(activity.findViewById(R.id.sectionDurationMinInput).isEnabled());
        activity.findViewById(R.id.edit_section_autostart_switch).performClick();
        type(activity, R.id.sectionNameInput, "Sprint");
        activity.findViewById(R.id.fab_saveSection).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("POSITION", -1));
        Section section = new Gson().fromJson(result.getStringExtra("SECTION"), Section.class);
        assertEquals("Sprint", section.getName());
        assertEquals(7000, section.getDuration());
        assertEquals(5000, section.getHeadstart());
        // Only the two clicked switches change; the flags that were set stay set and the rest stay
        // false.
        assertTrue(section.isInfinite() && section.isAutoStart() && section.isStoppable() && section.isBreak());
        assertFalse(section.isCountDown() || section.isSkipOvertime() || section.isPlayFinishSound());
    }

    @Test
    public void infiniteSectionOpensWithDurationDisabled() {
        // The last constructor argument makes the section infinite.
        SectionActivity activity = open(new Section("Warm-up", 0, 0, false, false, false, false, false, false, true));
        assertFalse(activity.findViewById(R.id.sectionDurationMinInput).isEnabled());
        assertFalse(activity.findViewById(R.id.sectionDurationSecInput).isEnabled());
    }

    @Test
    public void missingExtrasCancel() {
        // Without a SECTION extra the screen finishes with RESULT_CANCELED.
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, new Intent().putExtra("POSITION", 1)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
