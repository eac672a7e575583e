/*
 * Lists recently used physical activities for the add-exercise flow and switches to paged server
 * search when the toolbar search is used. onCreateView hands id 15 and searchLoaderCallbacks to
 * the loader manager to get the last search page and collection. onCreateOptionsMenu then either
 * runs the host's initial query or requests the recent list under id 17. A search clears the
 * adapter and starts the search async operation in pages of ten; each result is appended, and a
 * scroll listener asks for the next page. Tapping an activity opens a detail fragment when the
 * loaded collection contains it, and otherwise starts NewExerciseActivity.
 */
package workout.activity.picker;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnotor.mywellness.myflex.R;
import com.solnotor.mywellness.sdk.android.training.model.TrainingProgram;
import com.solnotor.mywellness.sdk.android.training.model.PhysicalActivity;
import com.solnotor.mywellness.v2.features.scan.ScanActivity;
import com.solnotor.mywellness.v2.features.scan.ScanViewModel;
import com.solnotor.mywellness.workout.activity.add.AddExerciseActivity;
import com.solnotor.mywellness.workout.activity.add.NewExerciseActivity;

import recent.RecentActivitiesLoader;
import preferences.AppPreferences;
import base.BaseFragment;
import cache.RecentActivitiesCache;
import adapters.RecentActivitiesAdapter;
import ui.SearchViewHelper;
import detail.ActivityDetailFragment;
import loaders.SearchResultsLoader;
import model.ActivityCollection;
import search.ActivitySearchUtils;
import asyncop.AsyncOperationController;
import asyncop.AsyncOperationListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecentPhysicalActivitiesFragment extends BaseFragment
        implements AsyncOperationListener, SearchView.OnQueryTextListener,
        View.OnFocusChangeListener,
        RecentActivitiesAdapter.Listener {

    private static final String PARAM_REQUEST = "args_request_params";

    private RecyclerView recyclerView;
    private RecentActivitiesAdapter adapter;
    private AsyncOperationController asyncController;
    private PhysicalActivityCategoriesFragment.Host host;
    private AddExerciseActivity.AddExerciseRequest request;
    /**
     * page and collection are set only from the search loader's result. openActivity treats a
     * non-null page as the sign that collection can be searched for the tapped activity.
     */
    private TrainingProgram page;
    private ActivityCollection collection;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Offset of the latest search request. The scroll listener adds 10 to it for the next page,
     * matching the page size used in searchActivities.
     */
    private int searchOffset;
    /**
     * Scratch values refreshed on every downward scroll and compared inside the scroll listener.
     */
    private int visibleItemCount,
            totalItemCount,
            firstVisibleItem;
    /**
     * Starts true and is set to false when a search page arrives. The scroll listener requests a
     * page only while it is false, and sets it back to true before requesting, so only one page is
     * asked for per arrived result.
     */
    private boolean canLoadMore = true;
    private LinearLayoutManager layoutManager;

    private LoaderManager.LoaderCallbacks<SearchResultsLoader.Result> searchLoaderCallbacks = new LoaderManager.LoaderCallbacks<SearchResultsLoader.Result>() {
        @Override
        public void onLoadFinished(Loader<SearchResultsLoader.Result> loader, SearchResultsLoader.Result result) {
            // A null result, or one without a page, leaves the previous page and collection in
            // place.
            if (result != null && result.page != null) {
                page = result.page;
                collection = result.collection;
            }
        }

        @Override
        public Loader<SearchResultsLoader.Result> onCreateLoader(int id, Bundle arg) {
            return new SearchResultsLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader<SearchResultsLoader.Result> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<RecentActivitiesLoader.Result> recentLoaderCallbacks = new LoaderManager.LoaderCallbacks<RecentActivitiesLoader.Result>() {
        @Override
        public void onLoadFinished(Loader<RecentActivitiesLoader.Result> loader, RecentActivitiesLoader.Result result) {
            // An empty and incomplete result only clears the cache and leaves the adapter as it
            // was.
            if (result.activities.size() == 0 && !result.complete) {
                RecentActivitiesCache.clear(getActivity().getApplicationContext());
            } else {
                // Data older than a day clears the cache but is still shown this time. For
                // example, a timestamp 25 hours back exceeds DAY_IN_MILLIS, so the cache is
                // cleared and the items are still set.
                if (Calendar.getInstance().getTimeInMillis() - result.timestamp > DateUtils.DAY_IN_MILLIS) {
                    RecentActivitiesCache.clear(getActivity().getApplicationContext());
                }

                adapter.setItems(result.activities);
                refresh();
            }
        }

        @Override
        public Loader<RecentActivitiesLoader.Result> onCreateLoader(int id, Bundle arg) {
            return new RecentActivitiesLoader(getActivity());
        }

        @Override
        public void onLoaderReset(Loader<RecentActivitiesLoader.Result> loader) {
        }
    };


    /**
     * Requests the window from offset to offset+10; for example, offset 20 sends from 20 and to
     * 30. The facility id is read from AppPreferences at call time, and the result comes back
     * through onAsyncOperationResult.
     */
    private void searchActivities(final String query, int offset) {
        searchOffset = offset;

        final Bundle args = new Bundle();
        args.putInt("to", offset + 10);
        args.putInt("from", offset);
        args.putString("facility_id", AppPreferences.facilityId);
        args.putString("search_text", query);
        asyncController.start("com.solnotor.mywellness.sdk.android.tg_workout_engine.asyncop.SEARCH_PHYSICAL_ACTIVITIES", args);

    }

    /**
     * Empties the list and removes any paging scroll listener so that scrolling the recent list
     * never sends search requests. It then hands id 17 and recentLoaderCallbacks to the loader
     * manager.
     */
    private void showRecentActivities() {
        showLoading();
        adapter.setItems(new ArrayList<PhysicalActivity>());

        recyclerView.setOnScrollListener(null);
        getLoaderManager().initLoader(17, new Bundle(),
                recentLoaderCallbacks);
    }

    /**
     * Clears the list before the first page so appended results never mix with recent items or an
     * earlier query. The listener installed here reads the live search view text, so later pages
     * follow whatever the box holds while scrolling.
     */
    private void startSearch(String query, int offset) {
        getLoaderManager().destroyLoader(17);

        showLoading();
        adapter.setItems(new ArrayList<PhysicalActivity>());
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Requests the next page once the end of the list is reached
                if (dy > 0) {
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    visibleItemCount = layoutManager.getChildCount();
                    if (!canLoadMore) {
                        // With first 5 and visible 5 against 10 items, 5 + 5 >= 10 holds and the
                        // next page is requested.
                        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                            canLoadMore = true;
                            searchActivities(searchView.getQuery().toString(), searchOffset + 10);
                        }
                    }
                }
            }
        });

        searchActivities(query, offset);
    }

    public static RecentPhysicalActivitiesFragment newInstance(AddExerciseActivity.AddExerciseRequest request) {
        RecentPhysicalActivitiesFragment fragment = new RecentPhysicalActivitiesFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString(PARAM_REQUEST, gson.toJson(request));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The id is written into request before the route is chosen, so both paths see it. The detail
     * fragment is used only when a search page was loaded and the collection contains the id. An
     * index of -1, or no page, falls back to NewExerciseActivity.
     */
    private void openActivity(PhysicalActivity activity) {
        request.setActivityId(activity.getId());
        if (page != null) {
            int i = ActivitySearchUtils.ActivityLookup.indexOf(collection, activity.getId());
            if (i > -1) {
                getFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(android.R.id.content,
                                ActivityDetailFragment.newInstance(activity, i))
                        .addToBackStack(ActivityDetailFragment.class.getSimpleName())
                        .commit();
                return;
            }
        }
        NewExerciseActivity.start(getActivity(), request);
    }

    private void launchQrScan() {
        ScanActivity.Companion.start(getActivity(), false,
                ScanViewModel.ScanMode.TRAINING);
    }

    @Override
    public void onActivityClick(PhysicalActivity activity) {
        openActivity(activity);
    }

    @Override
    public void onAsyncOperationResult(int requestCode, String asyncOp, Bundle params, Bundle result) {
        // Any result of the search operation sets canLoadMore to false, which re-enables the
        // scroll listener. Items are appended rather than replaced, so pages build up after
        // startSearch's reset.
        if ("com.solnotor.mywellness.sdk.android.tg_workout_engine.asyncop.SEARCH_PHYSICAL_ACTIVITIES".equals(asyncOp)) {
            canLoadMore = false;
            ArrayList items = new Gson().fromJson(
                    result.getString("items"), new TypeToken<List<PhysicalActivity>>() {
                    }.getType());
            adapter.appendItems(items);
            refresh();
        }
    }

    @Override
    public void onAsyncOperationCancelled(int requestCode, String asyncOp) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Every call restarts at offset 0 and discards the current list, even for empty text.
        startSearch(query, 0);
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // host stays null otherwise, but onCreateOptionsMenu calls host without a check, so the
        // activity must implement Host.
        if (activity instanceof PhysicalActivityCategoriesFragment.Host) {
            host = (PhysicalActivityCategoriesFragment.Host) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_exercise, menu);
        if (request.isScanDisabled()) {
            menu.findItem(R.id.scan_qr).setVisible(false);
        }
        searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        SearchViewHelper.prepare(searchView);
        searchView.setQueryHint(getString(R.string.common_search));
        searchView.setOnQueryTextListener(this);
        // onFocusChange returns to the recent list when the search box loses focus.
        searchView.setOnQueryTextFocusChangeListener(this);

        // An initial query from the host is shown in the expanded search view, searched once at
        // offset 0 and then reported as handled: the text listener is off while the query is set,
        // so only startSearch runs. Without an initial query, the recent list is loaded.
        if (host.getInitialQuery() != null) {
            searchMenuItem.expandActionView();
            searchView.requestFocus();
            searchView.setOnQueryTextListener(null);
            searchView.setQuery(host.getInitialQuery(), true);
            searchView.setOnQueryTextListener(this);
            startSearch(host.getInitialQuery(), 0);
            host.onSearchHandled();
        } else {
            showRecentActivities();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent_physical_activities, container, false);
        // request must be restored here before onCreateOptionsMenu reads it.
        request = new Gson().fromJson(getArguments().getString(PARAM_REQUEST), AddExerciseActivity.AddExerciseRequest.class);
        adapter = new RecentActivitiesAdapter(getContext(), this);
        layoutManager = new LinearLayoutManager(getContext());

        recyclerView = v.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        asyncController = new AsyncOperationController(getContext(), savedInstanceState, this);

        // The search loader's result fills only page and collection. The visible rows come from
        // the recent loader or the search operation.
        showLoading();
        getLoaderManager().initLoader(15, new Bundle(),
                searchLoaderCallbacks);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes id 15 to the loader manager on destroy; id 17 is passed this way only from
        // startSearch.
        getLoaderManager().destroyLoader(15);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Collapsing the search view also drops the search rows, because showRecentActivities
            // empties the adapter and removes the paging listener.
            searchMenuItem.collapseActionView();
            showRecentActivities();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
        // Stores the controller's state in outState, which comes back as the savedInstanceState
        // given to the controller in onCreateView.
        asyncController.saveState(outState);
    }
}
