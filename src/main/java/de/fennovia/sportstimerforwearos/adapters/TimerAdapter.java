/*
 * Shows saved timers as cards with edit and start buttons, and colors the card of the running
 * timer by the status of its section. The constructor only sets the list. updateData supplies the
 * Context and creates the TimerViewModel, so it must run before any binding, removeTimer or
 * restoreTimer. Those two methods go through the view model and leave the shown list unchanged;
 * that list changes only through updateData. setActiveTimer stores the running timer and its
 * status, and onBindViewHolder compares each row's id with it to pick the color and the start
 * icon.
 */
package de.fennovia.sportstimerforwearos.adapters;

import android.app.Application;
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
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.activities.RunTimerActivity;
import de.fennovia.sportstimerforwearos.activities.TimerActivity;
import de.fennovia.sportstimerforwearos.fragments.TimerPresetListFragment;
import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.services.TimerService;
import de.fennovia.sportstimerforwearos.viewmodels.TimerViewModel;

import java.util.List;

public class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.TimerViewHolder> {
    private List<Timer> timerList; // List of this adapter
    private Context context;
    private TimerViewModel viewModel;
    /**
     * The timer being run, or null. It is matched to rows by id, not by reference.
     */
    private Timer activeTimer;
    /**
     * One of the TimerService SECTION_STATUS constants. It is read only when activeTimer matches a
     * row.
     */
    private int activeSectionStatus;

    public TimerAdapter(List<Timer> timerList) {
        this.timerList = timerList;
    }

    public void updateData(List<Timer> timerList, Context context, Application application) {
        this.timerList = timerList;
        this.context = context;
        // A new TimerViewModel is built from the given Application on every call.
        this.viewModel = new TimerViewModel(application);
        notifyDataSetChanged();
    }

    public void removeTimer(Timer timer) {
        // Deletes through the view model only. timerList is not touched, so the row stays until
        // updateData brings new data.
        viewModel.delete(timer, true);
    }

    public void restoreTimer(Timer timer) {
        viewModel.insert(timer, true);
    }

    public List<Timer> getData() {
        return timerList;
    }

    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_layout, parent, false);
        return new TimerViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull final TimerViewHolder holder, int position) {
        final Timer timer = timerList.get(position);
        holder.timerName.setText(timer.getName());
        // getDrawableId returns a resource id, which is turned into a drawable here.
        holder.timerIcon.setImageDrawable(context.getDrawable(timer.getDrawableId(context)));
        holder.timerDescription.setText(timer.getDescription());

        // Edit opens TimerActivity in edit mode for this timer's id. Start opens RunTimerActivity
        // with the same id.
        holder.editButton.setOnClickListener(v -> context.startActivity(new Intent(context, TimerActivity.class)
                .putExtra("TIMER_ID", timer.getId())
                .putExtra("MODE", TimerPresetListFragment.MODE_EDIT)));

        holder.startButton.setOnClickListener(v -> {
            Intent intent = new Intent(context, RunTimerActivity.class);
            intent.putExtra("TIMER_ID", timer.getId());
            context.startActivity(intent);
        });

        // Both branches set the card color and the start icon because holders are recycled.
        // Without the else, a row reused after showing the active timer would keep its color.
        if (activeTimer != null && activeTimer.getId() == timer.getId()) {
            // Running is green, paused orange, overtime red, and any other status blue. The start
            // button then shows a link icon instead of the start icon.
            switch (activeSectionStatus) {
                case TimerService.SECTION_STATUS_RUNNING:
                    holder.cardView.setBackgroundColor(context.getColor(R.color.green));
                    break;
                case TimerService.SECTION_STATUS_PAUSED:
                    holder.cardView.setBackgroundColor(context.getColor(R.color.orange));
                    break;
                case TimerService.SECTION_STATUS_OVERTIME:
                    holder.cardView.setBackgroundColor(context.getColor(R.color.red));
                    break;
                default:
                    holder.cardView.setBackgroundColor(context.getColor(R.color.blue));
                    break;
            }
            holder.startButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_external_link_white));
        } else {
            holder.cardView.setBackgroundColor(context.getColor(R.color.colorPrimary));
            holder.startButton.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_start_small_white));
        }
    }

    @Override
    public int getItemCount() {
        return timerList.size();
    }

    public void setActiveTimer(Timer activeTimer, int activeSectionStatus) {
        this.activeTimer = activeTimer;
        this.activeSectionStatus = activeSectionStatus;
        // Rebinds all rows, so both the old and the new active row update.
        if (activeTimer != null) notifyDataSetChanged();
    }

    /**
     * Unlike in SectionAdapter, both buttons stay visible here.
     */
    static class TimerViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView timerName;
        ImageView timerIcon;
        TextView timerDescription;
        ImageButton editButton;
        ImageButton startButton;

        TimerViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            timerName = itemView.findViewById(R.id.timerName);
            timerIcon = itemView.findViewById(R.id.timer_icon);
            timerDescription = itemView.findViewById(R.id.timerDescription);
            editButton = itemView.findViewById(R.id.buttonEdit);
            startButton = itemView.findViewById(R.id.buttonStart);
        }
    }
}
