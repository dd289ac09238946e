package sg.vallavio.utils;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import org.joda.time.LocalDate;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.listeners.StationsObservable;
import sg.vallavio.config.stations.Station;

/**
 * The item the listener plays. No choice is stored yet, so it is the product's first station, read
 * from the content provider and again whenever the stations change.
 */
public class SelectedItemHelper {

    private final Observable<SelectedItem> selectedItemObservable;

    public SelectedItemHelper(Context context, LoaderManager loaderManager, String productId, String authority) {
        selectedItemObservable = new StationsObservable(authority).selectByParentId(productId, context, loaderManager)
                .map(new Func1<List<Station>, SelectedItem>() {
                    @Override
                    public SelectedItem call(List<Station> stations) {
                        return stations.isEmpty() ? null : new SelectedItem(stations.get(0).getId(), LocalDate.now());
                    }
                })
                .filter(new NonNullFilter<SelectedItem>());
    }

    public Observable<SelectedItem> getSelectedItemObservable() {
        return selectedItemObservable;
    }
}
