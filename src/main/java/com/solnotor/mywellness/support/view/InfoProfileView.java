/*
 * Displays a read-only profile entry of icon, title and content text, inflated from the same
 * view_info layout as InfoView and configured from the InfoProfileView styleable. Both
 * constructors lead to initView, which looks up the three child views, applies the XML attributes
 * and recycles the TypedArray. The setters then overwrite those same views.
 */
package com.solnotor.mywellness.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnotor.mywellness.myflex.R;

public class InfoProfileView extends FrameLayout {

    private ImageView icon;
    private TextView title;
    private TextView content;

    public InfoProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A defStyle of 0 means no default style attribute is consulted, only the XML attributes
        // and the theme.
        this.initView(context, attrs, 0);
    }
    public InfoProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.initView(context, attrs, defStyle);
    }
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_info, this, true);

        this.icon = this.findViewById(R.id.iv_icon);
        this.title = this.findViewById(R.id.iv_title);
        this.content = this.findViewById(R.id.iv_content);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.InfoProfileView, defStyle, 0);

        // info_icon supplies the icon, and the resource id falls back to 0 without it.
        this.icon.setImageResource(styledAttributes.getResourceId(R.styleable.InfoProfileView_info_icon, 0));
        String strTitle = styledAttributes.getString(R.styleable.InfoProfileView_info_title);
        if (!TextUtils.isEmpty(strTitle)) {
            this.title.setText(strTitle);
        }

        // The title color changes only when the attribute exists, so the layout color is kept
        // otherwise.
        if (styledAttributes.hasValue(R.styleable.InfoProfileView_info_titleColor)) {
            this.title.setTextColor(styledAttributes.getColor(R.styleable.InfoProfileView_info_titleColor, this.title.getCurrentTextColor()));
        }

        // info_content is the content text. An empty or missing value leaves the layout's text in
        // place.
        String strContent = styledAttributes.getString(R.styleable.InfoProfileView_info_content);
        if (!TextUtils.isEmpty(strContent)) {
            this.content.setText(strContent);
        }

        if (styledAttributes.hasValue(R.styleable.InfoProfileView_info_contentColor)) {
            this.content.setTextColor(styledAttributes.getColor(R.styleable.InfoProfileView_info_contentColor, this.content.getCurrentTextColor()));
        }

        // This defaults to true, so the icon is hidden only on an explicit false.
        boolean showIcon = styledAttributes.getBoolean(R.styleable.InfoProfileView_info_showIcon, true);
        if (!showIcon) this.hideIcon();

        styledAttributes.recycle();
    }

    public void hideIcon() {
        this.icon.setVisibility(GONE);
    }

    public void setContent(int intContent) {
        this.content.setText(intContent);
    }

    public void setIcon(int intIcon) {
        this.icon.setImageResource(intIcon);
    }

    public void setTitle(int intTitle) {
        this.title.setText(intTitle);
    }

    public void setContent(String strContent) {
        this.content.setText(strContent);
    }

    public void setTitle(String strTitle) {
        this.title.setText(strTitle);
    }

}
