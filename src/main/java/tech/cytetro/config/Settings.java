/*
 * Settings type that extends Option and adds no members of its own.
 */
package tech.cytetro.config;

import base.common.options.Option;

public interface Settings extends Option {

}
