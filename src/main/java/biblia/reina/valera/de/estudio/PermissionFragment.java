/*
 * Renders one slide of a permission onboarding pager, chosen by a position argument that indexes
 * four parallel resource arrays. Tapping the icon or the allow button runs the step that matches
 * the slide's title. Location and phone-state requests go through EasyPermissions with request
 * codes 25 and 35, the overlay step goes to AppUtils, and the autostart step starts the first
 * resolvable intent from AppUtils; results are logged to Analytics. When a slide becomes visible,
 * it reruns the step stored as BibleApp's permission page and records its own title there, and
 * onDestroy resets that page to 0. Location fixes go to BibleApp.lastLocation.
 */
package biblia.reina.valera.de.estudio;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationResult;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionFragment extends Fragment implements EasyPermissions.PermissionCallbacks, LocationHelper.LocationListener {

    private Context context;
    /**
     * Slide index, 0 to 5, into titleRes, descRes, iconRes and bgRes.
     */
    private int position;
    /**
     * The title string id of the step stored in BibleApp when this fragment was created, or 0 for
     * none; 0 falls to the default branch in runPermissionAction and does nothing.
     */
    private int pageState;
    /**
     * Null when getContext returned null in onCreate, so the writes below check it first.
     */
    private SharedPreferences prefs;
    /**
     * Set only once a location request starts, so onStop stops updates only after that.
     */
    private LocationHelper locationHelper;
    private Runnable hideRunnable;
    private final PermissionHandler handler;

    private final Analytics analytics = Analytics.INSTANCE;
    private final AppUtils utils = AppUtils.INSTANCE;

    /**
     * The four arrays run in the same slide order, and a new slide needs an entry in each or
     * onViewCreated indexes past the end. The title ids also serve as step keys in the switches
     * below.
     */
    private static final int[] titleRes = {
            R.string.permissions_subtitle,
            R.string.location_title,
            R.string.phone_state_title,
            R.string.overlay_title,
            R.string.autostart_title,
            R.string.finish_title
    };

    private static final int[] descRes = {
            R.string.permissions_desc,
            R.string.location_desc,
            R.string.phone_state_desc,
            R.string.overlay_desc,
            R.string.autostart_desc,
            R.string.finish_desc
    };

    private static final int[] iconRes = {
            R.drawable.ic_list,
            R.drawable.ic_location,
            R.drawable.ic_phone_state,
            R.drawable.ic_overlay,
            R.drawable.ic_start,
            R.drawable.ic_checked,
    };

    private static final int[] bgRes = {
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg,
            R.drawable.gradient_bg
    };

    public PermissionFragment() {
        handler = new PermissionHandler(this);
        pageState = 0;
    }

    /**
     * Keeps the position and count in the argument Bundle, which the fragment framework restores
     * when it recreates the fragment, unlike plain fields.
     */
    public static PermissionFragment newInstance(int position, int quantity) {
        PermissionFragment fragment = new PermissionFragment();

        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        if (context != null) prefs = utils.getPrefs(context);

        // Read only here, so later changes to the stored page do not reach this instance.
        pageState = ((BibleApp) requireActivity().getApplication()).getPermissionPage();

        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackground(requireActivity().getDrawable(bgRes[position]));
        TextView subtitle = view.findViewById(R.id.subTitle);
        TextView description = view.findViewById(R.id.description);
        ImageView icon = view.findViewById(R.id.logoIcon);
        subtitle.setText(titleRes[position]);
        description.setText(descRes[position]);
        icon.setImageResource(iconRes[position]);
        final TextView allowButton = view.findViewById(R.id.allowButton);
        if (allowButton != null) {
            // The intro slide hides its button, and the finish slide relabels it with the
            // never_permission text that the click handler below tests for.
            if (titleRes[position] == R.string.permissions_subtitle) {
                allowButton.setVisibility(View.GONE);
            } else if (titleRes[position] == R.string.finish_title) {
                allowButton.setText(getString(R.string.never_permission));
            }
        }
        if (allowButton != null) {
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The choice rests on the label text: only a button showing never_permission
                    // opens the confirmation, and any other label runs the slide's step.
                    if (allowButton.getText().toString().contentEquals(context.getText(R.string.never_permission))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popupRationaleStyle);
                        builder.setTitle(context.getString(R.string.are_you_sure));
                        builder.setMessage(context.getString(R.string.never_permission_body));
                        builder.setCancelable(false);
                        builder.setPositiveButton(context.getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming only sets neverPermissions and logs the click; the
                                // dialog cannot be cancelled, and No just closes it.
                                if (prefs != null) {
                                    prefs.edit().putBoolean("neverPermissions", true).apply();
                                }
                                analytics.logEvent(context, "Intro", "Click", "Never permissions");
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.exit_no), null);
                        builder.show();
                    } else {
                        requestPermission(position);
                    }

                }
            });
        }
        // On the intro and finish slides the title matches no case, so a tap here does nothing.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission(position);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Takes a title string id rather than a position, so it can replay the stored pageState. It
     * mirrors requestPermission, except that overlay success is not logged.
     */
    private void runPermissionAction(int resId) {
        switch (resId) {
            case R.string.autostart_title:
                // Starts only the first intent the device can resolve and marks the step done in
                // both preference stores; if none resolves, nothing is started or stored.
                for (Intent intent : utils.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (prefs != null) prefs.edit().putInt("chinesePermission", 1).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                return;
            case R.string.location_title:
                requestLocation();
                return;
            case R.string.overlay_title:
                utils.requestOverlayPermission(context, this);
                return;
            case R.string.phone_state_title:
                requestPhoneState();
                return;
            default:
                return;
        }
    }

    /**
     * Maps the slide position to its title to pick the step; the boolean returned by
     * requestOverlayPermission decides whether a grant is logged.
     */
    public void requestPermission(int position) {
        handler.removeCallbacks(hideRunnable);
        switch (titleRes[position]) {
            case R.string.autostart_title:
                for (Intent intent : utils.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        if (prefs != null) prefs.edit().putInt("chinesePermission", 1).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                        break;
                    }
                }
                return;
            case R.string.location_title:
                requestLocation();
                return;
            case R.string.overlay_title:
                if (utils.requestOverlayPermission(context, this)) {
                    analytics.logEvent(context, "Permission", "Overlay", "Granted");
                }
                return;
            case R.string.phone_state_title:
                requestPhoneState();
                return;
            default:
                return;
        }
    }

    private void requestLocation() {
        // With coarse location already granted, updates start with this fragment as listener.
        // Otherwise the request uses code 25, and a grant comes back here through
        // onPermissionsGranted to start them.
        if (EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            locationHelper = LocationHelper.getInstance();
            locationHelper.requestUpdates(context, this);
        } else EasyPermissions.requestPermissions(utils.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
    }

    private void requestPhoneState() {
        // When the permission is already granted, this does nothing and logs nothing.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE))
            EasyPermissions.requestPermissions(utils.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
    }

    @Override
    public void onLocation(LocationResult result) {
        // LocationHelper.onLocationResult writes this same field after calling its listener.
        if (result != null) {
            BibleApp.lastLocation = result.getLastLocation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs for any request code; the overlay check exists only from API 23, so older devices
        // never see this toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Code 25 is the location request and 35 the phone-state one, matching the codes passed to
        // buildPermissionRequest; every denial also shows the toast.
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
            default:
                break;
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        switch (requestCode) {
            case 25:
                // Called again now that the permission is held, so this time it starts location
                // updates.
                requestLocation();
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
            default:
                break;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // position > 0 skips the intro slide; the finish slide matches no case below, so it leaves
        // the stored page unchanged.
        if (isVisibleToUser && position > 0) {
            // pageState is read once in onCreate, so this reruns the step that was stored when the
            // fragment was created.
            runPermissionAction(pageState);
            // Recording the title id lets a fragment created later read it in onCreate and replay
            // the step once visible. For example, after the location slide stores location_title,
            // a newly created slide reruns requestLocation when shown.
            switch (titleRes[position]) {
                case R.string.autostart_title:
                    ((BibleApp) requireActivity().getApplication()).setPermissionPage(R.string.autostart_title);
                    break;
                case R.string.location_title:
                    ((BibleApp) requireActivity().getApplication()).setPermissionPage(R.string.location_title);
                    break;
                case R.string.overlay_title:
                    ((BibleApp) requireActivity().getApplication()).setPermissionPage(R.string.overlay_title);
                    break;
                case R.string.phone_state_title:
                    ((BibleApp) requireActivity().getApplication()).setPermissionPage(R.string.phone_state_title);
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(hideRunnable);
        // Resets the stored page so that fragments created after this read 0 and replay nothing,
        // until a visible slide stores a title again.
        pageState = 0;
        ((BibleApp) requireActivity().getApplication()).setPermissionPage(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // LocationHelper is a shared singleton, so this stops whichever request it currently
        // holds.
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(hideRunnable);
    }

    private static class PermissionHandler extends Handler {
        public PermissionHandler(PermissionFragment fragment){
            new WeakReference<>(fragment);
        }
    }

}
