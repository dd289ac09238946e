/*
 * Base for the app's activities. It tracks whether the activity sits between onResume and onPause,
 * dismisses its dialog on pause, and sends the action bar's home button to navigateBack.
 * setImmersiveMode pairs the window's fullscreen flag with hiding the action bar, and reverses
 * both when turned off.
 */
package tech.cytetro.kit.ui.app;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    private AlertDialog dialog;
    private boolean resumed;

    /**
     * true clears FLAG_FULLSCREEN so the status bar shows again; false adds the flag.
     */
    private void setWindowed(boolean windowed) {
        if (windowed) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    public void navigateBack() {
        finish();
    }

    protected void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    protected void showActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Immersive means a fullscreen window plus a hidden action bar; both steps tolerate an
     * activity that has no action bar.
     */
    public void setImmersiveMode(boolean immersive) {
        setWindowed(!immersive);

        if (immersive) {
            hideActionBar();
        } else {
            showActionBar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        Log.e(getClass().getSimpleName(),"@@@@ onCreate @@@@");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the action bar's up button; returning true consumes it so the
        // superclass does not handle it as well.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // dismissDialog ignores a null or already hidden dialog, and the field is cleared so a
        // later pause does not touch the old instance.
        BaseFragment.dismissDialog(dialog);
        dialog = null;

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }
}
