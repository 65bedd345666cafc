/*
 * Maps each indexed audit-log field to the string key it is stored under and the Lucene
 * SortField.Type used to sort on it. Callers can build a SortField from either the constant or its
 * key. parse turns an external key back into its constant, and getName and getType expose the
 * pair.
 */
package com.evtenia.ga.data.db.auditlog;

import org.apache.lucene.search.SortField;

public enum GlobalLogField {
    SOURCE("source", SortField.Type.STRING),
    MODULE("module", SortField.Type.STRING),
    EVENT("event", SortField.Type.STRING),
    CONTENT("content", SortField.Type.STRING),

    PRIMARYID("primary_id", SortField.Type.LONG),
    SECONDARYID("secondary_id", SortField.Type.LONG),
    STARTTIME("start_time", SortField.Type.LONG),
    SEVERITY("severity", SortField.Type.INT),

    REMOTEIP("remote_id", SortField.Type.STRING),
    USERNAME("username", SortField.Type.STRING),
    USERID("userid", SortField.Type.STRING),
    TARGET("target", SortField.Type.STRING),
    USERTYPE("user_type", SortField.Type.INT),

    TIMETAKEN("time_taken", SortField.Type.LONG),
    TRANSFERTYPE("transfer_type", SortField.Type.INT),
    PROTOCOL("protocol", SortField.Type.INT),
    SOURCEPATH("source_path", SortField.Type.STRING),
    SOURCEFILESIZE("source_file_size", SortField.Type.LONG),
    DESTINSTATIONPATH("dest_path", SortField.Type.STRING),
    DESTFILESIZE("dest_file_size", SortField.Type.LONG),

    TRIGGEREVENT("trig_event", SortField.Type.STRING),
    TRIGGERSERVICE("trig_service", SortField.Type.STRING),

    PROJECTID("proj_id", SortField.Type.INT),
    PROJECTNAME("proj_name", SortField.Type.STRING),
    PROJECTFOLDER("proj_folder", SortField.Type.STRING),

    MULTIFILES("mult_file", SortField.Type.STRING),
    FOLDERFLAG("folder_flag", SortField.Type.STRING),

    YEAR("year", SortField.Type.STRING),
    MONTH("month", SortField.Type.STRING),
    DAY_OF_MONTH("day_of_month", SortField.Type.STRING),
    HOUR("hour", SortField.Type.STRING),
    DAY_OF_WEEK("day_of_week", SortField.Type.STRING),

    DOMAIN("domain", SortField.Type.INT),
    CREATION_SOURCE_TYPE("creation_src_type", SortField.Type.STRING),
    CREATION_SOURCE_NAME("creation_src_name", SortField.Type.STRING),
    JOBID("job_id", SortField.Type.LONG),

    SERVICE_LEVEL_AGREEMENT_NAME("sla_name", SortField.Type.STRING),
    SERVICE_LEVEL_AGREEMENT_SOURCE("sla_source", SortField.Type.STRING),
    SERVICE_LEVEL_AGREEMENT_SOURCE_NAME("sla_source_name", SortField.Type.STRING),

    EVENT_STATUS("event_status", SortField.Type.STRING),

    CONTENT_SCAN_SKIPPED("content_scan_skipped", SortField.Type.STRING),
    CONTENT_SCAN_UNREACHABLE("content_scanner_unreachable", SortField.Type.STRING);

    /**
     * Both fields are set once by the constructor, and every constant passes a name and a type, so
     * the null initial values never survive.
     */
    private String name = null;
    private SortField.Type type = null;

    GlobalLogField(String name, SortField.Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName(){ return name; }

    public SortField.Type getType(){ return type; }

    /**
     * Matches on the stored key, not the constant name, and ignores case: parse("START_TIME")
     * returns STARTTIME, while parse("STARTTIME") finds no key and throws. A null argument never
     * matches, because equalsIgnoreCase(null) is false, so it also ends in the exception.
     */
    public static GlobalLogField parse(String name) {
        // Linear scan over values(), which allocates a fresh array on each call, so the cost grows
        // with the number of constants.
        for (GlobalLogField field : GlobalLogField.values()) {
            if (field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid name for GlobalLogField: " + name);
    }
}
