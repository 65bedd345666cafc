/*
 * Enumerates the three trigger outcome states, each carrying a one-character code.
 */
package com.evtenia.dpa.services.triggers;

public enum TriggerStatus {
    ACTIVE('A'),
    SUCCESSFUL('S'),
    FAILED('F');
    private char code;

    private TriggerStatus(char code) {
        this.code = code;
    }

    public char getCode() {
        return this.code;
    }
}
