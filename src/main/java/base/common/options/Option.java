package base.common.options;

/**
 * A named option that can be switched on or off.
 */
public interface Option {

    String getLabel();

    boolean isEnabled();
}
