/*
 * Enumerates six log states with fixed codes 1 to 6; parse maps a stored code back to its constant
 * and throws IllegalArgumentException for any other value, such as 0 or 7.
 */
package com.evtenia.ga.data.db.auditlog;

public enum GlobalLogStatus {
    NORMAL(1),
    NEW(2),
    BUILDING(3),
    EXPIRED(4),
    CANCELLED(5),
    ERROR(6);

    private int code = 0;

    GlobalLogStatus(int code) {
        this.code = code;
    }

    public int getCode() { return this.code; }

    public static GlobalLogStatus parse(int code) {
        for (GlobalLogStatus type : GlobalLogStatus.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }

        throw new IllegalArgumentException("Invalid GlobalLogStatus code: " + code);
    }
}
