/*
 * Prepares the app process at start. It builds a tracker and a syncer from URLs and ids read from
 * the app's string resources. It then starts the sync and the start-up tracking, each on its own
 * new thread, so onCreate returns without waiting for either.
 */
package sg.vallavio.laylio2;

import android.app.Application;

import java.net.MalformedURLException;
import java.net.URL;

import sg.vallavio.laylio.common.sync.LaylioSyncer;
import sg.vallavio.laylio2.tracking.Tracker;

/**
 * The app's start: tracks it and syncs the product's configuration from the config API of the
 * settings into the content provider, both off the main thread.
 */
public class LaylioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        final Tracker tracker = new Tracker(this);
        final LaylioSyncer syncer;
        try {
            syncer = new LaylioSyncer(this,
                    new URL(getString(R.string.config_api_base_url)),
                    new URL(getString(R.string.config_api_auth_url)),
                    new URL(getString(R.string.config_api_account_url)),
                    getString(R.string.contentprovider_authority),
                    getString(R.string.product_id),
                    getString(R.string.org_id));
        } catch (MalformedURLException e) {
            // A malformed URL in the resources cannot be recovered from, so throwing here crashes
            // the process at start.
            throw new IllegalStateException(e);
        }
        // The two threads are independent and unordered: tracking may finish before, during or
        // after the sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncer.sync();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                tracker.trackApplicationStart();
            }
        }).start();
    }
}
