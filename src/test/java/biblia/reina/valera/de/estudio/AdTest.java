/*
 * Tests the interstitial flow of AdManager: loading when MainActivity starts, showing and then
 * reloading when a list opens, skipping it for premium users, and capping retries on load errors.
 * Assertions read the messages logged under the "Analytics" tag. The singletons outlive each test,
 * so setUp resets the retry count, the interstitial and the log, and tearDown clears the premium
 * flag.
 */
package biblia.reina.valera.de.estudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Before
    public void setUp() {
        // Static fields keep their values between tests in the same process, so the retry count
        // must start at zero here.
        BibleApp.adRetryCount = 0;
        AdManager.INSTANCE.interstitial = null;
        ShadowLog.clear();
    }

    @After
    public void tearDown() throws Exception {
        setPremium(false);
    }

    /**
     * Sets AppUtils' private adsRemoved field on the singleton by reflection, since the tests have
     * no other way to set it.
     */
    private static void setPremium(boolean premium) throws Exception {
        Field field = AppUtils.class.getDeclaredField("adsRemoved");
        field.setAccessible(true);
        field.setBoolean(AppUtils.INSTANCE, premium);
    }

    private static List<String> logs() {
        return ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static long count(String label) {
        // Counts messages that end in " / " plus the label, for example one ending "/ Closed".
        return logs().stream().filter(m -> m.endsWith(" / " + label)).count();
    }

    @Test
    public void startLoadsAdAndOpeningAListShowsItThenReloads() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AdManager.INSTANCE.interstitial.isAdLoaded());
        while (shadowOf(activity).getNextStartedActivity() != null) ;

        // Menu item 0 opens the notes list. Draining the started intents first, the intro among
        // them, makes the next started intent the one this click causes.
        assertTrue(shadowOf(activity).clickMenuItem(0));
        // Idling runs the ad callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, count("Closed"));
        assertTrue(AdManager.INSTANCE.interstitial.isAdLoaded());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NotesActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void premiumSkipsTheAd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdManager.INSTANCE.loadAd(context);
        assertTrue(AdManager.INSTANCE.interstitial.isAdLoaded());
        setPremium(true);

        // Showing counts as success even when premium skips the ad; nothing is closed, one
        // "Skipped" is logged, and the loaded ad is kept for later.
        assertTrue(AdManager.INSTANCE.showInterstitial(context));
        assertEquals(0, count("Closed"));
        assertEquals(1, logs().stream().filter(m -> m.contains("Skipped")).count());
        assertTrue(AdManager.INSTANCE.interstitial.isAdLoaded());
    }

    @Test
    public void loadErrorRetriesAtMostTwice() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each load fails with "Network Error".
        shadowOf(cm).setActiveNetworkInfo(null);

        AdManager.INSTANCE.loadAd(context);

        // Three attempts in all: the first load plus two retries.
        assertEquals(3, BibleApp.adRetryCount);
        assertEquals(3, logs().stream().filter(m -> m.endsWith("Error: Network Error")).count());
        assertFalse(AdManager.INSTANCE.interstitial.isAdLoaded());
        // With no ad loaded, showInterstitial reports false.
        assertFalse(AdManager.INSTANCE.showInterstitial(context));
        assertEquals(0, count("Closed"));
    }
}
