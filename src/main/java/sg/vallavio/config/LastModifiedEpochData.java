package sg.vallavio.config;

/**
 * When an organisation's config data last changed, in milliseconds since the epoch.
 */
public class LastModifiedEpochData {
    private long last_modified_epoch_millis;

    public LastModifiedEpochData(long last_modified_epoch_millis) {
        this.last_modified_epoch_millis = last_modified_epoch_millis;
    }

    public long getLast_modified_epoch_millis() {
        return last_modified_epoch_millis;
    }
}
