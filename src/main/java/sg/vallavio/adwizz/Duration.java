package sg.vallavio.adwizz;

/**
 * How long an ad break may run, in seconds.
 */
public class Duration {
    private int seconds;
}
