/*
 * Builds an editable profile field by inflating an icon, a title and an EditText into this frame,
 * then applying XML attributes from the InfoProfileEditView styleable. Setters later change the
 * same three child views, and getText reads the trimmed input. The title is also used as the
 * field's hint, both at inflation and through either setTitle overload.
 */
package com.solnotor.mywellness.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnotor.mywellness.myflex.R;

public class InfoProfileEditView extends FrameLayout {

    private ImageView icon;
    private TextView title;
    private EditText content;

    public InfoProfileEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoProfileEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context, attrs, defStyle);
    }

    /**
     * The child views are looked up before the attributes are applied because every attribute step
     * writes to them. All reads happen before recycle, since the TypedArray must not be used after
     * that.
     */
    private void initView(Context context, AttributeSet attrs, int def) {
        LayoutInflater.from(context).inflate(R.layout.view_profile_edit_info, this, true);

        this.icon = this.findViewById(R.id.iev_icon);
        this.title = this.findViewById(R.id.iev_title);
        this.content = this.findViewById(R.id.iev_content);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.InfoProfileEditView, def, 0);

        // info_icon gives the icon resource, which falls back to 0 when absent.
        this.icon.setImageResource(styledAttributes.getResourceId(R.styleable.InfoProfileEditView_info_icon, 0));
        String strTitle = styledAttributes.getString(R.styleable.InfoProfileEditView_info_title);
        // An empty or missing title leaves the layout's own title and hint unchanged.
        if (!TextUtils.isEmpty(strTitle)) {
            this.title.setText(strTitle);
            this.content.setHint(strTitle);
        }

        // The color is applied only when the attribute is present, so the layout's color stays
        // otherwise. The current color is just the unused fallback.
        if (styledAttributes.hasValue(R.styleable.InfoProfileEditView_info_titleColor)) {
            this.title.setTextColor(styledAttributes.getColor(R.styleable.InfoProfileEditView_info_titleColor, this.title.getCurrentTextColor()));
        }

        String strContent = styledAttributes.getString(R.styleable.InfoProfileEditView_info_content);
        if (!TextUtils.isEmpty(strContent)) {
            this.content.setText(strContent);
        }

        if (styledAttributes.hasValue(R.styleable.InfoProfileEditView_info_contentColor)) {
            this.content.setTextColor(styledAttributes.getColor(R.styleable.InfoProfileEditView_info_contentColor, this.content.getCurrentTextColor()));
        }

        // The icon stays visible unless info_showIcon is explicitly false.
        boolean showIcon = styledAttributes.getBoolean(R.styleable.InfoProfileEditView_info_showIcon, true);
        if (!showIcon) this.hideIcon();

        styledAttributes.recycle();
    }

    public void hideIcon() {
        this.icon.setVisibility(GONE);
    }

    /**
     * Leading and trailing whitespace is stripped, so input made only of spaces yields an empty
     * string.
     */
    public String getText() {
        return content.getText().toString().trim();
    }

    public void setContent(int content) {
        this.content.setText(content);
    }

    public void setError(String error) {
        this.content.setError(error);
    }

    public void setIcon(int iconResource) {
        this.icon.setImageResource(iconResource);
    }

    public void setInputType(int inputType) {
        this.content.setInputType(inputType);
    }

    public void setTitle(int title) {
        this.title.setText(title);
        this.content.setHint(title);
    }

    public void setContent(String content) {
        this.content.setText(content);
    }

    public void setTitle(String title) {
        this.title.setText(title);
        this.content.setHint(title);
    }
}
