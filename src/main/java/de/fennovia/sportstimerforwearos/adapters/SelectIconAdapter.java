/*
 * Lists selectable icons and returns the tapped one's drawable id to the calling Activity. Icons
 * and names are parallel lists matched by index. The constructor copies both into backups, and
 * search rebuilds the shown lists from those backups on every call, so filters never stack on one
 * another.
 */
package de.fennovia.sportstimerforwearos.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.R;

import java.util.ArrayList;
import java.util.List;

public class SelectIconAdapter extends RecyclerView.Adapter<SelectIconAdapter.SelectIconViewHolder> {
    private List<Integer> icons;
    private List<String> names;
    /**
     * Full, unfiltered copies. search never changes them, so any filter can be undone.
     */
    private final List<Integer> icons_backup;
    private final List<String> names_backup;
    private String filter;
    private final Context context;

    public SelectIconAdapter(Context context, List<Integer> icons, List<String> names) {
        this.context = context;
        this.icons = icons;
        this.names = names;
        this.icons_backup = new ArrayList<>();
        this.names_backup = new ArrayList<>();
        this.icons_backup.addAll(icons);
        this.names_backup.addAll(names);
        this.filter = "";
    }

    @NonNull
    @Override
    public SelectIconAdapter.SelectIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_layout, parent, false);
        return new SelectIconAdapter.SelectIconViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull final SelectIconViewHolder holder, int position) {
        // icons holds drawable resource ids, resolved here against the current, possibly filtered,
        // list.
        holder.icon.setImageDrawable(context.getDrawable(icons.get(position)));

        // Returns the id as TIMER_ICON with RESULT_OK and closes the picker, so context must be
        // the picking Activity.
        holder.icon.setOnClickListener(v -> {
            ((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("TIMER_ICON", icons.get(position)));
            ((Activity) context).finish();
        });
    }

    public Boolean search(String filter) {
        // Spaces are removed from the query. Matching is a case-sensitive substring test on the
        // names.
        this.filter = filter.replace(" ", "");
        Log.i("SEARCH", "-" + this.filter + "-");

        names = new ArrayList<>();
        icons = new ArrayList<>();
        names.addAll(names_backup);
        icons.addAll(icons_backup);
        // An empty query leaves the full copies in place.
        if (!this.filter.equals("")) {
            for (int i = 0; i < names.size(); i++) {
                if (!names.get(i).contains(this.filter)) {
                    // Removing from both lists at the same index keeps them aligned, and i--
                    // re-checks the element that shifted into slot i. For names run, bike, swim
                    // and query i: run is removed at 0, bike is re-checked at 0, and bike and swim
                    // remain.
                    names.remove(i);
                    icons.remove(i);
                    i--;
                }
            }
        }
        notifyDataSetChanged();
        // True when at least one icon matches, so the caller can react to an empty result.
        return names.size() != 0;
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    static class SelectIconViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        SelectIconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.select_icon_element);
        }
    }
}
