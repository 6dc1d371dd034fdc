/*
 * Provides the settings screen for the Control_service overlay service. Its switches start or stop
 * the service, choose whether it appears as a notification (before Android O), turn auto start
 * after boot on or off, and add a close button. Each choice is stored in the default
 * SharedPreferences under keys from DefaultPrefValues or string resources. When the service is
 * already running, a change is passed on by calling startService again, sometimes with a
 * COMMANDS_KEY extra. The start switch listener is attached in onResume and removed in onPause,
 * and each resume schedules an overlay permission check. Buttons open orientation selection, help,
 * notification priority and sharing.
 */
package cybelor.screenlockrotation.Activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import cybelor.screenlockrotation.R;

public class StartActivity extends AppCompatActivity {
    CompoundButton start_stop_service_compoundButton;
    CompoundButton display_notification_compoundButton;
    ImageView imgBack;

    /**
     * The keys below name either preference entries or instance state entries; COMMANDS_KEY and
     * STOP_FOREGROUND_COMMAND form the extra that is sent to Control_service.
     */
    final String CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY = "CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY";
    final String COMMANDS_KEY = "COMMANDS_KEY";
    final String INTERSTITIAL_SAVE_KEY = "INTERSTITIAL_SAVE_KEY";
    final String LAUNCHES_NUMBER_INT_PREF_KEY = "LAUNCHES_NUMBER_INT_PREF_KEY";
    /**
     * Restored from and written to the instance state bundle, so its value survives a recreation
     * such as a rotation.
     */
    int NUMBER_OF_IGNORED_INTERSTITIAL_SHOW_CALLS = 0;

    final String NUMBER_OF_IGNORED_INTERSTITIAL_SHOW_CALLS_SAVING_KEY =
            "NUMBER_OF_IGNORED_INTERSTITIAL_SHOW_CALLS_SAVING_KEY";

    final String STOP_FOREGROUND_COMMAND = "STOP_FOREGROUND_COMMAND";
    DefaultPrefValues defaultPrefValues;
    SharedPreferences sharedPreferences;
    /**
     * Request code passed to startActivityForResult when the overlay permission settings screen is
     * opened.
     */
    final int SYS_ALERT_PERMISSION_REQUSET_CODE = 1;
    /**
     * Static, so the value set by the navigation handlers below stays visible to other classes
     * after this activity is gone.
     */
    public static boolean fb_main_show1 = false;


    /**
     * Like the counter above, carried across recreation through onSaveInstanceState.
     */
    boolean interstitialDisplayed = false;
    /**
     * Created with the activity on the main thread, so the delayed permission check posted in
     * onResume runs on the UI thread, where it can show a dialog.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);


        // A null bundle means a fresh start, so both fields keep their initial values of false and
        // 0.
        if (savedInstanceState != null) {
            interstitialDisplayed = savedInstanceState.getBoolean(INTERSTITIAL_SAVE_KEY);
            NUMBER_OF_IGNORED_INTERSTITIAL_SHOW_CALLS =
                    savedInstanceState.getInt(NUMBER_OF_IGNORED_INTERSTITIAL_SHOW_CALLS_SAVING_KEY);
        }

        defaultPrefValues = new DefaultPrefValues();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults must be written before the switches below read their states, so a first launch
        // shows the stored defaults.
        set_default_pref();

        start_stop_service_compoundButton = findViewById(R.id.toggleButton1);
        display_notification_compoundButton = findViewById(R.id.toggleButton2);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        // From Android O the notification toggle and its label are hidden, and the notification
        // preference is forced to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            display_notification_compoundButton.setVisibility(View.GONE);
            findViewById(R.id.show_not_textView2).setVisibility(View.GONE);
            findViewById(R.id.show_not_imageView52).setVisibility(View.GONE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(getResources().getString(R.string.show_as_notification_pref_key), true);
            editor.apply();

            TextView not_priorty_textView = findViewById(R.id.not_priorty_textView);

            SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.notification_settings));
            ssb.append("\n");
            // len marks where the notice starts, so the grey span below colours only the notice
            // and not the heading before it.
            int len = ssb.length();
            ssb.append(getString(R.string.oreo_notification_settings_notice));
            // An alpha of 150 out of 255 on black gives the notice a dimmer grey than the heading.
            ssb.setSpan(new ForegroundColorSpan(Color.argb(150, 0, 0, 0)), len, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            not_priorty_textView.setText(ssb);

        } else {
            // Falls back to true if the key is missing, although set_default_pref has normally
            // stored default_show_notification already.
            display_notification_compoundButton.setChecked(sharedPreferences.getBoolean(getResources().getString(R.string.show_as_notification_pref_key), true));
            display_notification_compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(getResources().getString(R.string.show_as_notification_pref_key), isChecked);
                    editor.apply();

                    // The preference is saved before this check, so a change made while the
                    // service is stopped still applies at its next start.
                    if (!Control_service.service_runing)//servce is not runing, no need of unnecessary start,stops
                        return;

                    // Turning the option on only restarts the service through startService;
                    // turning it off sends the STOP_FOREGROUND_COMMAND value under COMMANDS_KEY.
                    if (isChecked) {//start as notification, as it was not.
                        startService(new Intent(StartActivity.this, Control_service.class));
                    } else {
                        //this command take place on call to onStartCommand of service
                        Intent stop_foreground_commands = new Intent(StartActivity.this, Control_service.class);
                        stop_foreground_commands.putExtra(COMMANDS_KEY, STOP_FOREGROUND_COMMAND);
                        startService(stop_foreground_commands);
                    }
                }
            });
        }


        SwitchCompat switchCompat = findViewById(R.id.auto_start_switch);
        // The default_auto_start value is used if the key has never been written; bootReceiver
        // reads the same key at boot.
        switchCompat.setChecked(sharedPreferences.getBoolean(defaultPrefValues.AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY, defaultPrefValues.default_auto_start));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(defaultPrefValues.AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY, isChecked);
                editor.apply();
            }
        });


        SwitchCompat switch_add_close_button = findViewById(R.id.add_close_button_switch);
        switch_add_close_button.setChecked(sharedPreferences.getBoolean(getResources().getString(R.string.ADD_CLOSE_BUTTON_BOOLEAN_PREF_KEY), defaultPrefValues.default_add_close_button));
        switch_add_close_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(getResources().getString(R.string.ADD_CLOSE_BUTTON_BOOLEAN_PREF_KEY), isChecked);
                editor.apply();
                // A plain startService with no extras lets the running service pick up the new
                // close button setting.
                if (Control_service.service_runing) {//notify main service about the change.
                    Intent redraw_icon_button = new Intent(StartActivity.this, Control_service.class);
                    startService(redraw_icon_button);//this command take place on call to onStartCommand of service
                }

            }
        });

    }

    /**
     * Sets the static flag before opening the orientation screen; on_help does the same.
     */
    public void on_select_orientation(View view) {
        fb_main_show1 = true;
        startActivity(new Intent(StartActivity.this, Orentation_select.class));

    }

    public void on_help(View view) {
        fb_main_show1 = true;
        startActivity(new Intent(StartActivity.this, Help_activity.class));
    }

    /**
     * Writes only keys that are missing, so choices the user already made are never overwritten;
     * apply saves them asynchronously.
     */
    private void set_default_pref() {
        //set default value
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (!sharedPreferences.contains(defaultPrefValues.AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY))
            editor.putBoolean(defaultPrefValues.AUTO_START_AFTER_BOOT_BOOLEAN_PREF_KEY, defaultPrefValues.default_auto_start);

        if (!sharedPreferences.contains(getResources().getString(R.string.show_as_notification_pref_key)))
            editor.putBoolean(getResources().getString(R.string.show_as_notification_pref_key), defaultPrefValues.default_show_notification);

        editor.apply();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void goToOreoMainNoteChannelSettings() {

        // Opens the system settings for the app's own notification channel, identified by
        // ControlScreenOrientationApp.CONTROL_SERVICE_CHANNEL_ID.
        Intent i = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        i.putExtra(Settings.EXTRA_CHANNEL_ID, ControlScreenOrientationApp.CONTROL_SERVICE_CHANNEL_ID);
        i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        startActivity(i);

    }

    public void on_not_priorty(View view) {

        // On O and later, priority is set per channel in system settings; older versions use the
        // in-app dialog below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            goToOreoMainNoteChannelSettings();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(StartActivity.this);
            // The array index is the value stored. For example, picking the fourth entry, "low",
            // stores 3, and opening the dialog again pre-selects index 3.
            String[] list = {getString(R.string.max), getString(R.string.height), getString(R.string.default_p),
                    getString(R.string.low), getResources().getString(R.string.mini)};
            int checked_item = sharedPreferences.getInt(
                    getString(R.string.NOTIFICATION_IMPORTANCE_PREF_KEY), defaultPrefValues.default_notification_importance);

            builder.setTitle(R.string.notification_priorty);
            // OK restarts the service only when it is running and shown as a notification; the
            // choice itself has already been saved when the item was tapped.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Control_service.service_runing && sharedPreferences.getBoolean(getResources().
                            getString(R.string.show_as_notification_pref_key), true))//notify main service about the change.
                        startService(new Intent(StartActivity.this, Control_service.class));//this command take place on call to onStartCommand of service
                }
            });
            builder.setSingleChoiceItems(list, checked_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int n) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(getResources().getString(R.string.NOTIFICATION_IMPORTANCE_PREF_KEY), n);
                    editor.apply();


                }
            });
            builder.show();
        }

    }

    @Override
    protected void onResume() {

        // The state is set before the listener is attached, so setting it does not start or stop
        // the service.
        start_stop_service_compoundButton.setChecked(Control_service.service_runing);
        start_stop_service_compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent intent = new Intent(StartActivity.this, Control_service.class);

                // Turning the switch off stops the service whatever its permission state.
                if (!isChecked) {
                    stopService(intent);
                    return;
                }

                // From Android M, starting needs overlay permission. Calling setChecked(false)
                // here fires this same listener with false, which then calls stopService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(StartActivity.this)) {
                    display_permission_denied_dialog_when_switch_on();
                    buttonView.setChecked(false);
                    return;
                }
                startService(intent);
            }

        });
        super.onResume();
        // The permission check runs 700 ms after each resume, so the warning reappears every time
        // the screen returns while permission is missing; onPause drops a check still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                check_and_handle_sys_alert_permission();
            }
        }, 700);

    }

    @Override
    protected void onPause() {
        // Removing the listener keeps the setChecked call in the next onResume from reacting, and
        // removing the handler's callbacks drops a permission check still pending.
        start_stop_service_compoundButton.setOnCheckedChangeListener(null);
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Does nothing below Android M or when overlay permission is granted.
     */
    private void check_and_handle_sys_alert_permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            SpannableString errorMessage = new SpannableString(getResources().getString(R.string.warrning));
            errorMessage.setSpan(new ForegroundColorSpan(Color.RED), 0, errorMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setTitle(errorMessage);
            builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    // When the user returns from the settings screen the activity resumes, which
                    // schedules this check again and shows the dialog again if permission is still
                    // missing.
                    startActivityForResult(intent, SYS_ALERT_PERMISSION_REQUSET_CODE);
                }
            });


            // A null listener means Cancel only closes the dialog.
            builder.setNegativeButton(R.string.cancel, null);

            builder.setMessage(R.string.app_dont_have_draw_over_others_permission);
            // Not cancelable, so the user has to press Allow or Cancel to close it.
            builder.setCancelable(false);
            builder.show();
            // The start switch listener is attached at this point, so unchecking it also sends
            // stopService to the service.
            start_stop_service_compoundButton.setChecked(false);

        }
    }

    /**
     * Used when the user turns the start switch on without overlay permission. Unlike the resume
     * check, it opens the settings screen with startActivity and no request code.
     */
    private void display_permission_denied_dialog_when_switch_on() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SpannableString errorMessage = new SpannableString(getResources().getString(R.string.error));
        errorMessage.setSpan(new ForegroundColorSpan(Color.RED), 0, errorMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(errorMessage);
        builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.setMessage(R.string.no_draw_permission_start_failed);
        builder.setCancelable(false);
        builder.show();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * The rating flag is cleared before the store is launched, so it stays false even if the
     * launch fails.
     */
    private void RateApp() {
        //save pref first

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(CAN_SHOW_RATING_DIALOG_BOOLEAN_PREF_KEY, false);
        edit.apply();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            // From Lollipop, NEW_DOCUMENT with MULTIPLE_TASK opens the store page as a separate
            // task instead of inside this one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            }
            startActivity(intent);

        } catch (Exception e) {
            // Only a missing handler app produces a toast; other exceptions are caught and
            // ignored.
            if (e instanceof ActivityNotFoundException) {
                Toast.makeText(StartActivity.this, R.string.no_app_suitable_for_completing_this_action, Toast.LENGTH_LONG).show();
            }
        }
    }


    public void on_share_app(View view) {

        Intent share_intent = new Intent(Intent.ACTION_SEND);
        // The shared text is the app name, a space, and the store URL built from this package
        // name.
        String to_share = getResources().getString(R.string.app_name) + " " + "https://play.google.com/store/apps/details?id=" + getPackageName();
        share_intent.putExtra(Intent.EXTRA_TEXT, to_share);
        share_intent.setType("text/plain");
        try {
            startActivity(Intent.createChooser(share_intent, getResources().getString(R.string.share_via)));

        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                Toast.makeText(StartActivity.this, R.string.no_app_suitable_for_completing_this_action, Toast.LENGTH_LONG).show();

            }
        }

    }


    /**
     * The base class saves the view state first, and the two fields are added to the same bundle
     * that onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(INTERSTITIAL_SAVE_KEY, interstitialDisplayed);
        outState.putInt(NUMBER_OF_IGNORED_INTERSTITIAL_SHOW_CALLS_SAVING_KEY,
                NUMBER_OF_IGNORED_INTERSTITIAL_SHOW_CALLS);
    }

}
