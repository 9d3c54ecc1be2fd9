/*
 * Holds shared helpers for the list screens: preference access, text, date and number formatting,
 * snackbars, a colour fade, list-row lookup, chapter navigation and permission prompts. The enum's
 * single INSTANCE carries the fields, and none of the methods depend on any call order. Dates go
 * through one pattern: BibleDatabase writes it and formatDate reads it. Chapter extras are written
 * here under the keys ChapterActivity reads back.
 */
package biblia.reina.valera.de.estudio;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * A one-constant enum, so INSTANCE is created once, lazily, by the class loader.
 */
public enum AppUtils {
    INSTANCE;

    /**
     * FavoritesActivity opens the same preferences file by this name, so both see the same keys
     * (for example "fontSize").
     */
    public static final String PREFS_NAME = "BiblePreferences";
    /**
     * BibleDatabase.saveNote writes note dates with this pattern in Locale.US, and formatDate
     * parses them back with it.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Request code for the overlay settings screen, so the fragment can recognise this result in
     * onActivityResult.
     */
    public static final int OVERLAY_REQUEST = 45;

    /**
     * Settings screens where phone makers let an app start on its own, tried in this order.
     */
    public final Intent[] autostartIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"))
    };

    /**
     * There is no store here, so the ad-free purchase is never made.
     */
    private boolean adsRemoved = false;

    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setupWindow(Activity activity, Window window) {
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Falls back to "RVR1909" when no "version" key has been stored yet.
     */
    public String getBibleVersion(Context context) {
        return getPrefs(context).getString("version", "RVR1909");
    }

    /**
     * The text as shown for the given Bible version; this version's texts are shown as stored.
     */
    public String formatText(String text, String version) {
        // The version argument does not change the result. Null gives "", and any other text comes
        // back trimmed.
        return text == null ? "" : text.trim();
    }

    /**
     * A stored note date (yyyy-MM-dd) as day/month/year.
     */
    public String formatDate(String date) {
        // Parses with Locale.US to match how saveNote writes the date, then formats in the device
        // locale.
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    .format(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        } catch (ParseException e) {
            // Text that does not fit the pattern comes back unchanged rather than failing.
            return date;
        }
    }

    public int dpToPx(Context context, int dp) {
        // Scales by the display density and rounds half up, so 15 dp at density 1.5 is 22.5, which
        // gives 23 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public void showMessage(Context context, View view, String text, String length) {
        // Only the exact string "LONG" gives a long snackbar. Any other value, including null,
        // gives a short one.
        Snackbar.make(view, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public void animateBackground(Context context, final View view, int fromColor, int toColor, int ms, int delay) {
        // ArgbEvaluator blends alpha, red, green and blue separately, so the fade passes through
        // true in-between colours rather than jumping between integer values.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(ms);
        animator.setStartDelay(delay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Runs on each frame and repaints the row with the boxed colour the evaluator
            // produced.
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * The row at a list position (the header counts), bound anew when it is scrolled out of view.
     */
    public View getViewByPosition(int position, ListView listView) {
        // Visible rows are numbered from the first visible position. With first 5 and 4 children,
        // last is 8, and position 7 maps to child 2.
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            // Off screen, the adapter builds a fresh, detached row, so changes to it are never
            // drawn. The list's adapter wraps any header, so the position counts it.
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    /**
     * Keeps only the digits, so "3:" gives "3".
     */
    public String cleanNumber(String text) {
        // Every non-digit is removed, so text with no digits gives an empty string.
        return text.replaceAll("\\D", "");
    }

    public void openChapter(Context context, String bookName, int chapter, int book, int verse, int chapterCount, int flags) {
        // The extras Book, Chap, BookName and Ver are the keys ChapterActivity reads. The flags
        // are added as given, and 0 adds none.
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.addFlags(flags);
        intent.putExtra("Book", book);
        intent.putExtra("Chap", chapter);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Ver", verse);
        context.startActivity(intent);
    }

    public boolean isWhatsAppInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is how
            // absence is detected.
            context.getPackageManager().getPackageInfo("com.whatsapp", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The text with the first occurrence of the marker drawn in the given colour.
     */
    public SpannableString colorizeMarker(String text, String marker, int color) {
        SpannableString spannable = new SpannableString(text);
        // indexOf finds only the first match. When there is none, the text comes back with no
        // span.
        int start = text.indexOf(marker);
        if (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + marker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // The rationale text and theme are shown if the user has to be asked again for the
        // permission.
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.rationale))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /**
     * True when drawing over other apps is already allowed; otherwise opens that settings screen
     * for a result and answers false.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // Below API 23 the overlay permission is granted at install time. The version test comes
        // first because Settings.canDrawOverlays does not exist before that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return true;
        // The package: URI opens this app's own entry. The result returns to the fragment tagged
        // with OVERLAY_REQUEST.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), OVERLAY_REQUEST);
        return false;
    }

    public boolean isPremium(Context context) {
        return adsRemoved;
    }

    public void onAdSkipped(Context context, String label) {
        // Goes through Analytics, which writes "Ads / Skipped / label" to the Android log.
        Analytics.INSTANCE.logEvent(context, "Ads", "Skipped", label);
    }
}
