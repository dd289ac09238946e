package sg.vallavio.laylio2;

import android.net.Uri;

/**
 * What a camera action gave: the picture's uri, and the value the kit matched it to (null when
 * nothing matched, or the picture couldn't be read or searched).
 */
public class CameraActionPayload {

    private final String value;
    private final Uri uri;

    public CameraActionPayload(String value, Uri uri) {
        this.value = value;
        this.uri = uri;
    }

    public CameraActionPayload(Uri uri) {
        this(null, uri);
    }
}
