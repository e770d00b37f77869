/*
 * String keys for command, url, version and data entries.
 */
package com.beltenix.consts;

public interface BundleKey {

    String COMMAND = "command";
    String URL = "url";
    String VERSION = "version";
    String DATA = "data";
}
