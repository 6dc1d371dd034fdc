/*
 * Starts Control_service after the device finishes booting, unless the auto start preference is
 * off. The preference is read with the same key and default as StartActivity's switch, so a value
 * never written counts as default_auto_start. On Android O and later it uses
 * startForegroundService.
 */
package cybelor.screenlockrotation.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class bootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checking the action for null first keeps a missing action from throwing; any other
        // action is ignored.
        if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            DefaultPrefValues defaultPrefValues = new DefaultPrefValues();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

            if (!sharedPreferences.getBoolean(defaultPrefValues.AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY , defaultPrefValues.default_auto_start))
                return;

            //start service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O, a service started from the background has to be started as a foreground
                // service.
                context.startForegroundService(new Intent(context, Control_service.class));
            } else {
                context.startService(new Intent(context, Control_service.class));
            }
        }
    }
}
