package sg.vallavio.config.contests;

/**
 * A feed of a product's contests, by its URL. Valid with an id.
 */
public class ContestFeed {
    private String id;
    private String name;
    private String url;

    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
