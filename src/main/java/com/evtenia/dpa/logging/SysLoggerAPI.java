/*
 * Static facade that passes each call unchanged to the same-named static method of
 * SysLoggerController, with no checks and no state of its own.
 */
package com.evtenia.dpa.logging;

import com.evtenia.dpa.services.events.AfterEvent;
import com.evtenia.ga.data.db.adminlog.AdminLogDetailVO;
import com.evtenia.ga.data.db.adminlog.AdminLogVO;
import com.evtenia.ga.data.db.auditlog.GoDriveAuditLogVO;

import java.util.List;
import java.util.Locale;

public class SysLoggerAPI {
	public static void logAdminEvent(AdminLogVO adminVO, List<AdminLogDetailVO> adminDetail, Locale locale) {
		SysLoggerController.logAdminEvent(adminVO, adminDetail, locale);
	}
	
	public static void logGoDriveEvent(GoDriveAuditLogVO auditVO) {
		SysLoggerController.logGoDriveEvent(auditVO);
	}

	/**
	 * error, warn and info differ only in which controller method receives the event.
	 */
	public static void error(AfterEvent event) {
		SysLoggerController.error(event);
	}
	
	public static void warn(AfterEvent event) {
		SysLoggerController.warn(event);
	}
	
	public static void info(AfterEvent event) {
		SysLoggerController.info(event);
	}
}
