/*
 * Adds an old path to a file entry and changes how the entry compares with V3 entries.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.ga.core.system.SystemProperty;

public class MonitorFileV2 extends MonitorFile {

	protected String oldPathAttribute = null;
	
	public String getOldPath() {
		return this.oldPathAttribute;
	}
	
	public void setOldPath(String value) {
		this.oldPathAttribute = value;
	}	
	
	public int compareTo(MonitorFile f2) {
		String path = MonitorFile.pattern.matcher(this.pathAttribute).replaceAll("/");
		String oldPath = null;
		
		// A V3 entry's old path stands in for its current path only while LEGACY_SMB_PATH is set;
		// this entry's own old path never takes part.
		if (f2 instanceof MonitorFileV3 && SystemProperty.LEGACY_SMB_PATH.isTrue()) {
			oldPath = MonitorFile.pattern.matcher(((MonitorFileV3) f2).oldPathAttribute).replaceAll("/");
		} else {
			oldPath = MonitorFile.pattern.matcher(f2.getPath()).replaceAll("/");
		}
		int result = path.compareTo(oldPath);
		
		return result;
	}	
}
