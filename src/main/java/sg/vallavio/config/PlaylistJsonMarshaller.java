package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.playlists.Playlist;

/**
 * Reads and writes a list of Playlist; invalid items are dropped on read.
 */
public class PlaylistJsonMarshaller extends GsonListJsonMarshaller<Playlist> {

    @Override
    public Type getType() {
        return new TypeToken<List<Playlist>>() {}.getType();
    }
}
