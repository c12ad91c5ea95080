/*
 * Robolectric tests of the main screen. Tapping a tab or calling selectTab changes the content
 * text and slides the indicator. The menu opens the policy screen in a view-only form that leaves
 * the agreement unset. indicatorEnd reads where the indicator animation ends by running it to
 * completion by hand.
 */
package jp.meldaza.lcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity start() {
        // visible() attaches the window so the tab bar is laid out and itemWidth is known; idle
        // runs anything posted to the main looper during startup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Where the indicator's slide ends, in pixels from its laid out place. */
    float indicatorEnd(UcallTab tab) {
        Animation animation = tab.indicator.getAnimation();
        Transformation t = new Transformation();
        // Drawing would initialize it; its offsets are absolute, so no sizes are needed.
        animation.initialize(0, 0, 0, 0);
        // The first call fixes the animation's start time at 0.
        animation.getTransformation(0, t);
        // A time far past any duration gives the animation's end state, whose matrix holds the X
        // offset.
        animation.getTransformation(1000000000L, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void tappedTabAndSelectTabMoveTheSelection() {
        MainActivity main = start();
        UcallTab tab = main.findViewById(R.id.tab);
        TextView content = main.findViewById(R.id.content);
        assertEquals(main.getString(R.string.tab_history), content.getText().toString());
        assertEquals(View.VISIBLE, tab.indicator.getVisibility());
        // Later checks compare the indicator end to itemWidth, so a zero width would make them
        // meaningless.
        assertTrue(tab.itemWidth > 0);

        tab.items.get(1).button.performClick();
        assertEquals(main.getString(R.string.tab_contacts), content.getText().toString());
        // Item 1 ends one item width to the right: a width of 200 px gives 200, within 0.5 px.
        assertEquals(tab.itemWidth, indicatorEnd(tab), 0.5f);

        // selectTab must notify the listener as a tap does, or the content text would not change
        // back.
        tab.selectTab(0);
        assertEquals(main.getString(R.string.tab_history), content.getText().toString());
        assertEquals(0f, indicatorEnd(tab), 0.5f);
    }

    @Test
    public void menuShowsThePolicyViewOnly() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_user_data_policy);
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserDataPolicyAgreementActivity policy = Robolectric.buildActivity(UserDataPolicyAgreementActivity.class, intent).setup().get();
        // Opened from the menu, the screen hides the checkbox and its label and enables OK at
        // once.
        assertEquals(View.GONE, policy.findViewById(R.id.agreeCheckBox).getVisibility());
        assertEquals(View.GONE, policy.findViewById(R.id.needAgreeLabel).getVisibility());
        Button ok = policy.findViewById(R.id.okButton);
        assertTrue(ok.isEnabled());
        assertEquals(policy.getString(android.R.string.ok), ok.getText().toString());

        // Leaving by the up button finishes the screen without storing an agreement.
        shadowOf(policy).clickMenuItem(android.R.id.home);
        assertTrue(policy.isFinishing());
        assertFalse(new UserDataPolicyAgreementHelper(main).isAgreed());
    }
}
