/*
 * Shows a fixed three-entry category list (cardio, strength, stretching) for adding an exercise
 * and sends a tap to the matching picker activity, passing on the request the fragment was created
 * with. newInstance stores the request as JSON in the arguments, and onCreateView turns it back
 * into an object, so request is null until the view exists and onCreateOptionsMenu relies on that
 * order. Non-empty search text is forwarded to the hosting activity through Host, and the scan
 * item opens the QR scanner. The AsyncOperationController built in onCreateView is paused, resumed
 * and saved along with the fragment lifecycle.
 */
package workout.activity.picker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.solnotor.mywellness.myflex.R;
import com.solnotor.mywellness.sdk.android.common.model.EquipmentGroupTypes;
import com.solnotor.mywellness.v2.features.scan.ScanActivity;
import com.solnotor.mywellness.v2.features.scan.ScanViewModel;
import com.solnotor.mywellness.workout.activity.add.AddExerciseActivity;
import com.solnotor.mywellness.workout.activity.add.BodyPartCategoriesActivity;
import com.solnotor.mywellness.workout.activity.add.EquipmentTypesByGroupActivity;
import com.solnotor.mywellness.workout.activity.add.StretchingCategoriesActivity;

import base.BaseFragment;
import adapters.CategoryAdapter;
import ui.SearchViewHelper;
import asyncop.AsyncOperationController;
import asyncop.AsyncOperationListener;

import java.util.ArrayList;
import java.util.List;

public class PhysicalActivityCategoriesFragment extends BaseFragment
        implements AsyncOperationListener, SearchView.OnQueryTextListener, CategoryAdapter.Listener {

    /**
     * Callbacks the hosting activity may implement. RecentPhysicalActivitiesFragment uses the same
     * interface to read an initial query and report it handled.
     */
    public interface Host {
        String getInitialQuery();
        void onSearchHandled();
        void onQueryChanged(String query);
    }

    /**
     * Key under which newInstance stores the request as JSON. The recent-activities fragment uses
     * the same key string.
     */
    private static final String PARAM_REQUEST = "args_request_params";

    private Host host;
    private AsyncOperationController asyncController;
    private RecyclerView recyclerView;
    /**
     * Set from the arguments in onCreateView and passed unchanged to every activity started from
     * onCategoryClick.
     */
    private AddExerciseActivity.AddExerciseRequest request;

    /**
     * Gson lets the request travel in the Bundle as a plain string. onCreateView rebuilds a new
     * object from it, so later edits to the passed object are not seen by the fragment.
     */
    public static PhysicalActivityCategoriesFragment newInstance(AddExerciseActivity.AddExerciseRequest request) {
        PhysicalActivityCategoriesFragment fragment = new PhysicalActivityCategoriesFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString(PARAM_REQUEST, gson.toJson(request));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called only from the scan_qr menu item; the recent-activities fragment makes the same call.
     */
    private void launchQrScan() {
        ScanActivity.Companion.start(getActivity(), false,
                ScanViewModel.ScanMode.TRAINING);
    }

    @Override
    public void onAsyncOperationResult(int requestCode, String operationId, Bundle params, Bundle result) {
        if ("com.solnotor.mywellness.sdk.android.tg_workout_engine.asyncop.SEARCH_PHYSICAL_ACTIVITIES".equals(operationId)) {
        }
    }

    @Override
    public void onAsyncOperationCancelled(int requestCode, String operationId) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Null or empty text is never forwarded, so clearing the search box does not reach the host,
     * and nothing is forwarded when no Host is attached.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (host != null && query != null && !query.isEmpty()) {
            host.onQueryChanged(query);
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only an activity implementing Host is kept; with any other activity, host stays null and
        // query text is dropped.
        if (activity instanceof Host) {
            host = (Host) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_exercise, menu);
        // This reads request, so it depends on onCreateView having already set it.
        if (request.isScanDisabled()) {
            menu.findItem(R.id.scan_qr).setVisible(false);
        }
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        SearchViewHelper.prepare(searchView);
        searchView.setQueryHint(getString(R.string.common_search));
        // Sends query text events to this fragment's onQueryTextSubmit and onQueryTextChange.
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_physical_activity_categories, container, false);
        request = new Gson().fromJson(getArguments().getString(PARAM_REQUEST), AddExerciseActivity.AddExerciseRequest.class);

        // The list is fixed. Each item's string key is what onCategoryClick compares, so a key
        // changed here must also change there.
        List<CategoryAdapter.Item> items = new ArrayList<>(3);
        items.add(new CategoryAdapter.Item(R.drawable.addexe_category_cardio, R.string.addexe_category_cardio, "cardio"));
        items.add(new CategoryAdapter.Item(R.drawable.addexe_category_strength, R.string.addexe_category_strength, "strength"));
        items.add(new CategoryAdapter.Item(R.drawable.addexe_category_stretching, R.string.addexe_category_stretching, "stretching"));

        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new CategoryAdapter(items, this));

        // Receives savedInstanceState, which onSaveInstanceState fills through saveState. pause,
        // resume and saveState below assume this has run.
        asyncController = new AsyncOperationController(getContext(), savedInstanceState, this);

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the scan item is consumed here; every other item goes to the superclass.
        if (R.id.scan_qr == item.getItemId()) {
            launchQrScan();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        asyncController.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        asyncController.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        asyncController.saveState(outState);
    }

    @Override
    public void onCategoryClick(CategoryAdapter.Item item) {
        // Any key other than cardio or strength, stretching included, falls through to the
        // stretching picker.
        if ("cardio".equals(item.getKey())) {
            EquipmentTypesByGroupActivity.start(getActivity(), request, EquipmentGroupTypes.CardioEquipment);
        } else if ("strength".equals(item.getKey())) {
            BodyPartCategoriesActivity.start(getActivity(), request);
        } else {
            StretchingCategoriesActivity.start(getActivity(), request);
        }
    }
}
