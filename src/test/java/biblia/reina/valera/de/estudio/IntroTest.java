/*
 * Tests the permission intro. It checks the six slides' titles, descriptions, icons and buttons,
 * and what the allow buttons do for location, phone state, overlay and autostart. It also checks
 * that the final "never" choice stops MainActivity from starting the intro. start clears
 * BibleApp.lastLocation and builds the activity. slide(i) moves the pager, idles the main looper
 * so the page exists, and returns its fragment. Clicks are followed by idling so that posted work
 * runs before the assertions.
 */
package biblia.reina.valera.de.estudio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private IntroActivity activity;
    private ViewPager pager;

    @Before
    public void start() {
        // lastLocation is static and persists between tests, so clearing it makes the later
        // non-null check prove this test's fix.
        BibleApp.lastLocation = null;
        activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The pager is the content view's only child because IntroActivity sets it as the content
        // view directly.
        pager = (ViewPager) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private PermissionFragment slide(int i) {
        // The jump is made without smooth scrolling. After idling, instantiateItem hands back the
        // fragment already added for page i rather than a new one.
        pager.setCurrentItem(i, false);
        idle();
        return (PermissionFragment) pager.getAdapter().instantiateItem(pager, i);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void clickAllow(PermissionFragment f) {
        f.requireView().findViewById(R.id.allowButton).performClick();
        idle();
    }

    @Test
    public void showsSixSlides() {
        assertEquals(6, pager.getAdapter().getCount());
        int[] titles = {R.string.permissions_subtitle, R.string.location_title, R.string.phone_state_title,
                R.string.overlay_title, R.string.autostart_title, R.string.finish_title};
        int[] descs = {R.string.permissions_desc, R.string.location_desc, R.string.phone_state_desc,
                R.string.overlay_desc, R.string.autostart_desc, R.string.finish_desc};
        int[] icons = {R.drawable.ic_list, R.drawable.ic_location, R.drawable.ic_phone_state,
                R.drawable.ic_overlay, R.drawable.ic_start, R.drawable.ic_checked};
        for (int i = 0; i < 6; i++) {
            View v = slide(i).requireView();
            assertEquals(activity.getString(titles[i]), text(v, R.id.subTitle));
            assertEquals(activity.getString(descs[i]), text(v, R.id.description));
            assertEquals(icons[i], shadowOf(((ImageView) v.findViewById(R.id.logoIcon)).getDrawable()).getCreatedFromResId());
            View allow = v.findViewById(R.id.allowButton);
            // Slide 0 hides the allow button and every other slide shows it; slide 5's button
            // reads never_permission instead of allow.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, allow.getVisibility());
            assertEquals(activity.getString(i == 5 ? R.string.never_permission : R.string.allow), text(v, R.id.allowButton));
        }
    }

    @Test
    public void locationAllowedEndsInLastLocation() {
        PermissionFragment f = slide(1);
        clickAllow(f);
        // The location slide requests only ACCESS_COARSE_LOCATION.
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(req);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, req.requestedPermissions);

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and the permission granted before the result is
        // delivered, so the location request that follows can succeed.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The grant goes through the activity with the same request code the request used.
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(40.4168);
        loc.setLongitude(-3.7038);
        loc.setTime(System.currentTimeMillis());
        // The simulated fix must end up in BibleApp.lastLocation with the same coordinates, within
        // 1e-6.
        shadowOf(lm).simulateLocation(loc);
        idle();
        assertNotNull(BibleApp.lastLocation);
        assertEquals(40.4168, BibleApp.lastLocation.getLatitude(), 1e-6);
        assertEquals(-3.7038, BibleApp.lastLocation.getLongitude(), 1e-6);

        // The grant path showed no dialog and no toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A denial passed straight to the fragment shows the no_permission_alert toast.
        f.onRequestPermissionsResult(25, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneStateAndOverlay() {
        // The phone-state slide requests only READ_PHONE_STATE.
        clickAllow(slide(2));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        clickAllow(slide(3));
        // The overlay slide opens the system overlay settings for this package, for a result; a
        // cancelled result shows the no_permission_alert toast.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(activity.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autostartOpensFirstScreenThatResolves() {
        PermissionFragment f = slide(4);
        clickAllow(f);
        // When no autostart screen resolves, nothing is started and neither preference is written.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(AppUtils.INSTANCE.getPrefs(activity).contains("chinesePermission"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("pref_perm_autostart"));

        // Only the autostartIntents[1] component is registered, so it is the screen that resolves
        // and starts. The click then stores 1 under "chinesePermission" and true under
        // "pref_perm_autostart".
        ComponentName huawei = AppUtils.INSTANCE.autostartIntents[1].getComponent();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(huawei);
        clickAllow(f);
        assertEquals(huawei, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(1, AppUtils.INSTANCE.getPrefs(activity).getInt("chinesePermission", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_perm_autostart", false));
    }

    @Test
    public void neverStopsTheIntro() {
        // While "neverPermissions" is unset, launching MainActivity starts IntroActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        clickAllow(slide(5));
        // The last slide's button first shows a confirm dialog; the preference is written only
        // when the positive button is pressed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(AppUtils.INSTANCE.getPrefs(activity).getBoolean("neverPermissions", false));
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppUtils.INSTANCE.getPrefs(activity).getBoolean("neverPermissions", false));

        // A fresh MainActivity now starts nothing.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
