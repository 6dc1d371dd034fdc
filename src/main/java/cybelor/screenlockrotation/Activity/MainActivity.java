package cybelor.screenlockrotation.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: allows the Facebook interstitial on SecondStartActivity and moves on to it.
 */
public class MainActivity extends AppCompatActivity {
    public static boolean fb_main_show = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fb_main_show = true;
        startActivity(new Intent(MainActivity.this, SecondStartActivity.class));
        finish();
    }
}
