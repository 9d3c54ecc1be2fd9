package biblia.reina.valera.de.estudio;

import android.content.Context;
import android.util.Log;

/**
 * No analytics service is available here, so each event is written to Android's log.
 */
public enum Analytics {
    INSTANCE;

    public static final String TAG = "Analytics";

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
