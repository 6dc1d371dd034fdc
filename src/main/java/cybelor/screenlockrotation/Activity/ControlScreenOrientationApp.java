/*
 * Registers the notification channel the service uses for its overlay-permission warning, on API
 * 26 and later. The app's onCreate runs before any service starts, so the channel exists before
 * the service posts to it. The channel has no lights, sound or vibration, so the warning arrives
 * silently.
 */
package cybelor.screenlockrotation.Activity;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import cybelor.screenlockrotation.R;

public class ControlScreenOrientationApp extends Application {
    /**
     * Channel id shared with Control_service, which builds its permission-denied notification on
     * this channel.
     */
    static final String CONTROL_SERVICE_CHANNEL_ID="main_channel";

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel main_channel=new NotificationChannel(CONTROL_SERVICE_CHANNEL_ID,getString(R.string.main_notification_channel_name),NotificationManager.IMPORTANCE_DEFAULT);
            main_channel.enableLights(false);
            main_channel.setSound(null,null);
            main_channel.enableVibration(false);
            NotificationManager manager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(main_channel);
        }
    }
}
