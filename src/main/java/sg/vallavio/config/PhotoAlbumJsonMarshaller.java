package sg.vallavio.config;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import sg.vallavio.config.photos.PhotoAlbum;

/**
 * Reads and writes a list of PhotoAlbum; invalid items are dropped on read.
 */
public class PhotoAlbumJsonMarshaller extends GsonListJsonMarshaller<PhotoAlbum> {

    @Override
    public Type getType() {
        return new TypeToken<List<PhotoAlbum>>() {}.getType();
    }
}
