package biblia.reina.valera.de.estudio;

import android.app.Application;
import android.location.Location;

/**
 * Application-wide state: the ad retry count, the last location reported and the permission
 * intro page last recorded (a string resource id, or 0).
 */
public class BibleApp extends Application {

    public static int adRetryCount = 0;
    public static Location lastLocation;

    private int permissionPage = 0;

    public int getPermissionPage() {
        return permissionPage;
    }

    public void setPermissionPage(int permissionPage) {
        this.permissionPage = permissionPage;
    }
}
