/*
 * Follows the app from the launcher to the settings screen, without AppTest's service helpers.
 * MainActivity sets fb_main_show, starts SecondStartActivity and finishes. Building
 * SecondStartActivity runs its interstitial, which must clear the flag again. Its start button
 * then opens StartActivity.
 */
package cybelor.screenlockrotation.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cybelor.screenlockrotation.R;

/** Job 1: the app's start, from the launcher activity to StartActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherLeadsThroughStartButtonToSettingsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondStartActivity.class.getName(), next.getComponent().getClassName());

        // The intent MainActivity sent is passed on, so SecondStartActivity starts as it does in
        // the app.
        SecondStartActivity second = Robolectric.buildActivity(SecondStartActivity.class, next).setup().get();
        // The Facebook interstitial loaded, showed and was dismissed through the stand-in.
        assertFalse(MainActivity.fb_main_show);

        // bt_start must open StartActivity directly.
        second.findViewById(R.id.bt_start).performClick();
        assertEquals(StartActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
