/*
 * Shows one training-intensity row: an icon tinted with the facility primary color, level, name
 * and value texts, and a progress bar whose maximum starts at 100. Both progress setters clamp the
 * request into 0..max. When the result is not above zero they dim the texts to 32% opacity. Call
 * setMax before setting progress, since clamping uses the current maximum.
 */
package com.solnotor.mywellness.support.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.solnotor.mywellness.myflex.R;

public class TrainingIntensityView extends FrameLayout {

    View mainLayout;
    ImageView icon;
    TextView level;
    TextView name;
    TextView value;
    ProgressBar progressBar;

    public TrainingIntensityView(@NonNull Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public TrainingIntensityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public TrainingIntensityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The layout is inflated without attaching and then added, so rootView is the layout's own
        // root. The child lookups below search it instead of this frame.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_training_intensity, this, false);
        addView(rootView);

        this.mainLayout = rootView.findViewById(R.id.main_layout);
        this.icon = rootView.findViewById(R.id.intensity_icon);
        this.level = rootView.findViewById(R.id.intensity_level);
        this.name = rootView.findViewById(R.id.intensity_name);
        this.value = rootView.findViewById(R.id.intensity_value);
        this.progressBar = rootView.findViewById(R.id.intensity_progress);

        this.icon.setColorFilter(ContextCompat.getColor(this.getContext(), R.color.color_facility_primary));
        this.setMax(100);
    }

    /**
     * Only the texts fade, while the icon and progress bar keep full opacity.
     */
    private void setAlphaSubviews(boolean enabled) {
        float alpha = enabled ? 1 : 0.32f;
        this.level.setAlpha(alpha);
        this.name.setAlpha(alpha);
        this.value.setAlpha(alpha);
    }

    public void setIcon(int iconResource) {
        this.icon.setImageResource(iconResource);
    }

    public void setLevel(@Nullable String levelString) {
        // Null or empty input becomes an empty string, which clears the label.
        this.level.setText(TextUtils.isEmpty(levelString) ? "" : levelString);
    }

    public void setMax(int max) {
        this.progressBar.setMax(max);
    }

    public void setName(@Nullable String nameString) {
        this.name.setText(TextUtils.isEmpty(nameString) ? "" : nameString);
    }

    public void setProgress(int progress) {
        // Negative input sets the bar to 0 but leaves progress itself negative. The alpha check
        // below therefore still sees it as not above zero and dims the texts.
        if (progress < 0) {
            this.progressBar.setProgress(0);
        } else {
            // With max 100, a value of 150 is cut to 100 and the texts stay opaque. A value of 0
            // stays 0 and the texts dim.
            if (progress > this.progressBar.getMax()) {
               progress = this.progressBar.getMax();
            }
            this.progressBar.setProgress(progress);
        }

        this.setAlphaSubviews(progress > 0);
    }

    public void setProgressWithAnimation(int progress) {
        if (progress < 0) {
            progress = 0;
        }

        if (progress > this.progressBar.getMax()) {
            progress = this.progressBar.getMax();
        }

        // Opacity is updated at once, before the bar starts moving.
        this.setAlphaSubviews(progress > 0);

        // The bar animates from its current progress to the clamped target over 1000 ms through
        // the progress property setter.
        ObjectAnimator animation = ObjectAnimator.ofInt(this.progressBar, "progress", this.progressBar.getProgress(), progress);
        animation.setDuration(1000);
        animation.start();
    }

    public void setValue(String valueString) {
        this.value.setText(valueString);
    }
}
