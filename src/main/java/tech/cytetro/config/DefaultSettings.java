/*
 * Settings with the label "DEF" that always report themselves enabled.
 */
package tech.cytetro.config;

public class DefaultSettings implements Settings {

    @Override
    public String getLabel() {
        return "DEF";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
