/*
 * Snapshot whose createFElement makes MonitorFileV2 entries, so newly created entries carry an old
 * path.
 */
package com.evtenia.ga.core.monitors.runtime;

import java.util.ArrayList;

public class MonitorSnapshotV2 extends MonitorSnapshot {
	
	public MonitorFile createFElement() {
		if (this.files == null) {
			this.files = new ArrayList<MonitorFile>(1);
		}
		MonitorFileV2 f = new MonitorFileV2();
		this.files.add(f);
		
		return f;
	}
}
