/*
 * Robolectric tests that drive Control_service through AppTest's helpers. startService builds and
 * starts one instance. deliver hands each later intent to that same instance. overlay and
 * notificationView read back the window and the notification the service produced. Each test
 * checks one job of the service, its notification or its boot receiver. AppTest's @After destroys
 * every controller still in services and resets the static flags, so a test that stops the service
 * itself removes that controller from services first.
 */
package cybelor.screenlockrotation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import cybelor.screenlockrotation.R;

/** The service's and notification's jobs (4, 6 to 8, 12 to 14). */
public class ControlServiceTest extends AppTest {

    @Test
    public void notificationButtonsSwitchTheMode() {
        Control_service service = startService(new Intent(app, Control_service.class));
        // Each row holds four values: the notification view to tap, the orientation the overlay
        // must then have, the layout the notification must switch to, and the mode code expected
        // under "or".
        Object[][] modes = {
                {R.id.landscape_imageView1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, R.layout.landscape_notification_selected, "l"},
                {R.id.r_landscape_imageView2, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, R.layout.r_landscape_notification_selected, "rl"},
                {R.id.sensor_landscape_imageView3, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, R.layout.sensor_landscape_notification_selected, "sl"},
                {R.id.portrate_imageView4, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, R.layout.portrate_notification_selected, "p"},
                {R.id.r_portrate_imageView4, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, R.layout.r_portrate_notification_selected, "rp"},
                {R.id.sensor_portrate_imageView4, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, R.layout.sensor_portrate_notification_selected, "sp"},
                {R.id.sensor_imageView7, ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, R.layout.sensor_notification_selected, "s"},
        };
        for (Object[] mode : modes) {
            // The notification is inflated again on every round because each mode posts a
            // different layout. The intent that the tap sends goes to the running service, not to
            // a new one.
            deliver(tapForService(notificationView(service).findViewById((int) mode[0])));
            // The mode code is the assertion message, so a failure names the row, for example
            // "rl".
            assertEquals((String) mode[3], (int) mode[1], overlay().screenOrientation);
            assertEquals((String) mode[3], (int) mode[2], shadowOf(service).getLastForegroundNotification().contentView.getLayoutId());
            assertEquals(mode[3], prefs.getString("or", null));
        }
    }

    @Test
    public void closeButtonAsksBeforeStoppingTheService() {
        Control_service service = startService(new Intent(app, Control_service.class));
        // Clicking the switch stores the preference and sends an intent to the service.
        // Robolectric only records that intent, so it is read back and delivered below.
        StartActivity settings = Robolectric.buildActivity(StartActivity.class).setup().get();
        settings.findViewById(R.id.add_close_button_switch).performClick();
        assertTrue(prefs.getBoolean(app.getString(R.string.ADD_CLOSE_BUTTON_BOOLEAN_PREF_KEY), false));
        deliver(shadowOf(app).getNextStartedService());
        // No mode is stored in this test, so the close-button layout is expected with the sensor
        // mode shown as selected.
        assertEquals(R.layout.notification_close_sensor_selected,
                shadowOf(service).getLastForegroundNotification().contentView.getLayoutId());

        // The close button does not stop the service itself; it opens ActivityDialogStopService.
        notificationView(service).findViewById(R.id.close_imageView).performClick();
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDialogStopService.class.getName(), dialog.getComponent().getClassName());

        // Each answer is checked on its own activity, built from the same dialog intent, so cancel
        // and ok start from the same state.
        ActivityDialogStopService cancelled = Robolectric.buildActivity(ActivityDialogStopService.class, dialog).setup().get();
        AppTest.clickText(cancelled, R.string.cancel);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(app).getNextStoppedService());

        ActivityDialogStopService confirmed = Robolectric.buildActivity(ActivityDialogStopService.class, dialog).setup().get();
        AppTest.clickText(confirmed, R.string.ok);
        assertTrue(confirmed.isFinishing());
        assertEquals(Control_service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request. Destroying the controller runs onDestroy, and
        // removing it keeps @After from destroying it a second time.
        services.remove(0).destroy();
        assertNull(overlay());
        assertFalse(Control_service.service_runing);
    }

    @Test
    public void bootStartsTheServiceOnlyWhenAutoStartIsOn() {
        // Auto-start is off by default, so a boot broadcast must start nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean(new DefaultPrefValues().AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY, true).apply();
        // With auto-start on, a screen-on intent sent straight to the receiver still starts
        // nothing, so the receiver checks the action as well as the preference.
        new bootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(Control_service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void stopForegroundCommandDropsOnlyTheNotification() {
        Control_service service = startService(new Intent(app, Control_service.class));
        Intent stop = new Intent(app, Control_service.class);
        // STOP_FOREGROUND_COMMAND detaches the notification but must leave the overlay on the
        // screen.
        stop.putExtra(service.COMMANDS_KEY, service.STOP_FOREGROUND_COMMAND);
        deliver(stop);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(shadowOf(service).isLastForegroundNotificationAttached());
        assertNotNull(overlay());

        // A plain intent afterwards attaches the notification again.
        deliver(new Intent(app, Control_service.class));
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached());
    }

    @Test
    public void withoutPermissionTheServicePostsANoticeAndStops() {
        // The service is built directly here because AppTest.startService would grant the
        // permission.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<Control_service> controller = Robolectric.buildService(Control_service.class).create();
        // While being created without the permission, the service posts a notice with id 50 that
        // opens StartActivity.
        Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(50);
        assertEquals(StartActivity.class.getName(),
                shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNull(overlay());

        controller.startCommand(0, 1);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The controller is not in services, so it is destroyed here to clear service_runing.
        controller.destroy();
        assertFalse(Control_service.service_runing);
    }

    @Test
    public void systemRestartAppliesTheStoredMode() {
        prefs.edit().putString("or", "rl").apply();
        Control_service service = startService(new Intent(app, Control_service.class));
        prefs.edit().putString("or", "sp").apply();
        // A null intent is how the system restarts the service. The overlay must take "sp", the
        // value stored after creation, not "rl", the value it was created with.
        service.onStartCommand(null, 0, 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, overlay().screenOrientation);
    }

    @Test
    public void appStartUpCreatesTheMainChannel() {
        // The channel exists before any service starts, so it is created at application start-up.
        // StartActivity's priority link opens this same id.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("main_channel"));
    }
}
