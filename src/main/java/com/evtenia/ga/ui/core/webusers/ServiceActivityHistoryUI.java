/*
 * Wraps one service-activity event for a report row. Username, event time in the wrapper's locale,
 * module label, severity code, command and remarks are read from the record on each call. The
 * Batik status icon renderer is supplied by the caller and only held here.
 */
package com.evtenia.ga.ui.core.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.webuser.ServiceActivityHistoryVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.sql.Timestamp;
import java.util.Locale;

import net.sf.jasperreports.renderers.BatikRenderer;

public class ServiceActivityHistoryUI extends UIWrapperVO  {
	
	
	private static final long serialVersionUID = 326516377655489514L;
	private ServiceActivityHistoryVO vo=null;
	private BatikRenderer reportStatusIcon =null;
	

	public ServiceActivityHistoryUI(Locale locale, ServiceActivityHistoryVO vo) {
		super(locale);
		this.vo=vo;
	}
	
	
	
	/**
	 * @return the username
	 */
	public String getUserName() {
		// Returns "" whenever StringUtilities.isEmpty reports the username as empty, otherwise the
		// username unchanged.
		if (StringUtilities.isEmpty(vo.getUsername()))
			return "";
		else
			return vo.getUsername();
	}
	
	
	public String getEventTime() {
		// Epoch milliseconds become a Timestamp so the base-class formatter can apply this
		// wrapper's locale.
		return formatTimestamp(new Timestamp(vo.getEventTimeInMillis()));
	}
	
	
	public String getService() {
		// The service column here shows the module label, where LoginHistoryUI shows the protocol.
		return vo.getModule().getLabel();
	}
	
	
	public String getStatus() {
		return vo.getSeverity().getCode();
	}

	
	
	public String getCommand() {
		return vo.getCommand();
	}
	

	

	/**
	 * @return the remarks
	 */
	public String getRemarks() {
		return vo.getRemarks();
	}





	public BatikRenderer getReportStatusIcon() {
		return reportStatusIcon;
	}


	public void setReportStatusIcon(BatikRenderer reportStatusIcon) {
		this.reportStatusIcon = reportStatusIcon;
	}
	
	

	
}
