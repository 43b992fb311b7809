/*
 * Sends timers to the paired device through the Wearable Data Layer and applies timers received
 * from it to the local store through TimerViewModel. Outgoing data is serialized with Gson and put
 * as a data item at a fixed path, along with an action string that tells the receiver what to do.
 * The receive methods parse the same JSON and choose their step by that action. Each put returns a
 * Task whose outcome is only logged.
 */
package de.fennovia.sportstimerforwearos.managers;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.fennovia.sportstimerforwearos.models.Timer;
import de.fennovia.sportstimerforwearos.viewmodels.TimerViewModel;

import java.lang.reflect.Type;
import java.util.List;

public class WearableCommunicationManager {
    /**
     * Key for the action string; the send methods write the ACTION_ values below and the receive
     * methods match them.
     */
    public static final String ACTION_EXTRA = "action";
    public static final String ACTION_INSERT = "insert";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_FULL_SYNC = "full";
    /**
     * Puts one Timer as JSON under "timer" at the path "/phone-timer"; a later put to the same
     * path replaces the earlier item.
     */
    public static void sendTimer(Timer timer, Context context, String action) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/phone-timer");
        DataMap dataMap = putDataMapRequest.getDataMap();
        String t = new Gson().toJson(timer);
        dataMap.putString("timer", t);
        dataMap.putString(ACTION_EXTRA, action);
        PutDataRequest putDataReq = putDataMapRequest.asPutDataRequest();
        // Urgent requests are delivered right away instead of being batched.
        putDataReq.setUrgent();
        Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(putDataReq);

        // The listeners only log. The method returns before delivery, so callers get no result.
        dataItemTask.addOnSuccessListener(d -> {
            Log.i("DATALAYER", "DataItem was send : " + d);
        });

        dataItemTask.addOnFailureListener(d -> d.printStackTrace());
    }

    /**
     * Writes to "/phone-timer-list" under "timer-list". The matching receive method,
     * receiveTimers, acts only on insert and full sync.
     */
    public static void sendTimer(List<Timer> timers, Context context, String action) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/phone-timer-list");
        DataMap dataMap = putDataMapRequest.getDataMap();
        String t = new Gson().toJson(timers);
        dataMap.putString("timer-list", t);
        dataMap.putString(ACTION_EXTRA, action);
        PutDataRequest putDataReq = putDataMapRequest.asPutDataRequest();
        putDataReq.setUrgent();
        Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(putDataReq);

        dataItemTask.addOnSuccessListener(d -> {
            Log.i("DATALAYER", "DataItem was send : " + d);
        });

        dataItemTask.addOnFailureListener(d -> d.printStackTrace());
    }

    /**
     * Carries no timer data. The current time makes each request's content differ, since the data
     * layer only notifies listeners when an item's data changes.
     */
    public static void requestUpdate(Context context) {
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/phone-update");
        putDataMapRequest.getDataMap().putLong("TIME", System.currentTimeMillis());
        PutDataRequest putDataReq = putDataMapRequest.asPutDataRequest();
        putDataReq.setUrgent();
        Task<DataItem> dataItemTask = Wearable.getDataClient(context).putDataItem(putDataReq);

        dataItemTask.addOnSuccessListener(d -> {
            Log.i("DATALAYER", "DataItem was send : " + d);
        });

        dataItemTask.addOnFailureListener(d -> d.printStackTrace());
    }

    /**
     * Parses one Timer and applies the action to the local store. A null parse result, or an
     * action other than insert, delete or update, does nothing. action must not be null, because a
     * switch on a null String throws NullPointerException.
     */
    public static void receiveTimer(String raw_timer, Application application, String action) {
        // A new view model is built on every call from the given Application.
        TimerViewModel vm = new TimerViewModel(application);
        Gson gson = new Gson();
        Type timerType = new TypeToken<Timer>(){}.getType();
        Timer t = gson.fromJson(raw_timer, timerType);

        if (t != null) {
            switch (action) {
                case ACTION_INSERT: {
                    vm.insert(t, false);
                    break;
                }
                case ACTION_DELETE: {
                    vm.delete(t, false);
                    break;
                }
                case ACTION_UPDATE: {
                    vm.update(t, false);
                    break;
                }
            }
        }
    }

    /**
     * On a full sync the local timers are cleared before the received list is inserted, so the
     * store ends up holding only the sender's list. Delete and update actions are ignored here.
     */
    public static void receiveTimers(String raw_timers, Application application, String action) {
        TimerViewModel vm = new TimerViewModel(application);
        Gson gson = new Gson();
        Type timerType = new TypeToken<List<Timer>>(){}.getType();
        List<Timer> t = gson.fromJson(raw_timers, timerType);

        if (t != null) {
            switch (action) {
                case ACTION_INSERT: {
                    vm.insert(t, false);
                    break;
                }
                case ACTION_FULL_SYNC: {
                    // deleteAll is called before the insert; the other order would let it remove
                    // the timers just received.
                    vm.deleteAll();
                    vm.insert(t, false);
                    break;
                }
            }
        }
    }
}
