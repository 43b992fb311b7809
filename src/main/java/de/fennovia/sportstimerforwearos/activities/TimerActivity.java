/*
 * Creates or edits a Timer and its ordered list of sections. The MODE extra picks the path: edit
 * mode loads the timer by TIMER_ID through TimerViewModel's LiveData, and any other mode builds a
 * blank timer. Both paths append a placeholder section as the last RecyclerView row, and rows can
 * be swiped away with undo. Edited sections and chosen icons arrive through onActivityResult. The
 * save button strips the placeholder, copies the name, description and adapter sections into the
 * timer, and updates or inserts it through the view model before closing.
 */
package de.fennovia.sportstimerforwearos.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.adapters.SectionAdapter;
import de.fennovia.sportstimerforwearos.callbacks.SwipeToDeleteCallback;
import de.fennovia.sportstimerforwearos.fragments.TimerPresetListFragment;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.viewmodels.TimerViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class TimerActivity extends AppCompatActivity {
    private SectionAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Stays null in edit mode until an observed timer with a section list arrives. The save button
     * and the icon result both check for this.
     */
    private Timer timer;
    private RecyclerView recyclerView;
    private ImageView timerIcon;
    public static final int SECTION_REQUEST_CODE = 1;
    public static final int SELECT_ICON_REQUEST_CODE = 2;
    /**
     * These keys match the ones SectionActivity reads from its start intent and puts in its
     * result.
     */
    public static final String POSITION_EXTRA = "POSITION";
    public static final String SECTION_EXTRA = "SECTION";
    public static final String TIMER_ICON_EXTRA = "TIMER_ICON";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);

        TextInputEditText name = findViewById(R.id.timer_name_input);
        TextInputEditText description = findViewById(R.id.timer_description_input);
        timerIcon = findViewById(R.id.icon);
        coordinatorLayout = findViewById(R.id.coordinatorLayoutTimer);
        TimerViewModel model = ViewModelProviders.of(this).get(TimerViewModel.class);
        Intent intent = getIntent();
        int timer_id = intent.getIntExtra("TIMER_ID", -1);
        int mode = intent.getIntExtra("MODE", -1);

        // finish() only schedules closing, so onCreate carries on below, and any mode other than
        // MODE_EDIT reaches the new-timer branch.
        if (mode == -1) {
            finish();
        } else if(mode == TimerPresetListFragment.MODE_EDIT && timer_id == -1) {
            finish();
        }

        recyclerView = findViewById(R.id.section_recyclerview);
        // The adapter starts empty and gets its list from addSectionButton once a timer exists.
        adapter = new SectionAdapter(new ArrayList<>(), this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        enableSwipeToDeleteAndUndo();

        if (mode == TimerPresetListFragment.MODE_EDIT) {
            // Runs on each emission that carries a section list. Each run replaces timer,
            // overwrites the name and description fields, and appends a fresh placeholder before
            // handing the list to the adapter.
            model.getTimer(timer_id).observe(this, new Observer<Timer>() {
                @Override
                public void onChanged(Timer t) {
                    if (t != null && t.getSections() != null) {
                        timer = t;
                        name.setText(timer.getName());
                        description.setText(timer.getDescription());
                        timerIcon.setImageDrawable(getDrawable(timer.getDrawableId(getApplicationContext())));
                        addSectionButton();
                    }
                }
            });
        } else {
            timer = new Timer();
            timer.setSections(new ArrayList<>());
            timer.setDrawableId(R.drawable.ic_timer_white, this);
            addSectionButton();
        }

        // The chosen icon comes back as a drawable id under TIMER_ICON, handled in
        // onActivityResult.
        timerIcon.setOnClickListener(v -> startActivityForResult(new Intent(getApplicationContext(), SelectIconActivity.class), SELECT_ICON_REQUEST_CODE));

        FloatingActionButton fab = findViewById(R.id.fab_save);
        fab.setOnClickListener( view -> {
            // In edit mode there is nothing to save until the timer has loaded.
            if (timer == null) {
                return;
            }
            // Drops the trailing placeholder so it is not stored with the timer.
            removeSectionButton();

            if (name.getText() != null) {
                timer.setName(name.getText().toString());
            }
            if (description.getText() != null) {
                timer.setDescription(description.getText().toString());
            }
            // The adapter's list replaces the timer's own, so the saved order and contents are
            // whatever the rows show after swipes and undos.
            if (adapter.getData() != null) {
                timer.setSections(adapter.getData());
            }

            // A mode that is neither MODE_EDIT nor MODE_NEW saves nothing and leaves the screen
            // open, already without its placeholder.
            if (mode == TimerPresetListFragment.MODE_EDIT) {
                model.update(timer, true);
                finish();
            } else  if (mode == TimerPresetListFragment.MODE_NEW){
                model.insert(timer, true);
                finish();
            }
        });
    }

    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(this) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The section is read before removal so that undo can put the same object back at
                // the same index.
                final int position = viewHolder.getAdapterPosition();
                final Section deletedSection = adapter.getData().get(position);
                adapter.removeSection(position);

                // Compared against the timer's section count after the removal. When the adapter
                // shares the timer's list, swiping the placeholder row makes position equal that
                // count, so it is restored at once with no snackbar. For example, 3 sections plus
                // the placeholder, swiping row 3, drops the size to 3.
                if (position != timer.getSections().size()) {
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.section_deleted,deletedSection.getName(), timer.getName()), Snackbar.LENGTH_LONG);
                    // Undo reinserts the section at its original index and scrolls back to it.
                    snackbar.setAction(getString(R.string.timer_deleted_undo), v -> {
                        adapter.restoreSection(deletedSection, position);
                        recyclerView.scrollToPosition(position);
                    });

                    snackbar.setActionTextColor(Color.YELLOW);
                    snackbar.show();
                } else {
                    adapter.restoreSection(deletedSection, position);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Appends a Section named with the timer_new_section string as the last row, then passes the
     * timer's full list to the adapter. timer must already be set.
     */
    private void addSectionButton() {
        Section section = new Section();
        section.setName(getString(R.string.timer_new_section));
        timer.addSection(section);
        adapter.updateData(timer.getSections());
    }

    /**
     * Removes the last section, where addSectionButton put its placeholder, and reports the
     * removed row at the new size. For example, 4 sections lose index 3, then notifyItemRemoved(3)
     * follows.
     */
    private void removeSectionButton() {
        timer.removeSection(timer.getSections().size()-1);
        adapter.notifyItemRemoved(timer.getSections().size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SECTION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra(SECTION_EXTRA) && data.hasExtra(POSITION_EXTRA)) {
                Type type = new TypeToken<Section>() {
                }.getType();
                Section section = new Gson().fromJson(data.getStringExtra(SECTION_EXTRA), type);
                int position = data.getIntExtra(POSITION_EXTRA, -1);
                // -1 is the fallback when no position came back, and such a result is ignored.
                if (position != -1) {
                    this.adapter.updateSection(section, position);
                }
            }
        } else if (requestCode == SELECT_ICON_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // 0 means no icon was returned, so the current icon is kept. An edited timer that has
            // not loaded has no icon to set yet.
            int drawable = data.getIntExtra(TIMER_ICON_EXTRA, 0);
            if (drawable != 0 && timer != null) {
                timer.setDrawableId(drawable, getApplicationContext());
                timerIcon.setImageDrawable(getDrawable(drawable));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
