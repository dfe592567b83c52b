/*
 * Checks that the privacy policy screen shows its body and its link as clickable text, each with
 * exactly one URL span, and that back closes the screen.
 */
package com.cyririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.Hof.Funny.Face.Photo.Montage.Maker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void theTextAndTheLinkAreClickable() {
        TestSupport.freshState();
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Each view needs a link movement method, or its span would be drawn but would not respond
        // to taps.
        for (int id : new int[]{R.id.txtPrivacyPolicyBody, R.id.txtPrivacyPolicyLink}) {
            TextView view = activity.findViewById(id);
            assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
            Spanned text = (Spanned) view.getText();
            assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
