/*
 * Shows the stored timer presets in a swipe-to-refresh list and keeps that list in step with the
 * watch. Presets arrive from a TimerViewModel LiveData into a TimerAdapter. The first delivery
 * asks the watch for an update and starts a 15 s timeout; on a first launch with an empty list,
 * that timeout inserts default timers. While a TimerService runs, the fragment binds to it between
 * onResume and onPause, and the service that TimerActivityViewModel then delivers marks the active
 * timer in the adapter. Swiping a row deletes it with a snackbar undo, and the button opens
 * TimerActivity in new mode.
 */
package de.fennovia.sportstimerforwearos.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.activities.TimerActivity;
import de.fennovia.sportstimerforwearos.adapters.TimerAdapter;
import de.fennovia.sportstimerforwearos.callbacks.SwipeToDeleteCallback;
import de.fennovia.sportstimerforwearos.managers.TimerManager;
import de.fennovia.sportstimerforwearos.managers.WearableCommunicationManager;
import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.services.TimerService;
import de.fennovia.sportstimerforwearos.viewmodels.TimerActivityViewModel;
import de.fennovia.sportstimerforwearos.viewmodels.TimerViewModel;

import java.util.ArrayList;

public class TimerPresetListFragment extends Fragment {
    public static final String MODE_EXTRA = "MODE";
    public static final int MODE_NEW = 1, MODE_EDIT = 2;
    /**
     * This is true until the first timer list arrives, so the watch refresh happens once per
     * fragment instance and not on every database change.
     */
    private boolean refresh = true;

    private TimerActivityViewModel timerViewModel;
    private TimerViewModel viewModel;
    private RecyclerView recyclerView;
    private TimerAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    private TimerService timerService;

    private SwipeRefreshLayout swipeRefreshLayout;

    private static final String ARG_LAUNCH_COUNT = "launchCount";

    // the launch count of this app
    private int launchCount;

    public TimerPresetListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the launch count as a fragment argument, which the system keeps when it recreates the
     * fragment; onCreate reads it back.
     */
    public static TimerPresetListFragment newInstance(int launchCount) {
        TimerPresetListFragment fragment = new TimerPresetListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LAUNCH_COUNT, launchCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When no arguments are set, launchCount stays 0, which never matches the first-launch
            // check in the timeout.
            launchCount = (Integer) getArguments().getSerializable(ARG_LAUNCH_COUNT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // if the service is running, observe it to update the view
        if (isServiceRunning()) {
            // onResume runs after onCreateView, so timerViewModel is already set when its
            // connection is fetched.
            bindService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // if the service is running, stop observing it
        if (isServiceRunning()) {
            // The running check is made again here. A service that was started while the fragment
            // was resumed reaches unbindService without having been bound, and the catch absorbs
            // that.
            unbindService();
        }
    }

    private void bindService() {
        Intent intent = new Intent(getActivity(), TimerService.class);
        // bind service to be able to observe it
        requireActivity().bindService(intent, timerViewModel.getServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        try {
            requireActivity().unbindService(timerViewModel.getServiceConnection());
        } catch (IllegalArgumentException e) {
            // Ignore if the service has already been unbound
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer_preset_list, container, false);

        // Both view models are scoped to this fragment and not to the activity, so they live as
        // long as this fragment instance.
        viewModel = ViewModelProviders.of(this).get(TimerViewModel.class);
        timerViewModel = ViewModelProviders.of(this).get(TimerActivityViewModel.class);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // set the recycler view layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // create adapter and set it to the timer list
        adapter = new TimerAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        // load timer presets from database
        viewModel.getAllTimers().observe(getViewLifecycleOwner(), timers -> {
            if(timers != null) {
                // Update the cached copy of the timers in the adapter.
                adapter.updateData(timers, getContext(), requireActivity().getApplication());
                // A non-empty list ends the spinner, and the timeout checks the spinner. So if any
                // non-empty list arrives within 15 s, no error toast is shown.
                if (timers.size() != 0) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Only the first delivery gets here. It turns the spinner on even when the list is
                // non-empty, so an already filled list still shows the toast after 15 s unless
                // another non-empty delivery follows.
                if (refresh) {
                    // update timers
                    swipeRefreshLayout.setRefreshing(true);
                    // Passes the current size, so the timeout knows whether the database was empty
                    // when the request went out, e.g. 0 on a fresh install.
                    requestRefresh(timers.size());
                    // disable refresh
                    refresh = false;
                }

            }
        });

        // if there exists a timer service, display it in the view
        timerViewModel.getTimerService().observe(getViewLifecycleOwner(), timerServiceExt -> {
            // A null value is ignored, so the adapter keeps the last active timer it was given.
            if (timerServiceExt != null) {
                timerService = timerServiceExt;
                Timer timer = timerServiceExt.getTimer();
                adapter.setActiveTimer(timer, timerService.getSectionStatus());
            }
        });

        // A manual pull goes through requestRefresh(), which passes a size of 1, so a pull never
        // inserts default timers when it times out.
        swipeRefreshLayout.setOnRefreshListener(this::requestRefresh);

        enableSwipeToDeleteAndUndo();

        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> startActivity(new Intent(requireContext().getApplicationContext(), TimerActivity.class).putExtra(MODE_EXTRA, MODE_NEW)));

        return view;
    }

    private void requestRefresh() {
        requestRefresh(1);
    }

    private void requestRefresh(int timerListSize) {
        // The reply is not awaited here. Only a later non-empty list from the observer, which
        // clears the spinner, stops the timeout from reporting an error.
        WearableCommunicationManager.requestUpdate(getContext());
        enableRefreshTimeout(timerListSize);
    }

    /**
     * Context and toast are captured now because the task runs 15000 ms later. It runs on the main
     * thread, as it touches the spinner: a java.util.Timer thread failed there, with no toast and
     * no default timers. A spinner that is still running then means no non-empty list arrived in
     * time.
     */
    private void enableRefreshTimeout(int timerListSize) {
        // disable refreshing again after 15 Seconds
        final Context context = getContext();
        final Toast toast = Toast.makeText(getContext(), R.string.wear_connection_error, Toast.LENGTH_LONG);
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    toast.show();
                    // timerListSize is the size when the request went out, not the size now. With
                    // launchCount 1 and a request made at size 0, the defaults are inserted; a
                    // pull (size 1) or any later launch never inserts them.
                    if (launchCount == 1 && timerListSize == 0) {
                        // first launch without an answer from the watch: insert the default timers
                        viewModel.insert(TimerManager.getDefaultTimers(context),false);
                    }
                }

            }
        }, 15000);
    }

    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

                // The position is kept for the undo scroll. The item is read before removal, so
                // undo can put back the same object.
                final int position = viewHolder.getAdapterPosition();
                final Timer item = adapter.getData().get(position);

                adapter.removeTimer(item);

                Snackbar snackbar = Snackbar
                        .make(coordinatorLayout, getString(R.string.timer_deleted, item.getName()), Snackbar.LENGTH_LONG);
                snackbar.setAction(getString(R.string.timer_deleted_undo), view -> {

                    // restoreTimer gets the item and not the position, so where the item reappears
                    // is up to the adapter; the scroll only brings the old position into view.
                    adapter.restoreTimer(item);
                    recyclerView.scrollToPosition(position);

                });
                snackbar.setActionTextColor(Color.YELLOW);
                snackbar.show();

            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name among the running services the system reports; Integer.MAX_VALUE
        // asks for all of them.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TimerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


}
