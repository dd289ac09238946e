package sg.vallavio.config.news;

import sg.vallavio.config.Validatable;

/**
 * A news feed by its URL.
 */
public class Feed implements Validatable {
    private String id;
    private String name;
    private String url;

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
