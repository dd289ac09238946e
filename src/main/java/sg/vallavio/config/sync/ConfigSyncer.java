/*
 * Declares one sync operation whose failure surfaces as a RadioactiveApiException.
 */
package sg.vallavio.config.sync;

import sg.vallavio.integration.RadioactiveApiException;

public interface ConfigSyncer {
    void sync() throws RadioactiveApiException;
}
