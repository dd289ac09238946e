/*
 * Turns the saved prayer-zone setting into an rx stream. Each subscription registers its own
 * SharedPreferences listener and removes it when the subscription ends. Every emission is a new
 * PrayerPrefs read from the zone key at that moment.
 */
package sg.vallavio.laylio.common.calltoprayer;

import android.content.SharedPreferences;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Emits the saved PrayerPrefs on subscription and again whenever the preferences change.
 */
public class PrayerPrefsObservableFactory {

    public static final String PRAYER_ZONE_ID_KEY = "call.to.prayer.zone.id";

    private final SharedPreferences sharedPreferences;

    public PrayerPrefsObservableFactory(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public Observable<PrayerPrefs> getPrayerPrefsObservable() {
        return Observable.create(new Observable.OnSubscribe<PrayerPrefs>() {
            @Override
            public void call(final Subscriber<? super PrayerPrefs> subscriber) {
                final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                        subscriber.onNext(getPrayerPrefs());
                    }
                };
                sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
                // The subscription holds the listener, which the preferences keep only weakly.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
                    }
                }));
                // The current value is sent after the listener is registered. A change made
                // between the two steps is still delivered, at worst twice.
                subscriber.onNext(getPrayerPrefs());
            }
        });
    }

    private PrayerPrefs getPrayerPrefs() {
        return new PrayerPrefs(sharedPreferences.getString(PRAYER_ZONE_ID_KEY, ""));
    }
}
