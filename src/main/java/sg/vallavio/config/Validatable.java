package sg.vallavio.config;

/**
 * A config object that can tell whether it holds what it needs; marshallers drop or reject the
 * ones that do not.
 */
public interface Validatable {
    boolean isValid();
}
