package sg.vallavio.config.stations;

import android.net.Uri;

/**
 * One audio stream of a station: its URI and format (e.g. "mp3", "aac").
 */
public class Stream {
    private String uri;
    private String format;

    public Stream(Uri uri, String format) {
        this.uri = uri.toString();
        this.format = format;
    }

    public String getUriString() {
        return uri;
    }

    public String getFormat() {
        return format;
    }
}
