package biblia.reina.valera.de.estudio;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * The callback LocationHelper registers: hands each result on to the helper.
 */
public class LocationCallbackImpl extends LocationCallback {

    private final LocationHelper helper;

    public LocationCallbackImpl(LocationHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        helper.onLocationResult(result);
    }
}
