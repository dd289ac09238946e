/*
 * Bridges Android loaders to an RxJava Observable. Each subscription starts its own loader, whose
 * HelperLoader reads every row of the uri through ContentProviderHelper off the main thread and
 * hands each result to the subscriber as onNext. A content observer on the uri makes the loader
 * reload after the provider notifies a change, so later writes reach the subscriber too.
 * Unsubscribing destroys the loader. This code calls neither onCompleted nor onError.
 */
package sg.vallavio.config.listeners;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

import sg.vallavio.config.JsonMarshaller;
import sg.vallavio.contentproviders.ContentProviderHelper;

/**
 * Emits every entry stored under a content provider uri, by id, and again whenever that content
 * changes. Each subscriber gets its own loader of the given LoaderManager, destroyed when it
 * unsubscribes; subscribe and unsubscribe on the main thread.
 */
class ContentObservable {

    /**
     * Shared counter, so each subscription gets a distinct loader id, even for the same uri;
     * reusing an id would make initLoader reuse the loader already under it.
     */
    private static final AtomicInteger LOADER_IDS = new AtomicInteger();

    static <T> Observable<Map<String, T>> create(final Context context, final LoaderManager loaderManager,
                                                 final Uri uri, final JsonMarshaller<T> marshaller) {
        return Observable.create(new Observable.OnSubscribe<Map<String, T>>() {
            @Override
            public void call(final Subscriber<? super Map<String, T>> subscriber) {
                final int loaderId = LOADER_IDS.incrementAndGet();
                loaderManager.initLoader(loaderId, null, new LoaderManager.LoaderCallbacks<Map<String, T>>() {
                    @Override
                    public Loader<Map<String, T>> onCreateLoader(int id, Bundle args) {
                        // Runs only when no loader exists under this id, which the fresh id gives
                        // on every subscribe.
                        return new HelperLoader<>(context, uri, marshaller);
                    }

                    @Override
                    public void onLoadFinished(Loader<Map<String, T>> loader, Map<String, T> data) {
                        // Each delivery goes straight to the subscriber: a cached one on restart,
                        // or a fresh map from getAll keyed by stored id.
                        subscriber.onNext(data);
                    }

                    @Override
                    public void onLoaderReset(Loader<Map<String, T>> loader) {
                    }
                });
                // Ties the loader's life to the subscription: destroyLoader resets HelperLoader,
                // which unregisters its observer.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        loaderManager.destroyLoader(loaderId);
                    }
                }));
            }
        });
    }

    /**
     * Reads all entries through ContentProviderHelper in the background, and reads again when the
     * uri's content changes.
     */
    private static class HelperLoader<T> extends AsyncTaskLoader<Map<String, T>> {

        private final ContentProviderHelper<T> helper;
        /**
         * Loader's built-in observer calls onContentChanged, which reloads at once while the
         * loader is started, or flags the change for the next start.
         */
        private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
        /**
         * The last delivered map, so a restart can redeliver it without querying again.
         */
        private Map<String, T> data;

        HelperLoader(Context context, Uri uri, JsonMarshaller<T> marshaller) {
            super(context);
            helper = new ContentProviderHelper<>(context.getContentResolver(), uri, marshaller);
            // notifyForDescendants is true, so notifications on uris below the table uri also
            // trigger a reload.
            context.getContentResolver().registerContentObserver(uri, true, observer);
        }

        @Override
        public Map<String, T> loadInBackground() {
            return helper.getAll();
        }

        @Override
        public void deliverResult(Map<String, T> data) {
            // Caches the result before passing it on, so that onStartLoading can redeliver it.
            this.data = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStartLoading() {
            if (data != null) {
                deliverResult(data);
            }
            // Reloads if a change arrived while stopped, or if nothing is cached yet: on the first
            // start, or after onReset has cleared data.
            if (takeContentChanged() || data == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // The observer stays registered while stopped, so a change in that time is flagged and
            // reloaded on the next start.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            // Pairs with the registration in the constructor and drops the cache.
            getContext().getContentResolver().unregisterContentObserver(observer);
            data = null;
        }
    }
}
