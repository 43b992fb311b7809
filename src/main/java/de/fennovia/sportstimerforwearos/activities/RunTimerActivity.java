/*
 * Runs one workout timer on a watch screen and mirrors the state of TimerService onto
 * chronometers, a progress bar, battery bars and the control buttons. A timer id comes from the
 * launching intent or, failing that, from stored preferences. The timer is loaded through
 * TimerViewModel, sent to TimerService as JSON, and the service is bound. TimerActivityViewModel
 * then feeds LiveData for names, icon, statuses and chronometer bases to the observers set up
 * here. The tick of the actual chronometer drives the periodic work: progress, battery readout,
 * recording how fast the battery drains, and the low-battery background flash. onResume binds the
 * service and onPause unbinds it, calling moveToBackground and moveToForeground on the service.
 */
package de.fennovia.sportstimerforwearos.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.TransitionDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.managers.TimerManager;
import de.fennovia.sportstimerforwearos.models.BatteryStat;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.services.TimerService;
import de.fennovia.sportstimerforwearos.viewmodels.BatteryStatViewModel;
import de.fennovia.sportstimerforwearos.viewmodels.TimerActivityViewModel;
import de.fennovia.sportstimerforwearos.viewmodels.TimerViewModel;

import java.util.Date;

public class RunTimerActivity extends AppCompatActivity {

    public static final String SHARED_PREF_FILE = "de.fennovia.sportstimerforwearos";
    /**
     * Preference key holding the id of the last launched timer, so the activity can reopen without
     * an intent extra.
     */
    private static final String SHARED_PREF_TIMER_ID = "TIMER_ID";
    private TimerService timerService;

    private TimerActivityViewModel viewModel;

    private LinearLayout timer_button_layout;
    private TextView timer_name;
    private TextView section_name;
    private Chronometer chronometer_current;
    private ProgressBar timerProgress;
    private ImageButton button_start;
    private ImageButton button_skip;
    private ImageButton button_stop;
    private Chronometer chronometer_actual;
    private ImageView timerIcon;
    private PowerManager.WakeLock wakeLock;
    private ProgressBar batteryProgress;
    private ImageView batteryProgressOutline;
    private ProgressBar batteryPredictedProgress;
    private ImageView batteryPredictedProgressOutline;
    private ImageView batteryProgressArrow;
    private Timer timer;
    private ConstraintLayout constraintLayout;
    /**
     * Tracks which end of the background TransitionDrawable is showing, so checkBatteryWarning can
     * alternate between startTransition and reverseTransition.
     */
    private Boolean isBackgroundBlack = true;
    /**
     * Becomes true only once a battery average duration has arrived; until then no prediction
     * drives the warning.
     */
    private Boolean warn = false;
    private BatteryStatViewModel batteryStatViewModel;
    /**
     * Wall-clock time of the last observed percent change. Zero means no change has been seen yet,
     * so the first change only starts the clock and records nothing.
     */
    private long batteryChangeTimeStamp;
    private int currentBatteryPercent;
    private int lastBatteryPercent;
    /**
     * Cached from the observers and read by the click and tick handlers, which need the last known
     * state synchronously.
     */
    private int sectionStatus;
    private int timerStatus;
    private SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_timer);

        // -1 marks a missing id. An id from the intent is saved for later launches; without one,
        // the saved id is used instead.
        int id = getIntent().getIntExtra("TIMER_ID", -1);

        this.preferences = getSharedPreferences(SHARED_PREF_FILE, MODE_PRIVATE);
        if(id != -1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(SHARED_PREF_TIMER_ID, id);
            editor.apply();
        } else {
            id = preferences.getInt(SHARED_PREF_TIMER_ID, -1);
        }
        if(id == -1) {
            finish();
        }

        constraintLayout = findViewById(R.id.timer_constrain_layout);
        batteryProgress = findViewById(R.id.batteryProgress);
        batteryProgressOutline = findViewById(R.id.batteryOutline);
        batteryPredictedProgress = findViewById(R.id.batteryProgressPredicted);
        batteryPredictedProgressOutline = findViewById(R.id.batteryOutlinePredicted);
        batteryProgressArrow = findViewById(R.id.arrowForward);
        button_start = findViewById(R.id.timer_button_start);
        button_skip = findViewById(R.id.timer_button_skip);
        button_stop = findViewById(R.id.timer_button_stop);
        chronometer_current = findViewById(R.id.timer_chronometer_current);
        chronometer_actual = findViewById(R.id.timer_chronometer_actual);
        timer_button_layout = findViewById(R.id.timer_button_layout);
        timer_name = findViewById(R.id.timer_name);
        section_name = findViewById(R.id.timer_section_name);
        timerIcon = findViewById(R.id.timerIcon);
        timerProgress = findViewById(R.id.timerProgress);
        // Blue is the normal tint. Overtime turns it red and a not-started section sets it back to
        // blue.
        timerProgress.setProgressTintList(ColorStateList.valueOf(getColor(R.color.blue)));
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager == null ? null
                : powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sportstimerforwearos:WL_TIMER");
        viewModel = ViewModelProviders.of(this).get(TimerActivityViewModel.class);
        final TimerViewModel mTimerViewModel = ViewModelProviders.of(this).get(TimerViewModel.class);
        batteryStatViewModel = ViewModelProviders.of(this).get(BatteryStatViewModel.class);
        // The current chronometer stays hidden until its base differs from the actual one by a
        // second or more (see updateChronometerVisibility).
        chronometer_current.setVisibility(View.INVISIBLE);

        LiveData<Timer> timerLiveData = mTimerViewModel.getTimer(id);
        // A loaded timer with sections starts the service and the battery prediction. A timer
        // without sections shows an error and closes the screen. A null value is ignored.
        timerLiveData.observe(this, t -> {
            if(t != null) {
                if(t.getSections().size() != 0) {
                    this.timer = t;
                    startService();
                    addBatteryDurationObserver();
                } else {
                    Toast.makeText(this, getString(R.string.timer_error_no_sections), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });

        // Both start at the same reading, so updateBatteryStats records nothing until the
        // percentage really changes.
        lastBatteryPercent = getBatteryPercent();
        currentBatteryPercent = getBatteryPercent();

        setObservers();

        setOnClickListeners();
        setOnChronometerTickListener();
        updateBatteryPercentage();
    }

    /**
     * The five battery views are always shown or hidden together.
     */
    private void setBatteryPredictionVisibility(int i) {
        batteryPredictedProgress.setVisibility(i);
        batteryPredictedProgressOutline.setVisibility(i);
        batteryProgress.setVisibility(i);
        batteryProgressOutline.setVisibility(i);
        batteryProgressArrow.setVisibility(i);
    }

    private void setObservers() {
        // The service arrives through the view model's service connection. The buttons become
        // visible only then, because their click handlers need the service.
        viewModel.getTimerService().observe(this, s -> {
            if (s != null) {
                timerService = s;
                timer_button_layout.setVisibility(View.VISIBLE);
                viewModel.startListening(timerService);
            }
        });

        viewModel.getTimerName().observe(this, s -> {
            if (s != null) {
                timer_name.setText(s);
            }
        });

        viewModel.getTimerIcon().observe(this, s -> {
            if(s != null) {
                // The icon is stored as a drawable resource name, which is resolved to an id at
                // run time with getIdentifier.
                timerIcon.setImageDrawable(AppCompatResources.getDrawable(this, getApplicationContext().getResources().getIdentifier(s, "drawable", "de.fennovia.sportstimerforwearos")));
                timerIcon.setVisibility(View.VISIBLE);
            }
        });

        viewModel.getSectionName().observe(this, s -> {
            if(s != null) {
                section_name.setText(s);
            }
        });

        viewModel.getTimerStatus().observe(this, timerStatus -> {
            if (timerStatus != null) {
                this.timerStatus = timerStatus;
                // timer finished
                if (this.timerStatus == TimerService.TIMER_STATUS_FINISHED) {
                    finish();
                }
            }
        });

        // section states: 0 init, 1 running, 2 paused, 3 afterrun, 4 finished
        viewModel.getSectionStatus().observe(this, sectionStatus -> {
            if(sectionStatus != null) {
                this.sectionStatus = sectionStatus;
                // A new section resets the progress and tint and stops both chronometers, which
                // show the new bases once these arrive.
                if(sectionStatus == TimerService.SECTION_STATUS_NOT_STARTED) {

                    timerProgress.setProgress(0);
                    timerProgress.setProgressTintList(ColorStateList.valueOf(getColor(R.color.blue)));
                    chronometer_actual.setTextColor(getColor(R.color.white));
                    button_start.setImageDrawable(getDrawable(R.drawable.ic_start_white));
                    button_start.setBackground(getDrawable(R.drawable.bg_circle_green));

                    chronometer_actual.stop();
                    chronometer_current.stop();
                } else if(sectionStatus == TimerService.SECTION_STATUS_RUNNING) {

                    button_start.setImageDrawable(getDrawable(R.drawable.ic_pause_white));
                    button_start.setBackground(getDrawable(R.drawable.bg_circle_yellow));

                    chronometer_actual.start();
                    chronometer_current.start();
                } else if(sectionStatus == TimerService.SECTION_STATUS_PAUSED) {

                    button_start.setImageDrawable(getDrawable(R.drawable.ic_start_white));
                    button_start.setBackground(getDrawable(R.drawable.bg_circle_green));

                    // For a stoppable section, pausing freezes the actual chronometer. Otherwise
                    // the actual time keeps running and the current chronometer is shown, so the
                    // gap is visible. The current chronometer stops in both cases.
                    if(timerService.isActiveSectionStoppable()) {
                        chronometer_actual.stop();
                    } else {
                        chronometer_current.setVisibility(View.VISIBLE);
                    }
                    chronometer_current.stop();
                } else if(sectionStatus == TimerService.SECTION_STATUS_OVERTIME) {

                    button_start.setImageDrawable(getDrawable(R.drawable.ic_finish_white));
                    button_start.setBackground(getDrawable(R.drawable.bg_circle_blue));

                } else if(sectionStatus == TimerService.SECTION_STATUS_FINISHED) {

                    button_start.setImageDrawable(getDrawable(R.drawable.ic_finish_white));
                    button_start.setBackground(getDrawable(R.drawable.bg_circle_green));

                }
            }
            // Runs on every emission, so the battery and progress views follow whether the new
            // active section is infinite.
            updateBatteryAndProgressVisibility();
        });

        viewModel.getActualChronometerBase().observe(this, aLong -> {
            if(aLong != null) {
                chronometer_actual.setBase(aLong);
                updateChronometerVisibility();
                if(timerService != null) {
                    // The maximum comes from the service in the same millisecond units the tick
                    // handler uses for progress.
                    timerProgress.setMax(timerService.getMaxProgress());
                }
            }
        });

        viewModel.getCurrentChronometerBase().observe(this, aLong -> {
            if(aLong != null) {
                chronometer_current.setBase(aLong);
                updateChronometerVisibility();
            }
        });
    }

    private void updateBatteryAndProgressVisibility() {
        if(timerService != null && timerService.isActiveSectionInfinite()) {
            setBatteryPredictionVisibility(View.INVISIBLE);
            timerProgress.setVisibility(View.INVISIBLE);
        } else {
            setBatteryPredictionVisibility(View.VISIBLE);
            timerProgress.setVisibility(View.VISIBLE);
        }
    }

    private void updateChronometerVisibility() {
        // Bases within one second of each other count as equal. Example: 5000 and 5400 differ by
        // 400, so current is hidden; 5000 and 8000 differ by 3000, so it is shown.
        long offset = chronometer_current.getBase() - chronometer_actual.getBase();
        if(offset > -1000 && offset < 1000) {
            chronometer_current.setVisibility(View.INVISIBLE);
        } else {
            chronometer_current.setVisibility(View.VISIBLE);
        }
    }

    private void addBatteryDurationObserver() {
        // The average from the battery statistics is taken as milliseconds per percent point, as
        // the comment below explains.
        LiveData<Long> averageDuration = batteryStatViewModel.getAverageDuration();
        averageDuration.observe(this, aLong -> {
            if(aLong != null && timer != null) {
                warn = true;

                // The total planned duration is the sum of all section durations. The service uses
                // it to work out the time left.
                long durationOfTimer = 0;
                for(Section s : timer.getSections()) {
                    durationOfTimer += s.getDuration();
                }

                long timeLeft = 0L;
                if(timerService != null) {
                    timeLeft = timerService.getTimeLeft(durationOfTimer);
                }

                // The average from the battery stats is used as milliseconds per percent point, so
                // the division gives the percent points still to be used. Example: 600000 ms left
                // at 120000 ms per point is 5 points, so 40 % predicts 35 %. With no service yet
                // the prediction falls back to the whole timer's duration.
                if(timerService == null) {
                    updateBatteryPredictionPercentage(getBatteryPercent() - (int) (durationOfTimer / aLong));
                } else {
                    updateBatteryPredictionPercentage(getBatteryPercent() - (int) (timeLeft/aLong));
                }

                checkBatteryWarning();
            }
        });
    }

    private void setOnClickListeners() {
        // One button steps through the section states: not started starts, paused resumes, running
        // pauses, and overtime moves to the next section. A finished section does nothing.
        button_start.setOnClickListener(v -> {
            if (timerService != null) {
                if(sectionStatus == TimerService.SECTION_STATUS_NOT_STARTED) {
                    timerService.start();
                } else if(sectionStatus == TimerService.SECTION_STATUS_PAUSED) {
                    timerService.resume();
                } else if(sectionStatus == TimerService.SECTION_STATUS_RUNNING) {
                    timerService.pause();
                } else if(sectionStatus == TimerService.SECTION_STATUS_OVERTIME) {
                    timerService.next();
                }
            }
        });
        button_skip.setOnClickListener(v -> {
            if (timerService != null) {
                timerService.next();
            }
        });
        button_stop.setOnClickListener(v -> {
            if (timerService != null) {
                timerService.stop();
            }
        });
    }

    private void setOnChronometerTickListener() {
        // Runs on each tick of the actual chronometer. Progress is the time elapsed since its base
        // minus the service's head start. Example: base 10000 ms ago and head start 3000 gives
        // progress 7000.
        chronometer_actual.setOnChronometerTickListener(c -> {
            if ((sectionStatus == TimerService.SECTION_STATUS_RUNNING
                    || sectionStatus == TimerService.SECTION_STATUS_PAUSED && !timerService.isActiveSectionStoppable())
                    && timerService != null) {
                timerProgress.setProgress((int) (SystemClock.elapsedRealtime() - chronometer_actual.getBase()
                        - timerService.getHeadStart()), true);
            }
            if (sectionStatus == TimerService.SECTION_STATUS_NOT_STARTED) {
                timerProgress.setProgress(0);
            }
            // Overtime fills the bar and turns it red; the not-started branch sets it back.
            if (sectionStatus == TimerService.SECTION_STATUS_OVERTIME) {
                timerProgress.setProgress(timerProgress.getMax());
                timerProgress.setProgressTintList(ColorStateList.valueOf(getColor(R.color.red)));
            }
            updateBatteryPercentage();
            if (timerService != null) {
                formatActualChronometer();
            }

            // Battery statistics and the warning are refreshed once per tick, so the flash in
            // checkBatteryWarning alternates about once per tick.
            updateBatteryStats();

            checkBatteryWarning();
        });

        chronometer_current.setOnChronometerTickListener(c -> {
            if (timerService != null) {
                formatCurrentChronometer();
            }
        });
    }

    /**
     * Stores one BatteryStat per percent change, holding the old and new percent and the
     * milliseconds since the previous change. Example: 80 to 79 after 90000 ms gives from 80, to
     * 79, duration 90000. These rows feed the average used for the prediction.
     */
    private void updateBatteryStats() {
        currentBatteryPercent = getBatteryPercent();
        if(currentBatteryPercent != lastBatteryPercent) {
            if(batteryChangeTimeStamp != 0L) {
                // insert battery charge stat into table
                BatteryStat batteryStat = new BatteryStat();
                batteryStat.setPercent_from(lastBatteryPercent);
                batteryStat.setPercent_to(currentBatteryPercent);
                batteryStat.setDuration(System.currentTimeMillis() - batteryChangeTimeStamp);
                batteryStat.setDate(new Date(System.currentTimeMillis()));
                batteryStatViewModel.insert(batteryStat);

                lastBatteryPercent = currentBatteryPercent;
            }
            // Restarting the clock here means the next row measures only the time for one step.
            batteryChangeTimeStamp = System.currentTimeMillis();
            lastBatteryPercent = currentBatteryPercent;

        }
    }

    private void checkBatteryWarning() {
        // Infinite sections have no prediction, so the background and the prediction bar are left
        // alone.
        if(timerService != null && !timerService.isActiveSectionInfinite()) {
            TransitionDrawable transition = (TransitionDrawable) constraintLayout.getBackground();
            if (warn) {
                batteryPredictedProgressOutline.setVisibility(View.VISIBLE);
                batteryPredictedProgress.setVisibility(View.VISIBLE);
                // Below 10 percent predicted, each call flips the background transition over 900
                // ms, so repeated ticks make the screen pulse.
                if(batteryPredictedProgress.getProgress() < 10){
                    if (isBackgroundBlack) {
                        transition.startTransition(900);
                        isBackgroundBlack = false;
                    } else {
                        transition.reverseTransition(900);
                        isBackgroundBlack = true;
                    }
                }
            } else {
                if (!warn) {
                    batteryPredictedProgressOutline.setVisibility(View.INVISIBLE);
                    batteryPredictedProgress.setVisibility(View.INVISIBLE);
                }
                // Without a warning, the background goes back to black quickly (100 ms) if a pulse
                // left it lit.
                if (!isBackgroundBlack) {
                    transition.reverseTransition(100);
                    isBackgroundBlack = true;
                }
            }
        }
    }

    /**
     * The chronometer's own text is replaced each tick, so count-down sections and overtime can be
     * shown.
     */
    private void formatActualChronometer() {
        chronometer_actual.setText(baseToString(chronometer_actual.getBase(), true));

        if(sectionStatus == TimerService.SECTION_STATUS_OVERTIME) {
            chronometer_actual.setTextColor(getColor(R.color.red));
        } else {
            chronometer_actual.setTextColor(getColor(R.color.white));
        }

    }

    private void formatCurrentChronometer() {
        chronometer_current.setText(baseToString(chronometer_current.getBase(), false));
    }

    /**
     * Counts up (now minus base) for count-up sections, and for the actual timer of a count-down
     * section in overtime. Otherwise it counts down as base minus now plus max progress plus the
     * section head start. Example: max 60000, head start 0, base set 20000 ms ago gives 40000,
     * shown as 00:40.
     */
    private String baseToString(Long base, boolean isActualTimer) {
        long time;
        if((!timerService.isActiveSectionCountDown() || isActualTimer)
                && (!timerService.isActiveSectionCountDown() || sectionStatus == TimerService.SECTION_STATUS_OVERTIME)) {
            time = SystemClock.elapsedRealtime() - base;
        } else {
            time = base - SystemClock.elapsedRealtime() + timerService.getMaxProgress() + timerService.getActiveSectionHeadStart();
        }
        // Negative values are clamped to zero, so a count-down shows 00:00 instead of a negative
        // time.
        if (time < 0) time = 0;

        // Formats as mm:ss, with minutes not capped at 59. Example: 125000 ms gives minutes 2 and
        // seconds 5, so "02:05". Overtime on the actual timer adds a "+".
        int minutes = (int) (time / 60000);
        int seconds = (int) (time - (minutes * 60000)) / 1000;
        String ms = (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);

        if(sectionStatus == TimerService.SECTION_STATUS_OVERTIME && isActualTimer) return "+" + ms;

        return ms;
    }

    private void updateBatteryPercentage() {
        int batteryPercent = getBatteryPercent();

        setProgress(batteryPercent, batteryProgress);
    }

    /**
     * The bar is redrawn only when the value changes. Color bands: above 50 green, 31 to 50
     * yellow, 21 to 30 orange, 20 and below red. The same bands serve the live and the predicted
     * bar.
     */
    private void setProgress(int battery, ProgressBar batteryProgressBar) {
        if(batteryProgressBar.getProgress() != battery) {
            batteryProgressBar.setProgress(battery, true);
            if (battery > 50) {
                batteryProgressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.green)));
            } else if (battery > 30) {
                batteryProgressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.yellow)));
            } else if (battery > 20) {
                batteryProgressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.orange)));
            } else {
                batteryProgressBar.setProgressTintList(ColorStateList.valueOf(getColor(R.color.red)));
            }
        }
    }

    private void updateBatteryPredictionPercentage(int percentage) {
        setProgress(percentage, batteryPredictedProgress);
    }

    private int getBatteryPercent() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast. Registering a null receiver returns its
        // last intent without subscribing, so this can be polled on every tick.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = -1;
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        // Level over scale is scaled to a percent and truncated. Example: 45 of 100 gives 45.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding on each resume pairs with the unbind in onPause. On the first resume the
        // service is usually still unknown, and the service observer starts listening when it
        // arrives.
        this.bindService();
        if (timerService != null) {
            viewModel.startListening(timerService);
            timerService.moveToBackground();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Listening stops before unbinding, so the view model stops reading from a service this
        // screen is about to let go.
        viewModel.stopListening();
        if (timerService != null) {
            timerService.moveToForeground();
        }
        this.unbindService();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void startService() {
        // The timer travels as JSON under TIMER_TO_START. Starting the service, not only binding
        // to it, lets it keep running after onPause unbinds.
        final Intent serviceIntent = new Intent(this, TimerService.class);
        serviceIntent.putExtra("TIMER_TO_START", TimerManager.timerToJSON(timer));
        startService(serviceIntent);
        this.bindService();
    }


    private void bindService() {
        this.bindService(new Intent(this, TimerService.class), viewModel.getServiceConnection(), Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        // Unbinding a connection that is not registered throws IllegalArgumentException. It is
        // ignored here so onPause can call this without knowing whether a bind succeeded.
        try {
            this.unbindService(viewModel.getServiceConnection());
        } catch (IllegalArgumentException e) {

        }
    }



}
