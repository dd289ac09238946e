package sg.vallavio;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func2;

import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.calltoprayer.PrayerInfo;

/**
 * Operators the screens share.
 */
public class ObservableOps {

    /**
     * The first prayer info stored for the playing station, each time either input changes; nothing
     * while that station has none.
     */
    public static Observable<PrayerInfo> toSinglePrayerInfoObs(Observable<Map<String, List<PrayerInfo>>> prayerInfosObs,
                                                               Observable<SelectedItem> selectedItemObs) {
        return Observable.combineLatest(prayerInfosObs, selectedItemObs, new Func2<Map<String, List<PrayerInfo>>, SelectedItem, PrayerInfo>() {
            @Override
            public PrayerInfo call(Map<String, List<PrayerInfo>> prayerInfos, SelectedItem selectedItem) {
                List<PrayerInfo> stationPrayerInfos = prayerInfos.get(selectedItem.getPlayingStationId());
                return stationPrayerInfos == null || stationPrayerInfos.isEmpty() ? null : stationPrayerInfos.get(0);
            }
        }).filter(new NonNullFilter<PrayerInfo>());
    }

    /**
     * Each value of source paired with the latest value of latest; source values before latest has
     * one are dropped.
     */
    public static <A, B> Observable<Tuple2<A, B>> mergeWithLatest(Observable<A> source, Observable<B> latest) {
        return source.withLatestFrom(latest, new PairUp<A, B>());
    }
}
