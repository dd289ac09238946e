package sg.vallavio.laylio2.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import java.io.IOException;
import java.io.InputStream;

import app.component.KitClient;

import tech.cytetro.api.model.PayloadData;

import sg.vallavio.laylio2.CameraActionPayload;
import sg.vallavio.laylio2.helpers.GeneralCameraHelper;

public class CameraHelper extends GeneralCameraHelper {
    private final String USER_ID = "99";

    private final String AIQ_APP_ID = "YOUR_AIQ_APP_ID";
    private final String AIQ_APP_SECRET = "YOUR_AIQ_APP_SECRET";

    public CameraHelper(Activity activity) {
        super(activity);

        // Runs in the constructor, so it always precedes any matchImageAll call made from this helper.
        KitClient.Companion.init(activity, AIQ_APP_ID,
                AIQ_APP_SECRET,
                USER_ID, true, true);
    }

    @Override
    public void handleCameraAction(final Uri uri) {
        try {
            // BitmapFactory.decodeStream returns null when the stream cannot be decoded; such a
            // picture emits the uri alone, as a failed search does.
            final Bitmap bitmap;
            try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                getCameraActionPayloadSubject().onNext(new CameraActionPayload(uri));
                return;
            }

            KitClient.Companion.matchImageAll(bitmap, new Continuation<PayloadData>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object result) {
                    // Every result emits exactly one payload, and that payload always carries the
                    // original uri; a failed search emits the uri alone.
                    if (result instanceof PayloadData) {
                        PayloadData data = (PayloadData)result;
                        if (data.isValid()) {
                            getCameraActionPayloadSubject().onNext(new CameraActionPayload(data.getPayloadUrl(), uri));
                        } else {
                            getCameraActionPayloadSubject().onNext(new CameraActionPayload(uri));
                        }
                    } else {
                        getCameraActionPayloadSubject().onNext(new CameraActionPayload(uri));
                    }
                }
            });
        } catch (IOException e) {
            // A file that is missing or can't be read is logged, and emits the uri alone.
            FirebaseCrashlytics.getInstance().recordException(e);
            getCameraActionPayloadSubject().onNext(new CameraActionPayload(uri));
        }
    }


}
