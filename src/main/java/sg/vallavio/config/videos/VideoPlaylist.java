/*
 * Holds a video playlist's id, name and URL; only a non-empty id makes it valid.
 */
package sg.vallavio.config.videos;

import sg.vallavio.config.Validatable;

/**
 * A video playlist by its URL.
 */
public class VideoPlaylist implements Validatable {
    private String id;
    private String name;
    private String url;

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
