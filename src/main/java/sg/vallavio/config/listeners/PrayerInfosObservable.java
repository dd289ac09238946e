package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.config.PrayerInfoJsonMarshaller;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * The prayer infos stored in the content provider of the authority, by the id they are stored under,
 * and again whenever they change.
 */
public class PrayerInfosObservable {

    private final String authority;

    public PrayerInfosObservable(String authority) {
        this.authority = authority;
    }

    public Observable<Map<String, List<PrayerInfo>>> create(Context context, LoaderManager loaderManager) {
        return ContentObservable.create(context, loaderManager, RadioactiveContentProvider.getPrayerInfosUri(authority), new PrayerInfoJsonMarshaller());
    }
}
