package resources;

import com.solnotor.mywellness.myflex.R;

/** The info views' attribute sets (res/values/attrs.xml); indices 0-5 as the views read them. */
public final class Styleables {
    public static final int[] INFO_VIEW = R.styleable.InfoView;
    public static final int[] INFO_PROFILE_VIEW = R.styleable.InfoProfileView;
    public static final int[] INFO_PROFILE_EDIT_VIEW = R.styleable.InfoProfileEditView;

    private Styleables() {
    }
}
