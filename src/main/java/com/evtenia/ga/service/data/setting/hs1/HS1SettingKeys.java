/*
 * Setting names for the HS1 group, all built on the HS1 prefix so that one prefix query can load
 * them.
 */
package com.evtenia.ga.service.data.setting.hs1;

import com.evtenia.ga.service.data.setting.SettingKeyPrefixes;

public interface HS1SettingKeys {
    final String HS1_ENABLED = SettingKeyPrefixes.HS1 + "enabled";
    final String HS1_REGISTRATION_KEY_ID = SettingKeyPrefixes.HS1 + "registrationKey.id";
    /**
     * Saved as UTF-8 bytes through the object-setting store, unlike the string settings the cache
     * reads.
     */
    final String HS1_REGISTRATION_KEY = SettingKeyPrefixes.HS1 + "registrationKey";

    final String HS1_USER_HOME_DIR = SettingKeyPrefixes.HS1 + "user.homeDirectory";
    final String HS1_USER_RESTRICTED_TO_HOME_DIR = SettingKeyPrefixes.HS1 + "user.restrictedToHomeDir";
    final String HS1_USER_FILE_PERMISSIONS = SettingKeyPrefixes.HS1 + "user.filePermissions";
}
