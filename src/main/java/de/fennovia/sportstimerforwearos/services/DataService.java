/*
 * Receives Wearable Data Layer change events and hands timer data on to
 * WearableCommunicationManager. For each TYPE_CHANGED event, the item's URI path decides the
 * route: the single-timer path goes to receiveTimer and the timer-list path to receiveTimers, each
 * with the serialized string and an action string read from the item's DataMap. Other paths and
 * other event types are logged or dropped without further work. The phone path constants are not
 * read in this class.
 */
package de.fennovia.sportstimerforwearos.services;

import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;

import de.fennovia.sportstimerforwearos.managers.WearableCommunicationManager;

public class DataService extends WearableListenerService {

    /**
     * Kept empty; Android creates the service through this no-argument constructor.
     */
    public DataService() {

    }

    private static final String TIMER_PATH_WEAR = "/wear-timer";
    public static final String TIMER_PATH_PHONE = "/phone-timer";
    private static final String TIMER_LIST_PATH_WEAR = "/wear-timer-list";
    public static final String TIMER_LIST_PATH_PHONE = "/phone-timer-list";
    public static final String TIMER_UPDATE_PATH_PHONE = "/phone-update";

    public static final String TIMER_LIST_EXTRA = "timer-list";
    public static final String TIMER_EXTRA = "timer";


    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        for (DataEvent dataEvent : dataEventBuffer) {
            Log.i("DATALAYER", "type: " + dataEvent.getType());
            // Every event is logged first, but only changed items are routed; deletions fall
            // through.
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = dataEvent.getDataItem();
                // Skips items whose URI has no path, so the compareTo calls below are never made
                // on null.
                if (item.getUri().getPath() == null) {
                    continue;
                }
                // compareTo returning 0 means an exact string match, so a path with any extra
                // trailing part matches neither route.
                if (item.getUri().getPath().compareTo(TIMER_PATH_WEAR) == 0) {
                    Log.i("DATALAYER", "HOST: "+ item.getUri().getHost());
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    String serializedTimer = dataMap.getString(TIMER_EXTRA);
                    String action = dataMap.getString("action");
                    WearableCommunicationManager.receiveTimer(serializedTimer, this.getApplication(), action);
                } else if (item.getUri().getPath().compareTo(TIMER_LIST_PATH_WEAR) == 0) {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    String serializedTimerList = dataMap.getString(TIMER_LIST_EXTRA);
                    String action = dataMap.getString("action");
                    WearableCommunicationManager.receiveTimers(serializedTimerList, this.getApplication(), action);
                }
            }
        }
    }


}
