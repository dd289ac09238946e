/*
 * Holds an audio playlist's id, name and items, and counts as valid with a non-empty id.
 */
package sg.vallavio.config.playlists;

import java.util.List;

import sg.vallavio.config.Validatable;

/**
 * An audio playlist of a product or station.
 */
public class Playlist implements Validatable {
    private String id;
    private String name;
    private List<PlaylistItem> items;

    public String getId() {
        return id;
    }

    public List<PlaylistItem> getItems() {
        return items;
    }

    @Override
    public boolean isValid() {
        // The items list may be null or empty even for a valid playlist.
        return id != null && !id.isEmpty();
    }
}
