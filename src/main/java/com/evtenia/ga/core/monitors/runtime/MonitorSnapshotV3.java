/*
 * Snapshot whose createFElement makes MonitorFileV3 entries, which choose which of their paths to
 * compare.
 */
package com.evtenia.ga.core.monitors.runtime;

import java.util.ArrayList;

public class MonitorSnapshotV3 extends MonitorSnapshot {
	public MonitorFile createFElement() {
		if (this.files == null) {
			this.files = new ArrayList<MonitorFile>(1);
		}
		MonitorFileV3 f = new MonitorFileV3();
		this.files.add(f);
		
		return f;
	}
}
