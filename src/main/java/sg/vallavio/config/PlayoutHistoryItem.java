package sg.vallavio.config;

/**
 * A song a station played, and when (ISO-8601 text).
 */
public class PlayoutHistoryItem implements Validatable {
    private String id;
    private String artist;
    private String track;
    private String playedAt;

    @Override
    public boolean isValid() {
        return id != null && !id.isEmpty();
    }
}
