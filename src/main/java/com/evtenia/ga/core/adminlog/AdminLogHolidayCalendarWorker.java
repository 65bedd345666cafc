/*
 * Records an admin action on a holiday calendar. The component id and name come straight from the
 * HolidayCalendarVO given to the constructor, and they are read when the getters are called, not
 * when the worker is constructed. The domain id is always -1, and no serialized payload is
 * produced.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogHolidayCalendarWorker extends AbstractAdminLogWorker {

	private HolidayCalendarVO holidayCalendarVO;

	public AdminLogHolidayCalendarWorker(AdminActionType type, HolidayCalendarVO holidayCalendarVO, UserSession sess) {

		this.actionType = type;
		this.adminUser = sess.getUserName();
		this.adminUserId = sess.getUserId();
		// Only the reference is kept, so later changes to the calendar object show up in
		// getComponentId and getComponentName.
		this.holidayCalendarVO = holidayCalendarVO;
		adminSession = AdminService.getInstance().getActiveSession(
				sess.getId());

	}

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.HOLIDAY_CALENDARS;
	}

	@Override
	public int getComponentId() {
		// A null calendar reference makes this call and getComponentName throw
		// NullPointerException.
		return holidayCalendarVO.getId();
	}

	@Override
	public String getComponentName() {
		return holidayCalendarVO.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
			IPWorksZipException, UnsupportedEncodingException {
		return null;
	}

}
