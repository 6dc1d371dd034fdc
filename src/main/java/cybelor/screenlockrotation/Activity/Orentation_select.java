package cybelor.screenlockrotation.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cybelor.screenlockrotation.R;

/**
 * Mode chooser: each button's tag is the mode code (l, rl, sl, p, rp, sp, s) stored under "or".
 */
public class Orentation_select extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orentation_select);
    }

    public void on_mode(View view) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("or", (String) view.getTag());
        editor.apply();
        // A plain intent makes handleStart apply the stored mode.
        if (Control_service.service_runing)
            startService(new Intent(Orentation_select.this, Control_service.class));
        finish();
    }
}
