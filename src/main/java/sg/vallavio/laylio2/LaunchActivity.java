package sg.vallavio.laylio2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import sg.vallavio.laylio.common.calltoprayer.PrayerPrefsObservableFactory;
import sg.vallavio.laylio2.calltoprayer.CallToPrayerZoneSelectorActivity;

/**
 * The app's launcher: opens the prayer-zone picker for a result. A picked zone is saved where
 * PrayerPrefsObservableFactory reads it and the picker opens again, marking it; Back or Up in the
 * picker finishes the app.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickZone();
    }

    private void pickZone() {
        startActivityForResult(new Intent(this, CallToPrayerZoneSelectorActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(PrayerPrefsObservableFactory.PRAYER_ZONE_ID_KEY,
                            data.getStringExtra("call.to.prayer.zone.updated.result"))
                    .apply();
            pickZone();
        } else {
            finish();
        }
    }
}
