package com.evtenia.ga.core.dbconfig;

/**
 * How the target database is prepared when switching; NONE connects without creating tables or
 * inserting data.
 */
public enum CopyOption {
    TABLES_WITH_EXISTING_DATA,   // CREATE TABLES AND INSERT EXISTING DATA
    TABLES_WITH_DEFAULT_DATA,    // CREATE TABLES AND INSERT DEFAULT DATA
    NONE
};
