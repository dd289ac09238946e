package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.videos.VideoPlaylist;

/**
 * Reads and writes a list of VideoPlaylist; invalid items are dropped on read.
 */
public class VideoPlaylistJsonMarshaller extends GsonListJsonMarshaller<VideoPlaylist> {

    @Override
    public Type getType() {
        return new TypeToken<List<VideoPlaylist>>() {}.getType();
    }
}
