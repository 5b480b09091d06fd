/*
 * Records page visits and named events by writing one info line per call to the Android log,
 * tagged so they can be filtered together.
 */
package cn.branonex.financial_v2.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The app's usage statistics: page visits and named events, written to the log under the tag
 * "Analytics" (no statistics service ships with the app).
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * The page is named by the activity's simple class name, so two activities with the same
     * simple name in different packages log alike.
     */
    public static void onResume(Activity activity) {
        Log.i(TAG, "page start " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "page end " + activity.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }

    /**
     * The map is written through its toString, key and value pairs in the map's own iteration
     * order.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, "event " + eventId + " " + params);
    }

    public static void onEventValue(Context context, String eventId, String value) {
        Log.i(TAG, "event " + eventId + " value " + value);
    }
}
