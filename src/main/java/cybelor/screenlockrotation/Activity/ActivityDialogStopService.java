/*
 * Shows a dialog asking whether to stop the orientation service. The OK button stops
 * Control_service and closes the dialog, and Cancel only closes it.
 */
package cybelor.screenlockrotation.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cybelor.screenlockrotation.R;

public class ActivityDialogStopService extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_stop_service);
    }

    public void on_ok(View view) {
        stopService(new Intent(ActivityDialogStopService.this,Control_service.class));
        finish();
    }

    public void on_cancel(View view) {
        finish();
    }
}
