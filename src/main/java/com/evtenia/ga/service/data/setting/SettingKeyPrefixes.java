/*
 * Setting-name prefixes; key constants are built by appending a suffix.
 */
package com.evtenia.ga.service.data.setting;

public interface SettingKeyPrefixes {
    String HS1 = "hs1.";
    String ICAP = "icap.";
}
