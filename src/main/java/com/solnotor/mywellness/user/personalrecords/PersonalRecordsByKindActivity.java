/*
 * Lists the user's personal records for one RecordKind. start packs the kind's string form into
 * the intent. onCreate sets up the toolbar and an empty list in a loading state and quits if no
 * kind was passed. Otherwise it forwards the kind to a PersonalRecordsLoader, whose result fills
 * the adapter and clears loading. Challenge notifications are cleared each time the screen is
 * created.
 */
package com.solnotor.mywellness.user.personalrecords;

import bindings.PersonalRecordsByKindBinding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.solnotor.mywellness.myflex.R;
import com.solnotor.mywellness.sdk.android.challenges.model.RecordKind;

import notifications.ChallengeNotifications;
import com.solnotor.mywellness.v2.features.shared.BaseActivity;
import adapters.PersonalRecordsAdapter;
import loaders.PersonalRecordsLoader;

public class PersonalRecordsByKindActivity extends BaseActivity {

    private PersonalRecordsAdapter adapter;
    private PersonalRecordsByKindBinding binding;
    private LoaderManager.LoaderCallbacks<PersonalRecordsLoader.Result> recordsLoaderCallbacks = new LoaderManager.LoaderCallbacks<PersonalRecordsLoader.Result>() {
        @NonNull
        @Override
        public Loader<PersonalRecordsLoader.Result> onCreateLoader(int id, @Nullable Bundle args) {
            // args is the bundle built in onCreate. valueOf needs the string to match a constant
            // name as written by start through toString, or it throws IllegalArgumentException.
            RecordKind recordKind = RecordKind.valueOf(args.getString("args_personal_record_kind"));
            return new PersonalRecordsLoader(PersonalRecordsByKindActivity.this, recordKind);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<PersonalRecordsLoader.Result> loader, PersonalRecordsLoader.Result result) {
            // A null result keeps the loading state on and the list empty.
            if (result != null) {
                binding.setLoading(false);
                adapter.setItems(result.records);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<PersonalRecordsLoader.Result> loader) {

        }
    };

    /**
     * recordKind must be non-null, because its toString is read back later with
     * RecordKind.valueOf.
     */
    public static void start(Activity activity, RecordKind recordKind) {
        Intent intent = new Intent(activity, PersonalRecordsByKindActivity.class);
        intent.putExtra("args_personal_record_kind", recordKind.toString());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.binding = DataBindingUtil.setContentView(this, R.layout.activity_personal_records_by_kind);
        this.binding.setLoading(true);

        this.setupToolbar(this.binding.toolbar, true, true, true);
        this.getSupportActionBar().setTitle(getString(R.string.personalrecord_title));

        this.binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.binding.recyclerView.setHasFixedSize(true);

        this.adapter = new PersonalRecordsAdapter(this);
        this.binding.recyclerView.setAdapter(adapter);

        // Get personal record kind
        String personalRecordKind = this.getIntent().getStringExtra("args_personal_record_kind");
        // Without a kind there is nothing to load, so the screen closes. The adapter is already
        // attached but stays empty.
        if (TextUtils.isEmpty(personalRecordKind)) {
            this.finish();
            return;
        }

        // Load personal records
        Bundle args = new Bundle();
        args.putString("args_personal_record_kind", this.getIntent().getStringExtra("args_personal_record_kind"));
        // initLoader reuses an existing loader with this id after a configuration change,
        // delivering its last result instead of loading again.
        this.getSupportLoaderManager().initLoader(71, args, recordsLoaderCallbacks);

        ChallengeNotifications.clear(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
