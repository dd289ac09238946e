package sg.vallavio.config.photos;

import sg.vallavio.config.Image;
import sg.vallavio.config.Validatable;

/**
 * An album of photos of a product or station.
 */
public class PhotoAlbum implements Validatable {
    private String id;
    private String name;
    private Image[] photos;

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
