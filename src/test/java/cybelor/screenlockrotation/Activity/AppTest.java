package cybelor.screenlockrotation.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** What the app's tests share: the running service, its overlay and its notification. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final List<ServiceController<Control_service>> services = new ArrayList<>();

    @After
    public void stopServices() {
        // service_runing and the ad flags are static: the app's classes outlive each test
        for (ServiceController<Control_service> service : services) service.destroy();
        StartActivity.fb_main_show1 = false;
        MainActivity.fb_main_show = false;
    }

    /** Starts Control_service as Android does for this intent, with the overlay permission given. */
    Control_service startService(Intent intent) {
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<Control_service> service = Robolectric.buildService(Control_service.class, intent);
        services.add(service);
        return service.create().startCommand(0, 1).get();
    }

    /** Hands an intent that the app sent to Control_service on to the running one. */
    void deliver(Intent intent) {
        services.get(0).withIntent(intent).startCommand(0, 2);
    }

    /** The service's overlay among the windows on the screen, or null. */
    WindowManager.LayoutParams overlay() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) return params;
        }
        return null;
    }

    /** The service's notification, inflated as the system shows it. */
    View notificationView(Control_service service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Taps the view, then returns the intent that its PendingIntent sent to the service. */
    Intent tapForService(View view) {
        view.performClick();
        return shadowOf(app).getNextStartedService();
    }

    /** Clicks the view that shows exactly this text, as a user taps a button. */
    static void clickText(Activity activity, int text) {
        String word = activity.getString(text);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(word)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + word);
    }
}
