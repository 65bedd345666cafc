/*
 * Encoding choice that switchDatabase hands to SwitchDatabaseWorker.runDDL.
 */
package com.evtenia.ga.core.dbconfig;

public enum EncodingOption {
    DATABASE_DEFAULT,
    NATIONAL;
};
