/*
 * Registers one mapper with the data binding library. For activity_personal_records_by_kind it
 * builds a PersonalRecordsByKindBinding over the view. Every other layout, multi-root view or tag
 * lookup gets null or 0.
 */
package androidx.databinding;

import android.view.View;

import bindings.PersonalRecordsByKindBinding;
import com.solnotor.mywellness.myflex.R;

/** Written by hand (the Android Gradle plugin generates it): maps each data-bound layout to its binding. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new DataBinderMapper() {
            @Override
            public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
                return layoutId == R.layout.activity_personal_records_by_kind ? new PersonalRecordsByKindBinding(component, view) : null;
            }

            @Override
            public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
                // Null here means no binding for layouts made of several root views.
                return null;
            }

            @Override
            public int getLayoutId(String tag) {
                return 0;
            }

            @Override
            public String convertBrIdToString(int id) {
                return null;
            }
        });
    }
}
