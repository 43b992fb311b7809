/*
 * Edits one Section received as Gson JSON in the SECTION extra, along with its list index in
 * POSITION, and sends the edited copy back under the same two keys. onCreate wires the form
 * listeners and parses the extras. It then copies the section's flags and times into the switches
 * and the minute and second fields, and cancels if either extra is missing. The save button writes
 * every control back into the section and returns it with RESULT_OK, so the caller can replace the
 * item at that index.
 */
package de.fennovia.sportstimerforwearos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.filter.InputFilterMinMax;
import de.fennovia.sportstimerforwearos.models.Section;

import java.lang.reflect.Type;

public class SectionActivity extends AppCompatActivity {

    /**
     * Deserialized copy of the caller's section. It stays null, and the screen cancels, when the
     * extras are absent.
     */
    private Section section;
    /**
     * The caller's index for the section. It is returned unchanged so the result lands in the same
     * slot.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);

        TextInputEditText name = findViewById(R.id.sectionNameInput);
        ImageView icon = findViewById(R.id.sectionIcon);
        TextInputEditText durationMin = findViewById(R.id.sectionDurationMinInput);
        TextInputEditText durationSec = findViewById(R.id.sectionDurationSecInput);
        TextInputEditText headstartMin = findViewById(R.id.sectionHeadstartMinInput);
        TextInputEditText headstartSec = findViewById(R.id.sectionHeadstartSecInput);
        SwitchCompat stoppable = findViewById(R.id.sectionStoppableSwitch);
        SwitchCompat pause = findViewById(R.id.sectionBreakSwitch);
        SwitchCompat countDown = findViewById(R.id.sectionCountdownSwitch);
        SwitchCompat infinite = findViewById(R.id.sectionInfiniteSwitch);
        SwitchCompat skipOvertime = findViewById(R.id.edit_section_skip_overtime_switch);
        SwitchCompat autostart = findViewById(R.id.edit_section_autostart_switch);
        SwitchCompat play_finish_sound = findViewById(R.id.edit_section_play_finish_sound_switch);

        // Only the seconds fields are bounded here. No filter is set on the minute fields, so
        // getTimeAsLong takes whatever count they hold as whole minutes.
        durationSec.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});
        headstartSec.setFilters(new InputFilter[]{new InputFilterMinMax("0", "59")});

        // This is registered before the values are applied, so a break section switches the icon
        // to the pause image on open. A non-break section leaves the switch off without any change
        // event, so the layout's icon stays.
        pause.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                icon.setImageDrawable(getDrawable(R.drawable.ic_pause_white));
            } else {
                icon.setImageDrawable(getDrawable(R.drawable.ic_timer_white));
            }
        });

        // Duration fields are disabled while infinite is on, also for a section opened as infinite,
        // as this listener is registered before the values are applied. Their contents are still
        // read into the section on save.
        infinite.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                durationMin.setEnabled(false);
                durationSec.setEnabled(false);
            } else {
                durationMin.setEnabled(true);
                durationSec.setEnabled(true);
            }
        });

        Intent intent = getIntent();
        // finish() does not end onCreate. With no intent the fields keep their defaults, and the
        // null section makes the check below return early.
        if (intent == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            // Both extras are needed. With only one, section stays null and the activity cancels
            // below.
            if (intent.hasExtra("SECTION") && intent.hasExtra("POSITION")) {
                Type type = new TypeToken<Section>(){}.getType();
                this.section = new Gson().fromJson(intent.getStringExtra("SECTION"), type);
                this.position = intent.getIntExtra("POSITION", -1);
            }
        }

        if (position == -1 || this.section == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        name.setText(this.section.getName());
        stoppable.setChecked(this.section.isStoppable());
        pause.setChecked(this.section.isBreak());
        countDown.setChecked(this.section.isCountDown());
        infinite.setChecked(this.section.isInfinite());
        autostart.setChecked(this.section.isAutoStart());
        skipOvertime.setChecked(this.section.isSkipOvertime());
        play_finish_sound.setChecked(this.section.isPlayFinishSound());

        setTimeFromLong(this.section.getDuration(), durationMin, durationSec);
        setTimeFromLong(this.section.getHeadstart(), headstartMin, headstartSec);

        FloatingActionButton fab = findViewById(R.id.fab_saveSection);
        fab.setOnClickListener(v -> {
            this.section.setBreak(pause.isChecked());
            this.section.setStoppable(stoppable.isChecked());
            this.section.setCountDown(countDown.isChecked());
            this.section.setInfinite(infinite.isChecked());
            this.section.setAutoStart(autostart.isChecked());
            this.section.setSkipOvertime(skipOvertime.isChecked());
            this.section.setPlayFinishSound(play_finish_sound.isChecked());
            this.section.setDuration(getTimeAsLong(durationMin, durationSec));
            this.section.setHeadstart(getTimeAsLong(headstartMin, headstartSec));
            // A null text keeps the old name, but an empty field still replaces it with an empty
            // name.
            if (name.getText() != null) {
                this.section.setName(name.getText().toString());
            }
            Intent resultIntent = new Intent();
            // The position is echoed back unchanged, and the section goes back as JSON, the same
            // way it arrived.
            resultIntent.putExtra("POSITION", this.position);
            resultIntent.putExtra("SECTION", new Gson().toJson(this.section));
            setResult(RESULT_OK, resultIntent);
            finish();
        });
    }

    /**
     * Splits milliseconds into whole minutes and leftover whole seconds, dropping any sub-second
     * part. For example, 95500 ms gives min 1, then (95500 - 60000) / 1000 = 35, shown as "1" and
     * "35".
     */
    public void setTimeFromLong(long time, TextInputEditText min_text, TextInputEditText sec_text) {
        int min = (int) (time / 60000);
        int sec = (int) (time - (min * 60000)) / 1000;
        min_text.setText(String.valueOf(min));
        sec_text.setText(String.valueOf(sec));
    }



    /**
     * The inverse of setTimeFromLong. A null or empty field counts as 0, and the long literals
     * keep the sum in long arithmetic. For example, "2" and "30" give 120000 + 30000 = 150000 ms.
     */
    public long getTimeAsLong(TextInputEditText min_edit_text, TextInputEditText sec_edit_text) {
        int min;
        if (min_edit_text.getText() != null && !min_edit_text.getText().toString().isEmpty()) {
            min = Integer.parseInt(min_edit_text.getText().toString());
        } else {
            min = 0;
        }
        int sec;
        if (sec_edit_text.getText() != null && !sec_edit_text.getText().toString().isEmpty()) {
            sec = Integer.parseInt(sec_edit_text.getText().toString());
        } else {
            sec = 0;
        }
        return (min * 60000L) + (sec * 1000L);
    }
}
