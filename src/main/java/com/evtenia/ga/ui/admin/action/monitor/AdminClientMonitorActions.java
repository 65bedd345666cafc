/*
 * Static entry point that wraps a monitor promotion request in a new PromoteMonitorAction and runs
 * it at once, returning that action's response.
 */
package com.evtenia.ga.ui.admin.action.monitor;

import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

import java.util.List;

public class AdminClientMonitorActions {

	public static AdminClientResponse promote( List<MonitorVO> monitors,
			String targetServer, String targetServerUser,
			String targetServerPassword, boolean replaceTargetMonitors,
			String targetDomain ) {
		// Each call builds a fresh action, so its counters and success flag start from their
		// initial values every time.
		return new PromoteMonitorAction( monitors, targetServer,
				targetServerUser, targetServerPassword, replaceTargetMonitors,
				targetDomain ).execute();
	}

}
