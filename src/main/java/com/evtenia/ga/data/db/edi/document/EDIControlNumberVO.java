/*
 * Holds one group control number, linked to a processed EDI record through processedId.
 * DocumentDAOImpl fills it from dpa_edi_control_number and reads it back when inserting.
 */
package com.evtenia.ga.data.db.edi.document;

/**
 * EDI group control number value object
 */
public class EDIControlNumberVO {
    private long processedId = 0L;
    private int groupControlNumber = 0;

    public long getProcessedId() {
        return processedId;
    }

    public void setProcessedId(long val) {
        processedId = val;
    }

    public int getGroupControlNumber() {
        return groupControlNumber;
    }

    public void setGroupControlNumber(int val) {
        groupControlNumber = val;
    }
}
