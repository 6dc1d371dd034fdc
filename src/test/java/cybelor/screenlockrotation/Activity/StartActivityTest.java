/*
 * Robolectric tests for the jobs of the StartActivity settings screen. Activities are built fresh
 * with open(), and taps are simulated by clicking views or text. When the screen sends an intent
 * to Control_service, the test reads it back from the application shadow and runs it through
 * AppTest.startService or deliver. The overlay permission is set per test through ShadowSettings,
 * so each test picks the branch of the lock switch it covers.
 */
package cybelor.screenlockrotation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

import cybelor.screenlockrotation.R;

/** The settings screen's jobs (2, 3, 5, 7, 9 to 11). */
public class StartActivityTest extends AppTest {

    StartActivity open() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Both permission paths must open the system overlay page for this app's package.
     */
    static void assertOverlaySettings(Intent intent) {
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:cybelor.screenlockrotation", intent.getDataString());
    }

    @Test
    public void lockSwitchStartsAndStopsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        CompoundButton lock = open().findViewById(R.id.toggleButton1);
        lock.performClick();
        // The switch only sends a start intent. The test runs the service from that intent and
        // checks that it comes up in full sensor mode, since no mode is stored yet.
        Control_service service = startService(shadowOf(app).getNextStartedService());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, overlay().screenOrientation);
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached());

        // A second click must request a stop. The controller is then destroyed and removed from
        // services, as in the close-button test.
        lock.performClick();
        assertEquals(Control_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        services.remove(0).destroy();
        assertNull(overlay());
    }

    @Test
    public void lockSwitchWithoutPermissionExplainsAndOpensTheSettings() {
        // No overlay permission is granted in this test, so the click must fail.
        StartActivity activity = open();
        CompoundButton lock = activity.findViewById(R.id.toggleButton1);
        lock.performClick();
        // The switch falls back to unchecked and no start intent is sent.
        assertFalse(lock.isChecked());
        assertNull(shadowOf(app).getNextStartedService());

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_draw_permission_start_failed), shadowOf(error).getMessage().toString());
        // The main looper is idled so the button's click handling runs before the started activity
        // is read.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOverlaySettings(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingPermissionWarnsAfterResumeAndStopsARunningService() {
        // The service runs before the permission is revoked, so the screen first shows the switch
        // checked and no dialog yet.
        startService(new Intent(app, Control_service.class));
        ShadowSettings.setCanDrawOverlays(false);
        StartActivity activity = open();
        CompoundButton lock = activity.findViewById(R.id.toggleButton1);
        assertTrue(lock.isChecked());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The permission check runs only after a delay; advancing the main looper 700 ms lets it
        // show the warning, uncheck the switch and request a stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_dont_have_draw_over_others_permission), shadowOf(warning).getMessage().toString());
        assertFalse(lock.isChecked());
        assertNotNull(shadowOf(app).getNextStoppedService());

        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On this path the settings page is started for a result with
        // SYS_ALERT_PERMISSION_REQUSET_CODE. The lock-switch path uses a plain start.
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.SYS_ALERT_PERMISSION_REQUSET_CODE, settings.requestCode);
        assertOverlaySettings(settings.intent);
    }

    @Test
    public void modeChosenOnScreenIsStoredAndApplied() {
        Control_service service = startService(new Intent(app, Control_service.class));
        // The notification's own tap opens the same chooser that the screen's select-orientation
        // text opens below.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(Orentation_select.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        StartActivity activity = open();
        clickText(activity, R.string.select_orientation);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Orentation_select.class.getName(), chooser.getComponent().getClassName());

        Orentation_select select = Robolectric.buildActivity(Orentation_select.class, chooser).setup().get();
        // The portrait button stores "p". Because the service is running, Orentation_select also
        // sends it a plain intent, which is delivered here to apply the mode.
        clickText(select, R.string.portrate);
        assertTrue(select.isFinishing());
        assertEquals("p", prefs.getString("or", null));
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, overlay().screenOrientation);
    }

    @Test
    public void autoStartSwitchIsStoredAndShownAgain() {
        // Auto-start is off by default. The click stores it, and a newly opened screen must show
        // the stored value.
        CompoundButton autoStart = open().findViewById(R.id.auto_start_switch);
        assertFalse(autoStart.isChecked());
        autoStart.performClick();
        assertTrue(prefs.getBoolean(new DefaultPrefValues().AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY, false));
        assertTrue(((CompoundButton) open().findViewById(R.id.auto_start_switch)).isChecked());
    }

    @Test
    public void priorityOpensTheChannelSettingsAndStoredIndexSetsThePriority() {
        StartActivity activity = open();
        // The priority text must open this app's settings page for the main channel.
        activity.findViewById(R.id.not_priorty_textView).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("main_channel", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals("cybelor.screenlockrotation", channel.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        Control_service service = startService(new Intent(app, Control_service.class));
        // With no importance index stored the notification is posted at PRIORITY_MAX. After
        // storing index 4 and delivering a plain intent, it is posted at PRIORITY_MIN.
        assertEquals(Notification.PRIORITY_MAX, shadowOf(service).getLastForegroundNotification().priority);
        prefs.edit().putInt(app.getString(R.string.NOTIFICATION_IMPORTANCE_PREF_KEY), 4).apply();
        deliver(new Intent(app, Control_service.class));
        assertEquals(Notification.PRIORITY_MIN, shadowOf(service).getLastForegroundNotification().priority);
    }

    @Test
    public void helpShowsTheTextAndTheFacebookInterstitialOnce() {
        StartActivity activity = open();
        // Help sets fb_main_show1 before opening Help_activity. Tapping the help text there must
        // clear it, so the interstitial is allowed only once per help visit.
        clickText(activity, R.string.help);
        assertTrue(StartActivity.fb_main_show1);
        Intent help = shadowOf(activity).getNextStartedActivity();
        Help_activity helpScreen = Robolectric.buildActivity(Help_activity.class, help).setup().get();
        clickText(helpScreen, R.string.help_text);
        assertFalse(StartActivity.fb_main_show1);
    }

    @Test
    public void shareOffersTheAppNameAndStoreLink() {
        StartActivity activity = open();
        // Share must open a chooser that wraps an ACTION_SEND whose text is the app name followed
        // by its store page.
        clickText(activity, R.string.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Screen Lock Rotation https://play.google.com/store/apps/details?id=cybelor.screenlockrotation",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
