/*
 * Lets the user pick a timer icon from a four-column grid. The fixed icon and name lists go to
 * SelectIconAdapter. Each edit of the search field asks the adapter to filter by the typed text,
 * and the flag it returns decides whether the no-match notice shows.
 */
package de.fennovia.sportstimerforwearos.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.adapters.SelectIconAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the timer icons in a grid, narrowed by the search field. The adapter returns the tapped
 * icon as TIMER_ICON.
 */
public class SelectIconActivity extends AppCompatActivity {
    private static final List<Integer> ICONS = Arrays.asList(R.drawable.ic_timer_white,
            R.drawable.timer_soccer_white, R.drawable.timer_handball_white,
            R.drawable.timer_icehockey_white, R.drawable.timer_basketball_white);
    /**
     * Names in the same order as ICONS, one per icon, so an icon added to one list needs its name
     * at the same position in the other.
     */
    private static final List<String> NAMES = Arrays.asList("timer", "soccer", "handball", "icehockey", "basketball");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_icon);

        SelectIconAdapter adapter = new SelectIconAdapter(this, ICONS, NAMES);
        RecyclerView recyclerView = findViewById(R.id.select_icon_recyclerview);
        // With four columns, the five icons fill one row and one cell of a second row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);

        TextView noMatch = findViewById(R.id.select_icon_no_match);
        EditText search = findViewById(R.id.select_icon_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including when the field is emptied; search returning
                // true hides the notice and false shows it.
                noMatch.setVisibility(adapter.search(s.toString()) ? View.GONE : View.VISIBLE);
            }
        });
    }
}
