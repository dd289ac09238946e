/*
 * Short-lived notification dialog that shows a message with a success or error icon and dismisses
 * itself after a delay that grows with the message length. show adds it to an activity's fragment
 * manager. setMessage may run before or after the view exists, because updateView returns early
 * without a view and onViewCreated calls it again once the views are bound. dismissScheduled keeps
 * each show from posting more than one dismissal timer.
 */
package tech.cytetro.kit.ui.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import app.sdk.component.R;
import app.component.ViewIds;
import tech.cytetro.kit.ui.widget.IQTextView;

public class NotificationDialogFragment extends BaseDialogFragment {
    private static final String TAG = NotificationDialogFragment.class.getCanonicalName();

    private String message;
    /**
     * Chooses between the success and error icons; it starts as true.
     */
    private boolean success = true;

    private boolean dismissScheduled = false;

    IQTextView textView;
    ImageView imageView;

    private void updateView() {
        // Before the view is created there is nothing to update, and onViewCreated repeats the
        // call later.
        if (getView() == null) {
            return;
        }
        final int resId = success ? R.drawable.notification_success : R.drawable.notification_error;
        final Drawable drawable = ResourcesCompat.getDrawable(getResources(), resId, null);
        textView.setText(message);
        imageView.setImageDrawable(drawable);
        getView().requestLayout();

        if (message != null && getView() != null && !dismissScheduled) {
            // Schedule the notification to be dismissed after a while. Longer messages require longer display times.
            // 1 second plus 0.06 seconds per character, with max of 5, truncated to whole seconds
            long delay = (long) Math.min(1.0 + 0.06 * message.length(), 5.0) * 1000L;
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // dismissAllowingStateLoss avoids an exception when the timer fires after the
                    // activity has saved its state.
                    NotificationDialogFragment.this.dismissAllowingStateLoss();
                }
            }, delay);
            dismissScheduled = true;
        }
    }

    public void setMessage(String message) {
        this.message = message;
        updateView();
    }

    public void show(AppCompatActivity activity) {
        if (activity.isFinishing()) {
            return;
        }
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        fragmentTransaction.add(this, TAG);
        // The state-loss commit lets show run even after state is saved, and resetting the flag
        // lets the next updateView schedule a fresh dismissal.
        fragmentTransaction.commitAllowingStateLoss();
        dismissScheduled = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.textView = this.getView().findViewById(ViewIds.notification_dialog_text);
        this.imageView = this.getView().findViewById(ViewIds.notification_dialog_image);

        updateView();
    }
}
