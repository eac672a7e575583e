/*
 * Stand-in for the maker's theme SDK image view (not served by any registry): an ImageView usable from XML.
 */
package com.solnotor.sdk.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SolnotorImageView extends ImageView {
    public SolnotorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
