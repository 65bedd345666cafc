/*
 * A V3 file entry that picks which of its own two paths to compare against the other entry's
 * current path.
 */
package com.evtenia.ga.core.monitors.runtime;

import com.evtenia.ga.core.system.SystemProperty;

public class MonitorFileV3 extends MonitorFileV2 {

	public int compareTo(MonitorFile f2) {
		String oldPath = MonitorFile.pattern.matcher(f2.getPath()).replaceAll("/");
		String path = null;
		
		// The current path is used against V3 entries, and against V2 entries while
		// LEGACY_SMB_PATH is off; otherwise the old path is used, which must then be set.
		if (f2 instanceof MonitorFileV3) {
			path = MonitorFile.pattern.matcher(this.pathAttribute).replaceAll("/");
		} else if (f2 instanceof MonitorFileV2 && !SystemProperty.LEGACY_SMB_PATH.isTrue()){
			path = MonitorFile.pattern.matcher(this.pathAttribute).replaceAll("/");
		} else {
			path = MonitorFile.pattern.matcher(this.oldPathAttribute).replaceAll("/");
		}
		int result = path.compareTo(oldPath);
		
		return result;
	}	
	
}
