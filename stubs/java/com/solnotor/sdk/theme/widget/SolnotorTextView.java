/*
 * Stand-in for the maker's theme SDK text view (not served by any registry): a TextView usable from XML.
 */
package com.solnotor.sdk.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SolnotorTextView extends TextView {
    public SolnotorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
