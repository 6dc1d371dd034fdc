/*
 * Locks the screen orientation by keeping an invisible 1x1 overlay window and setting the
 * orientation on that window's layout params. onCreate adds the overlay, or, without overlay
 * permission, posts a warning and adds nothing; onStartCommand then stops the service in that
 * case. Each later start goes through handleStart, which picks the orientation from the intent or
 * the saved "or" preference. It also rebuilds an ongoing foreground notification whose buttons
 * restart this service with a new orientation, and pushes the new params to the overlay. The
 * params, text view and window manager fields are shared across these calls.
 */
package cybelor.screenlockrotation.Activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import cybelor.screenlockrotation.R;

public class Control_service extends Service {

    /**
     * Static flag set true in onCreate and false in onDestroy, so code in the same package can ask
     * whether the service is alive; volatile so a read on another thread sees the latest value.
     */
    static volatile boolean service_runing;
    WindowManager windowManager;
    TextView textView;
    WindowManager.LayoutParams params;

    SharedPreferences sharedPreferences;
    private NotificationManager manager;

    /**
     * Sending an intent whose COMMANDS_KEY extra equals STOP_FOREGROUND_COMMAND removes the
     * notification but keeps the service and its overlay running.
     */
    final String COMMANDS_KEY="COMMANDS_KEY";
    final String STOP_FOREGROUND_COMMAND="STOP_FOREGROUND_COMMAND";

    /**
     * Rebuilt on every handleStart call, so a tapped button always yields a fresh notification for
     * the newly chosen orientation.
     */
    Notification.Builder builder;

    @Override
    public void onCreate() {
        super.onCreate();
        service_runing=true;
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Without overlay permission the window cannot be added, so the user gets a notification
        // that opens StartActivity instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!Settings.canDrawOverlays(this)){
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                builder=new Notification.Builder(getApplicationContext(),ControlScreenOrientationApp.CONTROL_SERVICE_CHANNEL_ID);
            }else {
                builder=new Notification.Builder(getApplicationContext());
            }
            builder.setSmallIcon(getnotification_icon());
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(getResources().getString(R.string.permission_denied_error));
            builder.setTicker(getResources().getString(R.string.permission_denied_error));
            builder.setContentIntent(PendingIntent.getActivity(this,100,new Intent(this,StartActivity.class),PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setPriority(Notification.PRIORITY_MAX);
            NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // Uses id 50, separate from the foreground notification's id 7, so the warning never
            // replaces the ongoing notification.
            notificationManager.notify(50,builder.build());
            // Returns before windowManager and params are set, which leaves them null;
            // onStartCommand and onDestroy both rely on that.
            return;
        }
        // An invisible 1x1 overlay whose screenOrientation forces the orientation of the screen
        windowManager=(WindowManager)getSystemService(WINDOW_SERVICE);
        textView=new TextView(this);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays, and older
            // versions use TYPE_PHONE. The not-focusable and not-touchable flags let input pass
            // through to the apps underneath.
            params=new WindowManager.LayoutParams(1,1,WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,PixelFormat.TRANSLUCENT);
        }else {
            params=new WindowManager.LayoutParams(1,1,WindowManager.LayoutParams.TYPE_PHONE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,PixelFormat.TRANSLUCENT);
        }
        params.x=0;
        params.y=0;
        params.gravity= Gravity.TOP|Gravity.LEFT;
        // The view must be attached here, because handleStart only calls updateViewLayout, which
        // needs a view that is already added.
        windowManager.addView(textView,params);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeats the permission check from onCreate. In that case params and windowManager are
        // null, so continuing into handleStart would dereference them.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!Settings.canDrawOverlays(this)){
            stopSelf();
            return START_NOT_STICKY;

        }
        String commands=null;
        // After a START_STICKY restart the intent can be null; getStringExtra then throws, the
        // exception is caught, and commands stays null, so control reaches handleStart.
        try {
            commands=intent.getStringExtra(COMMANDS_KEY);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (commands!=null&&commands.equals(STOP_FOREGROUND_COMMAND)){

            try {
                stopForeground(true);
            }catch (Exception e){
                e.printStackTrace();
            }
            // START_STICKY asks the system to recreate the service after it is killed. It then
            // calls onStartCommand again with a null intent, and handleStart falls back to the
            // saved preference.
            return START_STICKY;
        }
        handleStart(intent);
        return START_STICKY;
    }

    /**
     * Creates the NotificationManager on first use and caches it in the field for later
     * handleStart calls.
     */
    private NotificationManager getManager() {
        if (manager==null){
            manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * Runs on each normal start and on each notification button tap. It picks the orientation,
     * builds the matching notification, optionally saves the choice, and finally applies the
     * orientation to the overlay.
     */
    private void handleStart(Intent intent) {
        final Orients orients=new Orients();
        boolean fromnote=false;
        String new_orient=null;
        if(intent!=null){
            fromnote=intent.getBooleanExtra("FROM_NOTE_BOOLEAN_INTENT_EXTRA_KEY",false);
            new_orient=intent.getStringExtra("NEW_ORIENT_STRING_INTENT_EXTRA_KEY");

        }
        // A null intent or a missing extra falls back to the saved "or" value, and "s" when
        // nothing is saved, which selects full sensor rotation.
        if(new_orient==null){
            new_orient=sharedPreferences.getString("or","s");
        }
        DefaultPrefValues defaultPrefValues=new DefaultPrefValues();
        //create notification channel for o and above
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // Uses its own "default" channel, not the app's main channel. Creating a channel that
            // already exists again leaves its user-set importance unchanged.
            NotificationChannel channel=new NotificationChannel("default","default",NotificationManager.IMPORTANCE_DEFAULT);
            getManager().createNotificationChannel(channel);
            builder=new Notification.Builder(this,channel.getId());
        }else{
            builder=new Notification.Builder(getApplicationContext());
        }
        //set builder setting
        builder.setSmallIcon(getnotification_icon());
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(getResources().getString(R.string.active));
        // Tapping the notification body outside its buttons opens Orentation_select.
        builder.setContentIntent(PendingIntent.getActivity(this,100,new Intent(this,Orentation_select.class),PendingIntent.FLAG_UPDATE_CURRENT));
        boolean show_notification=false;
        // On API 26 and later the notification is always shown. Below that, the preference
        // decides, and when it is false startForeground is never called, so the service runs
        // without foreground status.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            show_notification=true;
        }else {
            show_notification=sharedPreferences.getBoolean(getResources().getString(R.string.show_as_notification_pref_key),defaultPrefValues.default_show_notification);
        }
        // The stored value is unset by default and then falls back to 0, which takes the default
        // branch below. For example, 0 gives PRIORITY_MAX and 3 gives PRIORITY_LOW.
        int notification_priority=sharedPreferences.getInt(getResources().getString(R.string.NOTIFICATION_IMPORTANCE_PREF_KEY),defaultPrefValues.default_notification_importance);
        // 1 -> high
        // 2 -> default
        // 3 -> low
        // 4 -> min
        // anything else -> max
        switch (notification_priority){
            case 1:builder.setPriority(Notification.PRIORITY_HIGH);break;
            case 2:builder.setPriority(Notification.PRIORITY_DEFAULT);break;
            case 3:builder.setPriority(Notification.PRIORITY_LOW);break;
            case 4:builder.setPriority(Notification.PRIORITY_MIN);break;
            default:builder.setPriority(Notification.PRIORITY_MAX);break;
        }


        // Selects the layout variant with a close button; populate_remote_view wires that button
        // only when this is true.
        boolean add_close_button=sharedPreferences.getBoolean(getResources().getString(R.string.ADD_CLOSE_BUTTON_BOOLEAN_PREF_KEY),defaultPrefValues.default_add_close_button);
        // Codes: "l" landscape, "rl" reverse landscape, "sl" sensor landscape, "p" portrait, "rp"
        // reverse portrait, "sp" sensor portrait. Any other value, including "s", falls through to
        // full sensor. Each branch loads the matching "selected" layout, so the notification marks
        // the active choice.
        if (new_orient.equals("l")){
            params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            RemoteViews remoteViews=null;
            if (show_notification) {
                if (add_close_button) {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_close_landscape_selected);
                    populate_remote_view(remoteViews, true, orients);
                } else {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.landscape_notification_selected);
                    populate_remote_view(remoteViews, false, orients);
                }
                builder.setContent(remoteViews);
                // Reuses id 7 on every call, so each tap replaces the single ongoing notification
                // instead of adding another one.
                startForeground(7, builder.build());
            }
            // Only button taps from the notification save the choice, so a later restart without
            // an extra restores the last orientation picked there.
            if (fromnote){
                SharedPreferences.Editor e=sharedPreferences.edit();
                e.putString("or","l");
                e.apply();
            }
        }else if (new_orient.equals("rl")){
            params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            RemoteViews remoteViews=null;
            if (show_notification) {
                if (add_close_button) {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_close_rland_selected);
                    populate_remote_view(remoteViews, true, orients);
                } else {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.r_landscape_notification_selected);
                    populate_remote_view(remoteViews, false, orients);
                }
                builder.setContent(remoteViews);
                startForeground(7, builder.build());
            }
            if (fromnote){
                SharedPreferences.Editor e=sharedPreferences.edit();
                e.putString("or","rl");
                e.apply();
            }
        }else if (new_orient.equals("sl")){
            params.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            RemoteViews remoteViews=null;
            if (show_notification) {
                if (add_close_button) {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_close_sland_selected);
                    populate_remote_view(remoteViews, true, orients);
                } else {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.sensor_landscape_notification_selected);
                    populate_remote_view(remoteViews, false, orients);
                }
                builder.setContent(remoteViews);
                startForeground(7, builder.build());
            }
            if (fromnote){
                SharedPreferences.Editor e=sharedPreferences.edit();
                e.putString("or","sl");
                e.apply();
            }
        }else if (new_orient.equals("p")){
            params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            RemoteViews remoteViews=null;
            if (show_notification) {
                if (add_close_button) {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_close_portrate_selected);
                    populate_remote_view(remoteViews, true, orients);
                } else{
                    remoteViews=new RemoteViews(getPackageName(),R.layout.portrate_notification_selected);
                    populate_remote_view(remoteViews,false,orients);
                }
                builder.setContent(remoteViews);
                startForeground(7,builder.build());
            }
            if (fromnote){
                SharedPreferences.Editor e=sharedPreferences.edit();
                e.putString("or","p");
                e.apply();
            }
        }else if(new_orient.equals("rp")){
            params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            RemoteViews remoteViews=null;
            if (show_notification) {
                if (add_close_button) {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_close_rportrate_selected);
                    populate_remote_view(remoteViews, true, orients);
                } else{
                    remoteViews=new RemoteViews(getPackageName(),R.layout.r_portrate_notification_selected);
                    populate_remote_view(remoteViews,false,orients);
                }
                builder.setContent(remoteViews);
                startForeground(7,builder.build());
            }
            if (fromnote){
                SharedPreferences.Editor e=sharedPreferences.edit();
                e.putString("or","rp");
                e.apply();
            }
        }else if(new_orient.equals("sp")){
            params.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            RemoteViews remoteViews=null;
            if (show_notification) {
                if (add_close_button) {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_close_sportrate_selected);
                    populate_remote_view(remoteViews, true, orients);
                } else{
                    remoteViews=new RemoteViews(getPackageName(),R.layout.sensor_portrate_notification_selected);
                    populate_remote_view(remoteViews,false,orients);
                }
                builder.setContent(remoteViews);
                startForeground(7,builder.build());
            }
            if (fromnote){
                SharedPreferences.Editor e=sharedPreferences.edit();
                e.putString("or","sp");
                e.apply();
            }
        }else {
            params.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            RemoteViews remoteViews=null;
            if (show_notification) {
                if (add_close_button) {
                    remoteViews = new RemoteViews(getPackageName(), R.layout.notification_close_sensor_selected);
                    populate_remote_view(remoteViews, true, orients);
                } else{
                    remoteViews=new RemoteViews(getPackageName(),R.layout.sensor_notification_selected);
                    populate_remote_view(remoteViews,false,orients);
                }
                builder.setContent(remoteViews);
                startForeground(7,builder.build());
            }
            if (fromnote){
                SharedPreferences.Editor e=sharedPreferences.edit();
                e.putString("or","s");
                e.apply();
            }
        }
        // The orientation only takes effect once the changed params are pushed to the attached
        // overlay window.
        windowManager.updateViewLayout(textView,params);
    }

    /**
     * Wires each button of the notification layout to a PendingIntent that restarts this service
     * with an orientation code and the from-notification flag. Taps therefore arrive in
     * onStartCommand and then handleStart.
     */
    private void populate_remote_view(RemoteViews remoteViews, boolean add_close_button, Orients orients) {

        Intent landscape_intent=new Intent(this,Control_service.class);
        landscape_intent.putExtra("NEW_ORIENT_STRING_INTENT_EXTRA_KEY","l");
        landscape_intent.putExtra("FROM_NOTE_BOOLEAN_INTENT_EXTRA_KEY",true);
        // Request codes 1 to 7 differ for each button. The intents differ only in extras, so with
        // a shared code FLAG_UPDATE_CURRENT would make every button carry the extras of the last
        // one built.
        remoteViews.setOnClickPendingIntent(R.id.landscape_imageView1,PendingIntent.getService(this,1,landscape_intent,PendingIntent.FLAG_UPDATE_CURRENT));

        Intent r_landscape_intent=new Intent(this,Control_service.class);
        r_landscape_intent.putExtra("NEW_ORIENT_STRING_INTENT_EXTRA_KEY","rl");
        r_landscape_intent.putExtra("FROM_NOTE_BOOLEAN_INTENT_EXTRA_KEY",true);
        remoteViews.setOnClickPendingIntent(R.id.r_landscape_imageView2,PendingIntent.getService(this,2,r_landscape_intent,PendingIntent.FLAG_UPDATE_CURRENT));

        Intent sensor_landscape_intent=new Intent(this,Control_service.class);
        sensor_landscape_intent.putExtra("NEW_ORIENT_STRING_INTENT_EXTRA_KEY","sl");
        sensor_landscape_intent.putExtra("FROM_NOTE_BOOLEAN_INTENT_EXTRA_KEY",true);
        remoteViews.setOnClickPendingIntent(R.id.sensor_landscape_imageView3,PendingIntent.getService(this,3,sensor_landscape_intent,PendingIntent.FLAG_UPDATE_CURRENT));

        Intent portrate_intent=new Intent(this,Control_service.class);
        portrate_intent.putExtra("NEW_ORIENT_STRING_INTENT_EXTRA_KEY","p");
        portrate_intent.putExtra("FROM_NOTE_BOOLEAN_INTENT_EXTRA_KEY",true);
        remoteViews.setOnClickPendingIntent(R.id.portrate_imageView4,PendingIntent.getService(this,4,portrate_intent,PendingIntent.FLAG_UPDATE_CURRENT));

        Intent r_portrate_intent=new Intent(this,Control_service.class);
        r_portrate_intent.putExtra("NEW_ORIENT_STRING_INTENT_EXTRA_KEY","rp");
        r_portrate_intent.putExtra("FROM_NOTE_BOOLEAN_INTENT_EXTRA_KEY",true);
        remoteViews.setOnClickPendingIntent(R.id.r_portrate_imageView4,PendingIntent.getService(this,5,r_portrate_intent,PendingIntent.FLAG_UPDATE_CURRENT));

        Intent sensor_portrate_intent=new Intent(this,Control_service.class);
        sensor_portrate_intent.putExtra("NEW_ORIENT_STRING_INTENT_EXTRA_KEY","sp");
        sensor_portrate_intent.putExtra("FROM_NOTE_BOOLEAN_INTENT_EXTRA_KEY",true);
        remoteViews.setOnClickPendingIntent(R.id.sensor_portrate_imageView4,PendingIntent.getService(this,6,sensor_portrate_intent,PendingIntent.FLAG_UPDATE_CURRENT));

        Intent sensor_intent=new Intent(this,Control_service.class);
        sensor_intent.putExtra("NEW_ORIENT_STRING_INTENT_EXTRA_KEY","s");
        sensor_intent.putExtra("FROM_NOTE_BOOLEAN_INTENT_EXTRA_KEY",true);
        remoteViews.setOnClickPendingIntent(R.id.sensor_imageView7,PendingIntent.getService(this,7,sensor_intent,PendingIntent.FLAG_UPDATE_CURRENT));
        // The close button opens the stop dialog rather than stopping the service directly, so the
        // user has to confirm first.
        if (add_close_button) {
            try{
                Intent intent=new Intent(this,ActivityDialogStopService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // NEW_TASK is required to start an activity from outside an activity context. The
                // dialog's task also stays out of recents and leaves no history entry.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                remoteViews.setOnClickPendingIntent(R.id.close_imageView, PendingIntent.getActivity(this, 8, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * windowManager is null when onCreate took the permission-denied path, so the removal is
     * skipped. Clearing the field stops a second removal from running.
     */
    @Override
    public void onDestroy() {
        service_runing=false;
        if (windowManager!=null){
            windowManager.removeView(textView);
            windowManager=null;
        }
        super.onDestroy();
    }

    /**
     * Started-only service; binding returns no interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * API 21 and later get the note drawable; older versions fall back to the launcher mipmap.
     */
    private int getnotification_icon(){
        int icon=0;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            icon=R.drawable.note;
        }else{
            icon=R.mipmap.ic_launcher;
        }
        return icon;
    }

}
