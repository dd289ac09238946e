package sg.vallavio.laylio2.helpers;

import android.app.Activity;
import android.net.Uri;

import rx.subjects.PublishSubject;
import rx.subjects.Subject;

import sg.vallavio.laylio2.CameraActionPayload;

/**
 * The base of the camera helpers: a subclass handles a picture's uri and emits what it found on
 * the payload subject, which the screen subscribes to.
 */
public abstract class GeneralCameraHelper {

    private final Activity activity;
    private final Subject<CameraActionPayload, CameraActionPayload> cameraActionPayloadSubject;

    public GeneralCameraHelper(Activity activity) {
        this.activity = activity;
        cameraActionPayloadSubject = PublishSubject.create();
    }

    public Activity getActivity() {
        return activity;
    }

    public Subject<CameraActionPayload, CameraActionPayload> getCameraActionPayloadSubject() {
        return cameraActionPayloadSubject;
    }

    public abstract void handleCameraAction(Uri uri);
}
