/*
 * Robolectric tests of custom info views built in code from an attribute set. attrs supplies a
 * title, content, their colors and showIcon false; the tests check that InfoView and
 * InfoProfileView apply them, that InfoProfileEditView uses the title as its hint and trims input,
 * and that TrainingIntensityView clamps progress and dims its level text at zero.
 */
package com.solnotor.mywellness.support.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnotor.mywellness.myflex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoViewsTest {

    /**
     * JUnit creates a new instance per test, so each test gets its own Activity as context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AttributeSet attrs() {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.info_title, "Weight")
                .addAttribute(R.attr.info_titleColor, "#FF0000")
                .addAttribute(R.attr.info_content, "72 kg")
                .addAttribute(R.attr.info_contentColor, "#00FF00")
                .addAttribute(R.attr.info_showIcon, "false")
                .build();
    }

    @Test
    public void infoViewsShowTheirXmlAttributes() {
        // Both classes get the same attributes and are expected to expose the same iv_ view ids.
        View[] views = {new InfoView(activity, attrs()), new InfoProfileView(activity, attrs())};
        for (View view : views) {
            TextView title = view.findViewById(R.id.iv_title);
            TextView content = view.findViewById(R.id.iv_content);
            assertEquals("Weight", title.getText().toString());
            assertEquals(0xFFFF0000, title.getCurrentTextColor());
            assertEquals("72 kg", content.getText().toString());
            assertEquals(0xFF00FF00, content.getCurrentTextColor());
            assertEquals(View.GONE, view.findViewById(R.id.iv_icon).getVisibility());
        }
    }

    @Test
    public void editViewUsesTitleAsHintAndTrimsInput() {
        InfoProfileEditView view = new InfoProfileEditView(activity, attrs());
        EditText content = view.findViewById(R.id.iev_content);
        assertEquals("Weight", content.getHint().toString());
        assertEquals(View.GONE, view.findViewById(R.id.iev_icon).getVisibility());
        content.setText("  73 kg ");
        assertEquals("73 kg", view.getText());
    }

    @Test
    public void intensityClampsProgressAndDimsTextsAtZero() {
        TrainingIntensityView view = new TrainingIntensityView(activity);
        ProgressBar bar = view.findViewById(R.id.intensity_progress);
        TextView level = view.findViewById(R.id.intensity_level);
        // 150 clamps to the bar's top of 100 and -5 to 0; at 0 the level text drops to alpha 0.32.
        view.setProgress(150);
        assertEquals(100, bar.getProgress());
        assertEquals(1f, level.getAlpha(), 0f);
        view.setProgress(-5);
        assertEquals(0, bar.getProgress());
        assertEquals(0.32f, level.getAlpha(), 0.001f);
        // With max 10, a request of 50 is above the maximum, and the level text is back at full
        // alpha.
        view.setMax(10);
        view.setProgressWithAnimation(50);
        assertEquals(1f, level.getAlpha(), 0f);
    }
}
