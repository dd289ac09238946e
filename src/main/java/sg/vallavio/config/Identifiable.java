package sg.vallavio.config;

/**
 * A config object known by its id.
 */
public interface Identifiable {
    String getId();
}
