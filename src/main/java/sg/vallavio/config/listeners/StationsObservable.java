package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

import sg.vallavio.NonNullFilter;
import sg.vallavio.config.StationJsonMarshaller;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The stations stored in the content provider of the authority, and again whenever they change.
 */
public class StationsObservable {

    private final String authority;

    public StationsObservable(String authority) {
        this.authority = authority;
    }

    /**
     * The stations stored under parentId (the product id); nothing while none are stored.
     */
    public Observable<List<Station>> selectByParentId(final String parentId, Context context, LoaderManager loaderManager) {
        return ContentObservable.create(context, loaderManager, RadioactiveContentProvider.getStationsUri(authority), new StationJsonMarshaller())
                .map(new Func1<Map<String, List<Station>>, List<Station>>() {
                    @Override
                    public List<Station> call(Map<String, List<Station>> stationsByParentId) {
                        return stationsByParentId.get(parentId);
                    }
                })
                .filter(new NonNullFilter<List<Station>>());
    }
}
