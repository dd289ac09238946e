/*
 * Lets the user choose a call-to-prayer zone from a searchable list and hands the chosen zone key
 * back to the caller as an activity result. onCreate sets up the toolbar, the list and two
 * subjects; onCreateOptionsMenu feeds every edit of the search field into the text subject;
 * onResume wires the Rx streams. One stream tints the background from the playing station. Another
 * combines prayer info with stored prayer preferences into a zone list sorted by key, which goes
 * to both the adapter and allZonesListItemsSubject, where the search stream filters it. Tapping a
 * zone finishes with RESULT_OK; back or home finishes with RESULT_CANCELED, but back first
 * collapses an open search.
 */
package sg.vallavio.laylio2.calltoprayer;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

import sg.vallavio.AppCompatActivityWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.PairUp;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.Colour;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.calltoprayer.PrayerZone;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio.common.calltoprayer.PrayerPrefs;
import sg.vallavio.laylio.common.calltoprayer.PrayerPrefsObservableFactory;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemHeader;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio.common.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.utils.SelectedItemHelper;

public class CallToPrayerZoneSelectorActivity extends AppCompatActivityWithSubscriptions {

    private Observable<PrayerInfo> prayerInfoObservable;
    private Observable<List<Station>> stationsObservable;
    private SharedPreferences sharedPreferences;
    private PrayerPrefsObservableFactory factory;
    private String authority;
    private String productId;
    private Observable<String> searchTextObs;
    /**
     * Keeps the latest full, sorted zone list so the search stream can filter it again each time
     * the text changes, without rebuilding it from prayer info.
     */
    private BehaviorSubject<List<PrayerZoneContentListItem>> allZonesListItemsSubject;
    private BehaviorSubject<String> onSearchViewTextChangedSubject;
    private SelectedItemHelper selectedItemHelper;
    private Toolbar toolbar;
    private ImageView bgImg;
    private CallToPrayerZoneListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set by the search click listener and cleared by the close listener and by onBackPressed;
     * onBackPressed reads it to choose between collapsing the search and leaving the screen.
     */
    private boolean searchExpanded;


    @Override
    public void onBackPressed() {
        if (toolbar !=null && toolbar.getMenu()!=null) {
            MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_prayer_zone_search);
            SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_prayer_zone_search).getActionView();
            // With the search open, back only collapses it and stays on screen, so a second press
            // is needed to reach returnWithNoResult.
            if (searchExpanded) {
                searchView.clearFocus();
                searchItem.collapseActionView();
                searchExpanded = false;
                return;
            }
        }
        returnWithNoResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_to_prayer_zone_selector);

        // The subject is seeded with null from getDefaultSearchText, and the NonNullFilter below
        // drops that seed, so no filtering runs until the user has typed something.
        onSearchViewTextChangedSubject = BehaviorSubject.create(getDefaultSearchText());
        searchTextObs = onSearchViewTextChangedSubject.filter(new NonNullFilter());
        // Created with no seed; its first list arrives from the prayer-info stream set up in
        // onResume.
        allZonesListItemsSubject = BehaviorSubject.create();

        authority = getString(R.string.contentprovider_authority);
        productId = getString(R.string.product_id);

        toolbar = (Toolbar) findViewById(R.id.prayer_zone_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        bgImg = (ImageView) findViewById(R.id.prayer_zone_selector_bg);
        adapter = new CallToPrayerZoneListAdapter(getApplicationContext());

        recyclerView = (RecyclerView) findViewById(R.id.prayer_zone_selector_recyclerview);
        recyclerView.setAdapter(adapter);

        // A grid with a span count of one lays the zones out as a single vertical column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        factory = new PrayerPrefsObservableFactory(sharedPreferences);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing before inflating keeps repeated calls from adding the search item twice.
        if (toolbar.getMenu()!=null) {
            toolbar.getMenu().clear();
        }
        // The menu is inflated onto the toolbar itself, so the toolbar's menu is the one
        // onBackPressed reads the search item from.
        toolbar.inflateMenu(R.menu.prayer_zone_menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_prayer_zone_search).getActionView();
        searchView.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchExpanded = true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchExpanded = false;
                return false;
            }
        });

        // search_src_text is the SearchView's inner edit field, so the watcher sees raw
        // keystrokes, including deletions back to an empty string.
        EditText searchText = (EditText)searchView.findViewById(R.id.search_src_text);

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the whole current text, not the changed range. An empty string matches
                // every zone, because contains("") is true, so clearing the field shows the full
                // list again.
                onSearchViewTextChangedSubject.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Home leaves without a result; super still runs afterwards.
            returnWithNoResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These sources are rebuilt on every onResume from the content provider authority and
        // product id read in onCreate.
        Observable<Map<String, List<PrayerInfo>>> prayerInfosObservable = new PrayerInfosObservable(authority).create(getApplicationContext(), LoaderManager.getInstance(this));
        stationsObservable = new StationsObservable(authority).selectByParentId(productId, this, LoaderManager.getInstance(this)).observeOn(AndroidSchedulers.mainThread());
        selectedItemHelper = new SelectedItemHelper(getApplicationContext(), LoaderManager.getInstance(this), productId, authority);

        // Reduces the map of prayer infos to a single PrayerInfo, using the selected-item stream.
        // The click stream below reads this same observable.
        this.prayerInfoObservable = ObservableOps.toSinglePrayerInfoObs(
                                        prayerInfosObservable,
                                        selectedItemHelper.getSelectedItemObservable());

        // Recomputes the background whenever the selected item or the station list changes. Every
        // station whose id equals the playing station id paints bgImg with its primary RGB. A
        // station with no colours, or no matching station, leaves the previous background in
        // place.
        addSubscriptions(Observable.combineLatest(
                selectedItemHelper.getSelectedItemObservable(),
                stationsObservable,
                new PairUp<SelectedItem, List<Station>>()
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<SelectedItem, List<Station>>>() {
                    @Override
                    public void onNext(Tuple2<SelectedItem, List<Station>> tuple) {
                        for (Station station : tuple.getB()) {
                            if (tuple.getA().getPlayingStationId().equals(station.getId())) {
                                if (station.getColours() !=null && station.getColours().getPrimary()!=null) {
                                    Colour colour = station.getColours().getPrimary();
                                    bgImg.setBackgroundColor(Color.rgb(colour.getR(), colour.getG(), colour.getB()));
                                }
                            }
                        }
                    }
                }));


        addSubscriptions(Observable.combineLatest(
                            this.prayerInfoObservable,
                            factory.getPrayerPrefsObservable().distinctUntilChanged(),
                            new PairUp<PrayerInfo, PrayerPrefs>()
                        )
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<PrayerInfo, PrayerPrefs>>() {
                            @Override
                            public void onNext(Tuple2<PrayerInfo, PrayerPrefs> tuple) {
                                List<PrayerZoneContentListItem> allZones = new ArrayList<>();
                                for (Map.Entry<String, PrayerZone> entry : tuple.getA().getZones().entrySet()) {
                                    // The zone whose key equals the stored prayer zone id is built
                                    // with the extra true flag; every other zone uses the
                                    // two-argument constructor.
                                    if (tuple.getB().getPrayerZoneId().equals(entry.getKey())) {
                                        allZones.add(new PrayerZoneContentListItem(entry.getKey(), entry.getValue(), true));
                                    } else {
                                        allZones.add(new PrayerZoneContentListItem(entry.getKey(), entry.getValue()));
                                    }
                                }
                                // Orders zones by plain String comparison of their keys. For
                                // example, "A2" sorts before "B1", and "10" sorts before "9",
                                // because the comparison goes character by character.
                                Collections.sort(allZones, new Comparator<PrayerZoneContentListItem>() {
                                    @Override
                                    public int compare(PrayerZoneContentListItem lhs, PrayerZoneContentListItem rhs) {
                                        return lhs.getZoneKey().compareTo(rhs.getZoneKey());
                                    }
                                });
                                // The full list is pushed to the subject before the adapter is
                                // updated, so later search text filters this newest list.
                                allZonesListItemsSubject.onNext(allZones);
                                updateAdapter(allZones);
                            }
                        }));

        // Pairs each adapter click with the latest prayer info. Only zone rows finish the
        // activity; clicks on the header row do nothing.
        addSubscriptions(ObservableOps.mergeWithLatest(
                                            adapter.getItemClickObservable(),
                                            this.prayerInfoObservable
                                    )
                                    .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<ContentListItemType, PrayerInfo>>() {

                                        @Override
                                        public void onNext(Tuple2<ContentListItemType, PrayerInfo> tuple) {
                                            if (tuple.getA() instanceof PrayerZoneContentListItem) {
                                                Intent intent = new Intent();
                                                // The caller reads the chosen zone's key from this
                                                // extra.
                                                intent.putExtra("call.to.prayer.zone.updated.result", ((PrayerZoneContentListItem)tuple.getA()).getZoneKey());
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            }
                                        }
                                    }));

        addSubscriptions(ObservableOps.mergeWithLatest(
                            searchTextObs,
                            allZonesListItemsSubject
                        )
                        .subscribe(new CrashlyticsLoggingSubscriber<Tuple2<String, List<PrayerZoneContentListItem>>>() {
                            @Override
                            public void onNext(Tuple2<String, List<PrayerZoneContentListItem>> tuple) {
                                // The query is lowercased once here, and getFilteredList
                                // lowercases each zone's name and description, so matching ignores
                                // case.
                                updateAdapter(getFilteredList(tuple.getA().toLowerCase(), tuple.getB()));

                            }
                        }));

    }

    /**
     * Keeps a zone when its name or its description contains the query, so "ban" matches a zone
     * named "Bandar". Items keep their incoming order, so the result stays sorted by key.
     */
    private synchronized List<PrayerZoneContentListItem> getFilteredList(
                                                String lowerCaseQuery,
                                                List<PrayerZoneContentListItem> allZones) {
        List<PrayerZoneContentListItem> filteredList = new ArrayList<>();
        for (PrayerZoneContentListItem item : allZones) {
            if (item.getZoneName().toLowerCase().contains(lowerCaseQuery) || item.getZoneDescription().toLowerCase().contains(lowerCaseQuery)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }


    private String getDefaultSearchText() {
        // This null is the subject's seed, which the NonNullFilter in onCreate drops.
        return null;
    }

    private void returnWithNoResult() {
        // An intent with no extras is returned alongside RESULT_CANCELED.
        Intent intent = new Intent();
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    private void updateAdapter(List<PrayerZoneContentListItem> listItems) {
        List<ContentListItemType> items = new ArrayList<>();
        // The header is always the first row, so a query that matches nothing leaves only the
        // header showing.
        items.add(new ContentListItemHeader(getString(R.string.zone_list_header_lbl), false));
        for (PrayerZoneContentListItem item : listItems) {
            items.add(item);
        }
        adapter.setItems(items);
    }

}
