/*
 * Wraps the fused location client behind a lazily created singleton. requestUpdates replaces any
 * running request with a high-accuracy one and keeps the caller's listener. Results passed to
 * onLocationResult reach that listener and update BibleApp.lastLocation, and stopUpdates undoes
 * the registration.
 */
package biblia.reina.valera.de.estudio;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationHelper extends LocationCallback {

    private static LocationHelper instance = null;

    private LocationListener listener;
    private LocationCallback callback;
    private FusedLocationProviderClient client;

    public static LocationHelper getInstance() {
        if (instance == null) instance = new LocationHelper();
        return instance;
    }

    public interface LocationListener {
        void onLocation(LocationResult result);
    }

    /**
     * Intervals are in milliseconds: updates every 20 s, never faster than 5 s, and batched for up
     * to 30 s.
     */
    private LocationRequest createRequest() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setFastestInterval(5 * 1000);
        request.setMaxWaitTime(30 * 1000);
        request.setInterval(20 * 1000);
        return request;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        if (listener != null) listener.onLocation(result);
        if (result != null) {
            BibleApp.lastLocation = result.getLastLocation();
        }
    }

    public void stopUpdates() {
        // Does nothing once the client is cleared, so repeated calls are harmless; if removal
        // throws SecurityException, the client stays set but the listener is still dropped.
        if (client != null) {
            try {
                client.removeLocationUpdates(callback);
                client = null;
            } catch (SecurityException ignored) {}
            listener = null;
        }
    }

    /**
     * Checks no permission itself; callers must already hold location permission, as
     * PermissionFragment.requestLocation checks first.
     */
    @SuppressLint("MissingPermission")
    public void requestUpdates(Context context, LocationListener listener) {
        // A second call first removes the callback that the earlier one left running.
        stopUpdates();
        this.listener = listener;
        this.callback = new LocationCallbackImpl(this);

        client = LocationServices.getFusedLocationProviderClient(context);
        // A null Looper makes the callbacks run on the calling thread's looper, so this must be
        // called from a thread that has one.
        client.requestLocationUpdates(createRequest(), callback, null);
    }

}
