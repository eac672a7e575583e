/*
 * Shows an icon, a title and a content line inflated from view_info and configured from the
 * InfoView styleable. Both constructors route to initView, which binds the child views, copies
 * XML attributes onto them and recycles the TypedArray. Public setters replace the text or icon
 * afterwards, and hideIcon collapses the icon with GONE so it takes no layout space.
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

public class InfoView extends FrameLayout {

    private ImageView icon;
    private TextView title;
    private TextView content;

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initView(context, attrs, 0);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_info, this, true);

        this.icon = this.findViewById(R.id.iv_icon);
        this.title = this.findViewById(R.id.iv_title);
        this.content = this.findViewById(R.id.iv_content);

        // Attributes resolve from the XML first, then from the style named by defStyle. The last
        // argument, 0, means no fallback style resource.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.InfoView, defStyle, 0);

        this.icon.setImageResource(styledAttributes.getResourceId(R.styleable.InfoView_info_icon, 0));
        String strTitle = styledAttributes.getString(R.styleable.InfoView_info_title);
        // Title text is applied only when non-empty, so an absent attribute keeps whatever
        // view_info defines.
        if (!TextUtils.isEmpty(strTitle)) {
            this.title.setText(strTitle);
        }

        if (styledAttributes.hasValue(R.styleable.InfoView_info_titleColor)) {
            this.title.setTextColor(styledAttributes.getColor(R.styleable.InfoView_info_titleColor, this.title.getCurrentTextColor()));
        }

        // Content and its color come from info_content and info_contentColor, each applied only when
        // given.
        String strContent = styledAttributes.getString(R.styleable.InfoView_info_content);
        if (!TextUtils.isEmpty(strContent)) {
            this.content.setText(strContent);
        }

        if (styledAttributes.hasValue(R.styleable.InfoView_info_contentColor)) {
            this.content.setTextColor(styledAttributes.getColor(R.styleable.InfoView_info_contentColor, this.content.getCurrentTextColor()));
        }

        // A missing value counts as true, which keeps the icon.
        boolean showIcon = styledAttributes.getBoolean(R.styleable.InfoView_info_showIcon, true);
        if (!showIcon) this.hideIcon();

        // Recycling runs last because every read above needs the array.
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
