/*
 * Runs one multi-section sports timer as an Android service that clients can both start and bind
 * to. Start intents carry the timer as JSON, and notification buttons send action intents back to
 * the same service; both arrive through onStartCommand, while bound clients call the public
 * methods directly. Two Chronometer objects hold the time bases. A Handler ticking once per second
 * detects when the active section runs past its duration, and each state change rebuilds the
 * single ongoing notification. Advancing activeSection past the last section marks the timer
 * finished and stops the service.
 */
package de.fennovia.sportstimerforwearos.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Chronometer;

import androidx.core.app.NotificationCompat;

import de.fennovia.sportstimerforwearos.R;
import de.fennovia.sportstimerforwearos.activities.RunTimerActivity;
import de.fennovia.sportstimerforwearos.managers.TimerManager;
import de.fennovia.sportstimerforwearos.models.Section;
import de.fennovia.sportstimerforwearos.models.Timer;

public class TimerService extends Service {

    //SECTION
    public static final int SECTION_STATUS_NOT_STARTED = 0;
    /**
     * Section status values are public so that bound clients can compare them with
     * getSectionStatus().
     */
    public static final int SECTION_STATUS_RUNNING = 1;
    public static final int SECTION_STATUS_PAUSED = 2;
    public static final int SECTION_STATUS_OVERTIME = 3;
    public static final int SECTION_STATUS_FINISHED = 4;

    //TIMER
    /**
     * Status of the whole timer, as opposed to the status of the active section.
     */
    private static final int TIMER_STATUS_READY = 0;
    private static final int TIMER_STATUS_RUNNING = 1;
    /**
     * Only the finished value is public; getActiveSection sets it as a side effect once the index
     * passes the last section.
     */
    public static final int TIMER_STATUS_FINISHED = 2;

    /**
     * Serves both as the foreground-service ID and as the notification ID, so notify, cancel and
     * startForeground all address the same notification.
     */
    private static final int SERVICE_ID = 1;
    private static final String NOTIFICATION_CHANNEL_ID = "CHANNEL_ACTIVE_TIMER";
    private static final String NOTIFICATION_CHANNEL_GROUP_ID = "GROUP_CONTINUOUS";

    /**
     * Tick period of the overtime check, also reused as the one-second head start given to the
     * overtime display.
     */
    private static final int REFRESH_DELAY_MILLISECONDS = 1000;

    /**
     * Action strings are matched in onStartCommand and attached to the notification buttons by
     * getActionIntent(String).
     */
    private static final String ACTION_START = "de.fennovia.sportstimerforwearos.START";
    private static final String ACTION_PAUSE = "de.fennovia.sportstimerforwearos.PAUSE";
    private static final String ACTION_RESUME = "de.fennovia.sportstimerforwearos.RESUME";
    private static final String ACTION_CANCEL = "de.fennovia.sportstimerforwearos.CANCEL";
    private static final String ACTION_STOP = "de.fennovia.sportstimerforwearos.STOP";

    /**
     * Extra key under which the started intent carries the timer as JSON, parsed by
     * TimerManager.jsonToTimer.
     */
    public static final String TIMER_EXTRA = "TIMER_TO_START";

    private Timer timer;
    /**
     * Index into timer.getSections(); it may reach the list size, which getActiveSection treats as
     * the finished state.
     */
    private int activeSection;
    private SharedPreferences preferences;

    // Status Stuff
    private int timerStatus;
    private int sectionStatus;

    // Timing Events
    private Handler handler;
    private Runnable runnable;

    // Chronometers
    private Chronometer actualChronometer;
    /**
     * The actual chronometer drives the overtime check, the notification and getTimeLeft. The
     * current chronometer always stops on pause, while the actual one stops only for stoppable
     * sections.
     */
    private Chronometer currentChronometer;
    /**
     * Milliseconds elapsed at pause time, so a later resume can set base to now minus the offset.
     */
    private long actualPauseOffset;
    private long currentPauseOffset;

    private Vibrator vibrator;
    private ToneGenerator toneGenerator;

    private final IBinder timerBinder = new TimerBinder();

    public class TimerBinder extends Binder {

        /**
         * Clients obtain the running instance through the binder returned by onBind and then call
         * the public methods directly.
         */
        public TimerService getService() {
            // Return this instance of TimerService so clients can call public methods
            return TimerService.this;
        }
    }

    @Override
    public void onCreate() {
        Log.i("Service", "Service Created");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return timerBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The tick is removed first so that no later tick can post a notification after it has
        // been cancelled.
        removeTickHandler();
        removeNotification();
        cancelVibrate();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        preferences = getSharedPreferences("de.fennovia.sportstimerforwearos",
                MODE_PRIVATE);

        // A null intent reaches this point when the system restarts the service. The default
        // onStartCommand result used below is START_STICKY, so such restarts can happen, and the
        // final else branch stops them.
        String action = intent != null ? intent.getAction() : null;

        if (action != null && timer == null) {
            // After the process was killed, a notification action reaches a new service that holds
            // no timer to drive.
            stopSelf();
        } else if (action != null) {
            // intent calls function
            switch (action) {
                case ACTION_START:
                    start();
                    break;
                case ACTION_RESUME:
                    resume();
                    break;
                case ACTION_PAUSE:
                    pause();
                    break;
                case ACTION_STOP:
                    stop();
                    break;
                case ACTION_CANCEL:
                    stopSelf();
            }
        } else if (intent != null) {
            // should start a timer
            boolean isNewTimer = false;
            // This local deliberately shadows the field; it is compared with this.timer below to
            // tell a repeated start of the same timer from a new one.
            Timer timer = null;
            String timerAsJson = intent.getStringExtra(TIMER_EXTRA);
            if (timerAsJson != null) {
                timer = TimerManager.jsonToTimer(timerAsJson);
            } else {
                // stopSelf does not return, so execution continues; with timer still null, the
                // branches below call stopSelf again.
                stopSelf();
            }

            // Only a timer whose first section exists is run. The two early returns keep a timer
            // without usable sections from being stored.
            if (timer == null) {
                stopSelf();
            } else if (timer.getSections() == null) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            } else if (timer.getSections().get(0) == null) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }

            // On the first start the field is still empty, so any parsed timer counts as new and
            // is initialized below.
            if (this.timer == null) {
                this.timer = timer;
                isNewTimer = true;
            }

            if (timer != null) {
                // A repeated start with the same ID keeps the running state. Only a section that
                // has not started gets fresh bases, so its head start is measured from now.
                if (timer.getId() == this.timer.getId() && !isNewTimer) {
                    // this timer is already set and the timer isn't new
                    if (sectionStatus == SECTION_STATUS_NOT_STARTED) {
                        resetChronometers();
                    }
                } else {
                    // this isn't the timer which was already set, so its a new timer
                    // initialize timer
                    this.timer = timer;
                    initializeValues();

                    // A section that is not auto-start waits in the not-started state until start
                    // arrives from a client or the notification.
                    if (isActiveSectionAutoStart()) {
                        start();
                    }
                }
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initializeValues() {
        // Initialize chronometers
        actualChronometer = new Chronometer(getApplicationContext());
        currentChronometer = new Chronometer(getApplicationContext());
        if (getActiveSection() != null) {
            // Setting the base headstart milliseconds in the past makes both chronometers show the
            // head start as already elapsed; for example, a 3000 ms head start shows 0:03 at once.
            actualChronometer.setBase(SystemClock.elapsedRealtime() - getActiveSection().getHeadstart());
            currentChronometer.setBase(SystemClock.elapsedRealtime() - getActiveSection().getHeadstart());
        } else {
            resetChronometers();
        }

        actualPauseOffset = 0;
        currentPauseOffset = 0;

        // Initialize status
        sectionStatus = SECTION_STATUS_NOT_STARTED;
        // initializeValues resets activeSection after getActiveSection has already been consulted
        // above. This is harmless because the index is 0 there or points past a timer that is
        // being replaced.
        timerStatus = TIMER_STATUS_READY;
        activeSection = 0;

        updateNotification();

        setTickHandler();
    }

    private void setTickHandler() {
        // A new timer replaces the ticks of the one before.
        removeTickHandler();
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // check if active section is over time
                if (getActiveSection() != null) {
                    // The base was set to start minus headstart, so base + duration + headstart is
                    // the start time plus duration. For example, starting at elapsed 10000 with a
                    // 2000 head start gives base 8000, and a 60000 section ends after 70000. Once
                    // sectionStatus leaves RUNNING, the check stops firing.
                    if (SystemClock.elapsedRealtime() > actualChronometer.getBase() + getActiveSection().getDuration() + getActiveSection().getHeadstart()
                            && sectionStatus == SECTION_STATUS_RUNNING && !isActiveSectionInfinite()) {
                        if (isActiveSectionSkipOvertime()) {
                            // A repeat index of -1 plays the 500 ms pattern once before the next
                            // section takes over. The OVERTIME branch passes 0, which repeats the
                            // pattern until cancelVibrate.
                            vibrate(-1);
                            playSound();
                            next();
                        } else {
                            // stop notification / timer, etc.
                            sectionStatus = SECTION_STATUS_OVERTIME;

                            // reset time to get exact time
                            actualChronometer.setBase(SystemClock.elapsedRealtime() - REFRESH_DELAY_MILLISECONDS);
                            updateNotification();
                            vibrate(0);
                            playSound();
                        }
                    }

                }
                // Restart tick
                handler.postDelayed(this, REFRESH_DELAY_MILLISECONDS);
            }
        };
        handler.postDelayed(runnable, REFRESH_DELAY_MILLISECONDS);
    }

    private void removeTickHandler() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void vibrate(int repeat) {
        // The vibrator is kept in the field so that cancelVibrate can stop a repeating pattern
        // later.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The waveform is 0 ms off, 500 ms on and 500 ms off; the repeat index selects where a
        // repetition restarts.
        final long[] pattern = { 0, 500, 500 };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
        } else {
            // deprecated in API 26
            vibrator.vibrate(pattern, repeat);
        }
    }

    /** Plays a sound which indicates the end of the section, if the user wished so.
     * This sound will only be played if the active section asks for a finish sound.
     */
    private void playSound(){
        if (isActiveSectionPlayFinishSound()){
            // Only one generator is kept: the previous section end's is released first.
            if (toneGenerator != null) {
                toneGenerator.release();
            }
            // ToneGenerator volume ranges from 0 to 100, so the tone plays at full volume on the
            // ring stream.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, 100);
            // Play a tone for 5 seconds
            toneGenerator.startTone(60, 5000);
        }

    }

    public void cancelVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public int getMaxProgress() {
        if (getActiveSection() != null) {
            // Section durations are longs in milliseconds, narrowed to int here for use as a
            // progress maximum; -1 signals that there is no active section.
            return (int) getActiveSection().getDuration();
        } else {
            return -1;
        }
    }

    public int getHeadStart() {
        if (getActiveSection() != null) {
            return (int) getActiveSection().getHeadstart();
        } else {
            return -1;
        }
    }

    public void start() {
        // startChronometers resets the bases first, so start always begins the section from its
        // head start, even after an earlier run.
        startChronometers();
        timerStatus = TIMER_STATUS_RUNNING;
        sectionStatus = SECTION_STATUS_RUNNING;
        updateNotification();
        cancelVibrate();
    }

    public void pause() {
        pauseChronometers();
        sectionStatus = SECTION_STATUS_PAUSED;
        updateNotification();
        cancelVibrate();
    }

    public void resume() {
        resumeChronometers();
        sectionStatus = SECTION_STATUS_RUNNING;
        updateNotification();
        cancelVibrate();
    }

    public void stop() {
        // The reset runs before the stop so that the next start, or the not-started notification,
        // sees fresh bases.
        resetChronometers();
        stopChronometers();
        sectionStatus = SECTION_STATUS_NOT_STARTED;
        updateNotification();
        cancelVibrate();
    }

    public void next() {
        // After the increment, getActiveSection returns null past the last section and marks the
        // timer finished.
        activeSection++;

        if (getActiveSection() == null) {
            // there are no more section, timer finished
            stopSelf();
        }
        stop();
        if (isActiveSectionAutoStart()) {
            start();
        }
    }

    private Section getActiveSection() {
        // Every section accessor goes through this method. Calling it past the end has the side
        // effect of setting TIMER_STATUS_FINISHED, except at index 0, where no section has been
        // run yet.
        if (activeSection < timer.getSections().size()) {
            return timer.getSections().get(activeSection);
        } else {
            // timer finished, there are no more sections
            if (activeSection != 0) {
                // only change timer status if not just restarted service
                timerStatus = TIMER_STATUS_FINISHED;
            }
            return null;
        }
    }

    /**
     * With no active section, a section counts as not stoppable, so pause then leaves the actual
     * chronometer running.
     */
    private Boolean isSectionStoppable() {
        if (getActiveSection() != null) {
            return getActiveSection().isStoppable();
        } else {
            return false;
        }
    }

    private void startChronometers() {
        // Safe start point
        resetChronometers();

        // Synchronize ticks
        synchronizeChronometers();

        // Start ticks
        actualChronometer.start();
        currentChronometer.start();
    }

    private void pauseChronometers() {
        // Save offset to synchronize chronometer on resume...
        currentPauseOffset = SystemClock.elapsedRealtime() - currentChronometer.getBase();
        currentChronometer.stop();

        if (isSectionStoppable()) {
            actualPauseOffset = SystemClock.elapsedRealtime() - actualChronometer.getBase();
            actualChronometer.stop();
        }
    }

    private void resumeChronometers() {
        // Sets base as "past point + offset" to resume just on time...
        currentChronometer.setBase(SystemClock.elapsedRealtime() - currentPauseOffset);

        if (isSectionStoppable()) {
            actualChronometer.setBase(SystemClock.elapsedRealtime() - actualPauseOffset);
        }

        // Synchronize ticks
        synchronizeChronometers();

        // Start ticks
        currentChronometer.start();

        if (isSectionStoppable()) {
            actualChronometer.start();
        }
    }

    private void stopChronometers() {
        currentChronometer.stop();
        actualChronometer.stop();
    }

    private void resetChronometers() {
        if (getActiveSection() != null) {
            // The head start is applied again so that a restarted section shows the same initial
            // elapsed time as a freshly initialized one.
            currentChronometer.setBase(SystemClock.elapsedRealtime() - getActiveSection().getHeadstart());
            actualChronometer.setBase(SystemClock.elapsedRealtime() - getActiveSection().getHeadstart());
        } else {
            // Without an active section, both chronometers restart from zero.
            currentChronometer.setBase(SystemClock.elapsedRealtime());
            actualChronometer.setBase(SystemClock.elapsedRealtime());
        }
    }

    private void synchronizeChronometers() {
        // Rounds startTime
        String currentBaseString = String.valueOf(currentChronometer.getBase());
        String actualBaseString = String.valueOf(actualChronometer.getBase());
        // Dropping the last three digits and appending "000" rounds a positive millisecond base
        // down to a whole second; for example, 123456789 becomes 123456000.
        String currentBaseStringRounded = currentBaseString.substring(0, currentBaseString.length() - 3) + "000";
        String actualBaseStringRounded = actualBaseString.substring(0, actualBaseString.length() - 3) + "000";
        currentChronometer.setBase(Long.valueOf(currentBaseStringRounded));
        actualChronometer.setBase(Long.valueOf(actualBaseStringRounded));
    }

    public void moveToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // From API 34 onward, startForeground takes a foreground service type, here data sync.
            startForeground(SERVICE_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(SERVICE_ID, buildNotification());
        }
    }

    public void moveToBackground() {
        // Passing false leaves the ongoing notification in place while the service leaves the
        // foreground.
        stopForeground(false);
    }

    private void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // Reusing SERVICE_ID replaces the current notification. setOnlyAlertOnce in the
            // builder keeps these updates from alerting again.
            notificationManager.notify(SERVICE_ID, buildNotification());
        }
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(SERVICE_ID);
        }
    }

    private Notification buildNotification() {
        // Creating the group and channel is repeated on each build. The channel name therefore
        // follows the current timer's name.
        createNotificationChannelGroup();
        createNotificationChannel();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);

        notificationBuilder.setContentTitle(timer.getName());
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setOnlyAlertOnce(true);

        if (sectionStatus == SECTION_STATUS_RUNNING) {
            if (isActiveSectionCountDown()) {
                // The section ends at base plus duration plus headstart, as the tick handler
                // checks, so "when" is that end in wall-clock time and the notification counts down
                // to it. For example, a 60000 ms section places "when" 60 s in the future at start.
                notificationBuilder.setWhen(System.currentTimeMillis() + (actualChronometer.getBase() - SystemClock.elapsedRealtime() + getActiveSection().getDuration() + getActiveSectionHeadStart()));
                // What setChronometerCountDown sets; in core 1.3.0 it fails on a builder whose
                // extras are not created yet.
                notificationBuilder.getExtras().putBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN, true);
            } else {
                // "when" is placed at the wall-clock moment of the base, so the system chronometer
                // counts up the same elapsed time. For example, a base 45000 ms ago puts "when" 45
                // s in the past.
                notificationBuilder.setWhen(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - actualChronometer.getBase()));
            }

            notificationBuilder.setUsesChronometer(true);
            notificationBuilder.addAction(R.drawable.ic_pause_white, getString(R.string.notification_action_pause), getActionIntent(ACTION_PAUSE));
        } else if (sectionStatus == SECTION_STATUS_PAUSED) {
            if (isSectionStoppable()) {
                // A stoppable section is frozen during a pause, so static text replaces the
                // running chronometer.
                notificationBuilder.setUsesChronometer(false);
                notificationBuilder.setContentText(getString(R.string.notification_timer_paused));
            } else {
                // A non-stoppable section keeps its actual chronometer running while paused, so
                // the notification keeps counting as well.
                notificationBuilder.setWhen(System.currentTimeMillis() - (SystemClock.elapsedRealtime() - actualChronometer.getBase()));
                notificationBuilder.setUsesChronometer(true);
            }
            notificationBuilder.addAction(R.drawable.ic_start_white, getString(R.string.notification_action_resume), getActionIntent(ACTION_RESUME));
        } else if (sectionStatus == SECTION_STATUS_NOT_STARTED) {
            notificationBuilder.setUsesChronometer(false);
            notificationBuilder.setContentText(getString(R.string.notification_timer_not_started));
            notificationBuilder.addAction(R.drawable.ic_start_white, getString(R.string.notification_action_start), getActionIntent(ACTION_START));
        } else if (sectionStatus == SECTION_STATUS_OVERTIME) {
            // With no "when" set, the chronometer uses the build time, so overtime is counted from
            // when this notification was built.
            notificationBuilder.setUsesChronometer(true);
            notificationBuilder.setContentText(getString(R.string.notification_timer_finished));
        }
        notificationBuilder.addAction(R.drawable.ic_stop_white, getString(R.string.notification_action_stop), getActionIntent(ACTION_STOP));
        // A tap on the notification body opens the timer activity instead of sending an action to
        // the service.
        notificationBuilder.setContentIntent(getActionIntent());
        notificationBuilder.addAction(R.drawable.ic_cancel_white, getString(R.string.notification_action_cancel), getActionIntent(ACTION_CANCEL));

        notificationBuilder.setSmallIcon(timer.getDrawableId(this));

        return notificationBuilder.build();
    }

    private void createNotificationChannelGroup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NOTIFICATION_CHANNEL_GROUP_ID is the group's app-local ID
            CharSequence name = getString(R.string.notification_channel_group_name);
            NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(NOTIFICATION_CHANNEL_GROUP_ID, name);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                notificationManager.createNotificationChannelGroup(notificationChannelGroup);
            }
        }
    }

    /**
     * Creates a {@link NotificationChannel} which is active during the timer-run
     * <h6>Requires API Level 26</h6>
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = timer.getName();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // IMPORTANCE_HIGH lets the timer notification appear as a heads-up alert.
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setGroup(NOTIFICATION_CHANNEL_GROUP_ID);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(NOTIFICATION_SERVICE);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    private PendingIntent getActionIntent() {
        Intent notificationIntent = new Intent(this, RunTimerActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
        return PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent getActionIntent(String action) {
        Intent actionIntent = new Intent(this, TimerService.class);
        actionIntent.setAction(action);
        // All action intents share request code 0, but their actions differ, so
        // Intent.filterEquals keeps them distinct instead of overwriting one another.
        return PendingIntent.getService(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
    }

    public long getActualChronometerBase() {
        // Clients use the bases to draw their own chronometers with the same time origin as the
        // service.
        return actualChronometer.getBase();
    }

    public long getCurrentChronometerBase() {
        return currentChronometer.getBase();
    }

    public int getSectionStatus() {
        return sectionStatus;
    }

    public int getTimerStatus() {
        return timerStatus;
    }

    public Boolean isActiveSectionStoppable() {
        return isSectionStoppable();
    }

    public String getActiveSectionName() {
        if (getActiveSection() != null) {
            return getActiveSection().getName();
        } else {
            return getString(R.string.timer_service_error);
        }
    }

    public Long getActiveSectionHeadStart() {
        if (getActiveSection() != null) {
            return getActiveSection().getHeadstart();
        } else {
            // With no active section, the head start falls back to 0 so that the arithmetic in
            // buildNotification still works.
            return 0L;
        }
    }

    public Boolean isActiveSectionCountDown() {
        if (getActiveSection() != null) {
            return getActiveSection().isCountDown();
        } else {
            return false;
        }
    }

    public Boolean isActiveSectionAutoStart() {
        if (getActiveSection() != null) {
            return getActiveSection().isAutoStart();
        } else {
            return false;
        }
    }
    public Boolean isActiveSectionSkipOvertime() {
        if (getActiveSection() != null) {
            return getActiveSection().isSkipOvertime();
        } else {
            return false;
        }
    }
    public Boolean isActiveSectionInfinite() {
        if (getActiveSection() != null) {
            return getActiveSection().isInfinite();
        } else {
            return false;
        }
    }

    public Boolean isActiveSectionPlayFinishSound() {
        if (getActiveSection() != null) {
            return getActiveSection().isPlayFinishSound();
        } else {
            return false;
        }
    }

    public String getTimerName() {
        if (timer != null) {
            return timer.getName();
        } else {
            return getString(R.string.timer_service_error);
        }
    }

    public String getTimerIcon() {
        if (timer != null) {
            return timer.getDrawable();
        } else {
            return getString(R.string.timer_service_error);
        }
    }

    /**
     * @param timerDuration the duration of the timer (in milliseconds)
     * @return the {@code timerDuration} subtracted by the durations of the finished sections
     * and the elapsed time of the active section
     */
    public long getTimeLeft(Long timerDuration) {
        long timeLeft = timerDuration;
        if (timer != null) {
            if (timer.getSections() != null) {
                for (int i = 0; i < timer.getSections().size(); i++) {
                    if (i == activeSection) {
                        // The elapsed time of the active section includes its head start, because
                        // the base lies headstart before the real start. Example: sections of
                        // 30000, 60000 and 20000 ms, active index 1 with 10000 ms elapsed, and a
                        // total of 110000 leave 70000.
                        timeLeft -= SystemClock.elapsedRealtime() - actualChronometer.getBase();
                    } else if (i < activeSection) {
                        // Sections after the active one are left untouched, so their durations
                        // remain in the result.
                        timeLeft -= timer.getSections().get(i).getDuration();
                    }
                }
            }
        }
        return timeLeft;
    }

    public Timer getTimer() {
        return timer;
    }
}
