package sg.vallavio;

import androidx.appcompat.app.AppCompatActivity;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the subscriptions a screen makes and releases them when it pauses; a screen adds them again
 * in onResume.
 */
public class AppCompatActivityWithSubscriptions extends AppCompatActivity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    protected void addSubscriptions(Subscription... newSubscriptions) {
        subscriptions.addAll(newSubscriptions);
    }

    @Override
    protected void onPause() {
        subscriptions.clear();
        super.onPause();
    }
}
