package biblia.reina.valera.de.estudio;

import android.app.Activity;

/**
 * Records each screen shown through Analytics.
 */
public enum ToolbarHelper {
    INSTANCE;

    public void trackScreen(Activity activity, String name) {
        Analytics.INSTANCE.logEvent(activity, "Screen", "View", name);
    }
}
