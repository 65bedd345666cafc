/*
 * A marker interface that declares no methods.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

public interface RecordTracker {
}
