package sg.vallavio.laylio.common.subscriber;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rx.Subscriber;

/**
 * An rx Subscriber whose errors go to crash reporting; subclasses handle onNext.
 */
public abstract class CrashlyticsLoggingSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
