/*
 * Shows a timer's sections as cards in a RecyclerView, where the last entry of the list is not a
 * real section but a button for adding one. The adapter keeps the caller's list and changes it in
 * place through removeSection, restoreSection, updateSection and the add button, so getData
 * returns those changes. Tapping a normal card sends that section as JSON, with its position, to
 * SectionActivity through startActivityForResult. The result comes back to the hosting Activity
 * under TimerActivity.SECTION_REQUEST_CODE.
 */
package de.fennovia.sportstimerforwearos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.activities.SectionActivity;
import de.fennovia.sportstimerforwearos.activities.TimerActivity;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.viewmodels.TimerViewModel;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.TimerViewHolder> {
    /**
     * The caller's list itself, not a copy. Its final element stands for the New Section button,
     * so real sections sit at indexes 0 to size-2.
     */
    private List<Section> sectionList; // List of this adapter
    private Context context;
    private TimerViewModel viewModel;

    public SectionAdapter(List<Section> sections, Context context) {
        this.sectionList = sections;
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row. onBindViewHolder treats the last entry as the
     * button, so the new list must end with that entry too.
     */
    public void updateData(List<Section> sections) {
        sectionList = sections;
        notifyDataSetChanged();
    }

    /**
     * Removal and restore take an index, so a removed section can be put back where it was.
     * Notifying per item lets RecyclerView animate the single change.
     */
    public void removeSection(int position) {
        sectionList.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreSection(Section section, int position) {
        sectionList.add(position, section);
        notifyItemInserted(position);
    }

    /**
     * Replaces the entry in place, so the list size and the button's last index stay the same.
     */
    public void updateSection(Section section, int position) {
        sectionList.set(position, section);
        notifyItemChanged(position);
    }

    public List<Section> getData() {
        return sectionList;
    }

    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_layout, parent, false);
        return new TimerViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull final TimerViewHolder holder, int position) {
        // Reads the holder's current adapter position instead of the position parameter, and uses
        // it for both the lookup and the last-entry check.
        final Section section = sectionList.get(holder.getAbsoluteAdapterPosition());
        holder.timerName.setText(section.getName());

        // Only the last index is the add button. With a one-element list, that element is the
        // button and no section card appears.
        if (holder.getAbsoluteAdapterPosition() != sectionList.size() - 1) { // For every normal section

            // Icon
            if (section.isBreak()) {
                holder.timerIcon.setImageDrawable(context.getDrawable(R.drawable.ic_pause_white));
            } else {
                holder.timerIcon.setImageDrawable(context.getDrawable(R.drawable.ic_timer_white));
            }

            // Duration is in milliseconds. For 90500, minutes is 1 and seconds is (90500 - 60000)
            // / 1000 = 30, so the 500 ms remainder is dropped. Minutes are always shown; seconds
            // only when they are not zero.
            int minutes = (int) (section.getDuration() / 60000L);
            int seconds = (int) (section.getDuration() - minutes * 60000) / 1000;
            String description = context.getString(R.string.section_description_duration) + " " + minutes + " " + context.getString(R.string.section_description_minutes);
            if (seconds != 0) {
                description = description + " " + seconds + " " + context.getString(R.string.section_description_seconds);
            }

            // Headstart is split into minutes and seconds the same way. It is only added when
            // non-zero, so a zero headstart is left out of the text.
            if (section.getHeadstart() != 0L) {
                int headstartMinutes = (int) (section.getHeadstart() / 60000L);
                int headstartSeconds = (int) (section.getHeadstart() - 60000 * headstartMinutes) / 1000;

                description = description + ", " + context.getString(R.string.section_description_headstart) + " " + headstartMinutes + " " + context.getString(R.string.section_description_minutes);
                if (headstartSeconds != 0) {
                    description = description + " " + headstartSeconds + " " + context.getString(R.string.section_description_seconds);
                }
            }

            if (section.isStoppable()) {
                description = description + ", " + context.getString(R.string.section_description_stoppable);
            } else {
                description = description + ", " + context.getString(R.string.section_description_not_stoppable);
            }

            if (section.isBreak()) {
                description = description + ", " + context.getString(R.string.section_description_break);
            }
            holder.timerDescription.setText(description);

            // Setting CardView onClick for editing a section
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click casts context to Activity to start SectionActivity for a result,
                    // so the adapter must be built with an Activity context.
                    Intent intent = new Intent(context, SectionActivity.class);
                    // The section travels as a Gson JSON string. The position is read at tap time,
                    // so it matches the row's current place.
                    intent.putExtra("SECTION", new Gson().toJson(section));
                    intent.putExtra("POSITION", holder.getAbsoluteAdapterPosition());
                    ((Activity) context).startActivityForResult(intent, TimerActivity.SECTION_REQUEST_CODE);
                }
            });

        } else {    // For the New Section Button
            holder.timerIcon.setImageDrawable(context.getDrawable(R.drawable.ic_add_timer_white));

            holder.timerDescription.setText(context.getString(R.string.timer_new_section_description));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Section newSection = new Section();
                    newSection.setName("New Section");
                    // Inserts at size-1, just before the button entry, so the button stays last.
                    // notifyDataSetChanged then rebinds all rows, including the shifted button.
                    sectionList.add(sectionList.size() - 1, newSection);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return sectionList.size();
    }

    static class TimerViewHolder extends RecyclerView.ViewHolder {
        TextView timerName;
        ImageView timerIcon;
        TextView timerDescription;
        CardView cardView;
        ImageButton editButton;
        ImageButton startButton;

        TimerViewHolder(View itemView) {
            super(itemView);
            timerName = itemView.findViewById(R.id.timerName);
            timerIcon = itemView.findViewById(R.id.timer_icon);
            timerDescription = itemView.findViewById(R.id.timerDescription);
            cardView = itemView.findViewById(R.id.cardView);
            editButton = itemView.findViewById(R.id.buttonEdit);
            startButton = itemView.findViewById(R.id.buttonStart);
            // Sections are edited by tapping the card, so the edit and start buttons from the
            // shared timer layout are hidden.
            editButton.setVisibility(View.GONE);
            startButton.setVisibility(View.GONE);
        }
    }
}
