/*
 * Base for events recorded after an operation finishes, adding start time, severity and trimmed
 * remarks to BaseEvent. The inherited event time serves as the end time, and elapsed time is the
 * difference between the two. Times are formatted to millisecond precision.
 */
package com.evtenia.dpa.services.events;

import com.evtenia.dpa.services.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AfterEvent extends BaseEvent {
    private static final long serialVersionUID = -7630731774046634375L;

    /**
     * Created on the first getStartTime or getEndTime call and reused afterwards.
     */
    private SimpleDateFormat isoFormat = null;
    protected long startTimeInMillis = 0;
    protected String remarks = null;
    protected char severity = 0;

    public AfterEvent(Object source, UserSession user, int domainId, char severity, long startTimeInMillis,
            String remarks) {
        super(source, user, domainId);
        this.severity = severity;
        this.startTimeInMillis = startTimeInMillis;
        // Remarks are trimmed, and null stays null.
        this.remarks = (remarks != null ? remarks.trim() : null);
    }

    public char getSeverity() {
        return severity;
    }

    public long getStartTimeInMillis() {
        return startTimeInMillis;
    }

    public String getStartTime() {
        if (isoFormat == null)
            isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        // A start of 0 means unset and falls back to the event time. The fallback is written back,
        // so the call order matters. Before getStartTime runs, getTimeTaken returns the whole
        // event time; afterwards it returns 0.
        if (startTimeInMillis == 0L)
            startTimeInMillis = super.time;

        return isoFormat.format(new Date(startTimeInMillis));
    }

    public String getEndTime() {
        if (isoFormat == null)
            isoFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        return isoFormat.format(new Date(super.time));
    }

    public long getTimeTaken() {
        // Elapsed milliseconds. For example, a start of 1000 and an event time of 1500 give 500.
        return super.time - startTimeInMillis;
    }

    public String getRemarks() {
        return remarks;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        // Despite the label, this prints Date.toString in the default time zone, not the raw
        // millisecond count.
        builder.append("Start Time in Milliseconds: " + new Date(startTimeInMillis));
        builder.append("\n"); // $NON-NLS-1$
        builder.append("Remarks: " + remarks);
        builder.append("\n"); // $NON-NLS-1$
        builder.append("Severity: " + severity);
        builder.append("\n"); // $NON-NLS-1$
        return builder.toString();
    }
}
