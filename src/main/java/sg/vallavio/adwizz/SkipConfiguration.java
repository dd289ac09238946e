package sg.vallavio.adwizz;

/**
 * Whether an ad may be skipped, and after how many seconds.
 */
public class SkipConfiguration {
    private boolean allowed;
    private int afterSeconds;
}
