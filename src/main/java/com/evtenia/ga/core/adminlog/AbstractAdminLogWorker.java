/*
 * Turns one admin change into a stored audit record. Subclasses describe the component through
 * abstract hooks. logEvent builds the header with getAdminLog and inserts it, then inserts one
 * detail row per difference under the returned event id, and can also forward the same data to
 * syslog. getAdminLog copies the hook values and the optional admin session into the header, and
 * can embed the marshalled component definition. Subclass constructors must assign actionType,
 * adminUser and adminUserId, because nothing in this class sets them.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.logging.SysLoggerAPI;
import com.evtenia.dpa.logging.SyslogPreferences;
import com.evtenia.dpa.services.AdminActiveSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.AdminLogDAO;
import com.evtenia.ga.data.db.adminlog.AdminLogDeflatedDetailVO;
import com.evtenia.ga.data.db.adminlog.AdminLogDetailVO;
import com.evtenia.ga.data.db.adminlog.AdminLogVO;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.adminlog.LogDetailType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.Level;

public abstract class AbstractAdminLogWorker {

    protected AdminActionType actionType = null;

    /**
     * When this is null, getAdminLog leaves the tracking id and the address and port fields of the
     * record unset.
     */
    protected AdminActiveSession adminSession = null;


    protected String adminUser = null;

    protected int adminUserId = 0;

    public abstract ComponentType getComponentType();

    public abstract int getComponentId();

    public abstract String getComponentName();

    /**
     * Hook for subclasses; the default null stores no override message.
     */
    public String getOverrideMessage() {
        return null;
    }

    public String getComponentUuid() {
        return null;
    }

    public void restoreVersion() {
    }

    public void compareVersions() {
    }

    /**
     * The shorter overloads save the definition and use the normal insert.
     * logEventForSwitchDatabase differs only in which DAO insert method it calls.
     */
    public void logEvent(final Connection conn, final Locale locale) throws DAOException {
        this.logEvent(conn, null, locale);
    }

    public void logEvent(final Connection conn, final List<DifferenceResult> details, final Locale locale) throws DAOException {
        this.logEvent(conn, details, true, locale);
    }

    public void logEventForSwitchDatabase(final Connection conn, final List<DifferenceResult> details, final Locale locale) throws DAOException {
        this.logEvent(conn, details, true, true, locale);
    }

    public void logEvent(final Connection conn, final List<DifferenceResult> details, final boolean saveDefinition, final Locale locale) throws DAOException {
    	this.logEvent(conn, details, saveDefinition, false, locale);
    }

    /**
     * The header has to be inserted first, because the event id it returns keys every detail row.
     */
    private void logEvent(final Connection conn, final List<DifferenceResult> details, final boolean saveDefinition, final boolean switchDatabase, final Locale locale) throws DAOException {
    	final AdminLogVO logVO = getAdminLog(saveDefinition);
    	// insert log
    	int eventId = -1;
    	if(switchDatabase) {
    		eventId = AdminLogDAO.insertLogForSwitchDatabase(conn, logVO);
    	} else {
    		eventId = AdminLogDAO.insertLog(conn, logVO);
    	}

    	List<AdminLogDeflatedDetailVO> logVOList = null; 
    	//Insert Detail
    	if (details != null && !details.isEmpty()) {
    		// getAdminLogDetails sorts details in place, so the caller's list comes back
    		// reordered.
    		logVOList = getAdminLogDetails(details, eventId);
    		Iterator<AdminLogDeflatedDetailVO> iterator = logVOList.iterator();
    		while(iterator.hasNext()) {
    			AdminLogDeflatedDetailVO deflatedDetailVO = iterator.next();
    			AdminLogDAO.insertLogDetail(conn, deflatedDetailVO);
    		}      	
    	}

    	//Send log to syslog
    	if (Level.toLevel(SyslogPreferences.getCurrentPreferences().getAdminSeverity()) == Level.INFO) {
    		// Syslog is used only when the configured admin severity resolves to INFO.
    		// Level.toLevel maps an unrecognized name to DEBUG, which also skips syslog.
    		List<AdminLogDetailVO> list = new ArrayList<AdminLogDetailVO>();           
    		// By now details has already been sorted in place, so syslog receives the same order
    		// as the stored rows, in uncompressed form.
    		if(details != null && !details.isEmpty()) {                
    			Iterator<DifferenceResult> itr =  details.iterator();
    			while(itr.hasNext()) {     
    				DifferenceResult diffObj = itr.next(); 
    				AdminLogDetailVO logDetailVO = new AdminLogDetailVO();
    				logDetailVO.setLabel(diffObj.getLabel());
    				logDetailVO.setValue(diffObj.getNewValue());
    				logDetailVO.setPreviousValue(diffObj.getOldValue());
    				logDetailVO.setRemark(diffObj.getRemarks());
    				list.add(logDetailVO);
    			}            
    		}  
    		SysLoggerAPI.logAdminEvent(logVO, list, locale);            
    	}
    }
    
    /**
     * Fields are filled from the subclass hooks, so every hook must be usable before logEvent is
     * called.
     */
    public AdminLogVO getAdminLog(final boolean saveDefinition) throws AdminLogException {
    	AdminLogVO vo = new AdminLogVO();

    	vo.setAction(actionType);
    	vo.setAdminUser(adminUser);
    	vo.setAdminUserId(adminUserId);
    	vo.setComponentType(getComponentType());
    	vo.setComponentId(getComponentId());
    	vo.setName(getComponentName());
    	vo.setDomainId(getDomainId());
    	vo.setOverrideMessage(getOverrideMessage());
    	vo.setComponentUuid(getComponentUuid());

    	if (adminSession != null) {
    		vo.setTrackingId(adminSession.getTrackingId());
    		vo.setSubmittedFrom(adminSession.getSubmittedFrom());
    		vo.setLocalIPAddress(adminSession.getLocalAddress());
    		vo.setLocalPort(adminSession.getLocalPort());
    		vo.setRemoteIPAddress(adminSession.getRemoteAddress());
    		vo.setRemotePort(adminSession.getRemotePort());
    	}
    	// The definition is only marshalled when saveDefinition is true; otherwise
    	// componentDefinition stays unset.
    	if (saveDefinition) {
    		try {
    			byte[] deflatedBytes = marshallObject();
    			// 16 * 1024 * 1024 is 16,777,216 bytes. A definition of exactly that size is kept,
    			// one byte more stores null, and a null from marshallObject also stores null.
    			if (deflatedBytes != null && deflatedBytes.length <= (16 * 1024 * 1024)) //If length is greater than 16mb then insert a null value in DB
    				vo.setComponentDefinition(deflatedBytes);
    			else
    				vo.setComponentDefinition(null);
    		} catch (DAOException e) {
    			// Each of the four checked marshalling failures is wrapped in AdminLogException,
    			// so callers handle a single type.
    			throw new AdminLogException(e);
    		} catch (IPWorksZipException e) {
    			throw new AdminLogException(e);
    		} catch (EncodingException e) {
    			throw new AdminLogException(e);
    		} catch (UnsupportedEncodingException e) {
    			throw new AdminLogException(e);
    		}
    	}
    	return vo;
    }

    public List<AdminLogDeflatedDetailVO> getAdminLogDetails(final List<DifferenceResult> details,final int eventId) throws AdminLogException {
    	List<AdminLogDeflatedDetailVO> deflatedDetailVOList = new ArrayList<AdminLogDeflatedDetailVO>();
    	AdminLogDetailVO vo = null;
    	AdminLogDeflatedDetailVO deflatedDetailVO = null;
    	String detailXML = null;
    	// Collections.sort uses DifferenceResult's natural ordering. An unmodifiable list throws
    	// UnsupportedOperationException here.
    	Collections.sort(details);
    	Iterator<DifferenceResult> iterator = details.iterator();
    	while(iterator.hasNext()) {
    		DifferenceResult diffObj = iterator.next(); 
    		vo = new AdminLogDetailVO();
    		vo.setLabel(diffObj.getLabel());
    		vo.setValue(diffObj.getNewValue());
    		vo.setPreviousValue(diffObj.getOldValue());
    		vo.setRemark(diffObj.getRemarks());
    		// Each row is typed CHANGE, serialized to a string by AdminLogUtilities.deflateDetail,
    		// and stored as UTF-8 bytes under the given event id.
    		vo.setType(LogDetailType.CHANGE.getCode());
    		
    		detailXML = AdminLogUtilities.deflateDetail(vo);
    		deflatedDetailVO = new AdminLogDeflatedDetailVO();
    		deflatedDetailVO.setEventId(eventId);
    		try {
				deflatedDetailVO.setDetailXML(detailXML.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required on every Java platform, so this branch exists only to
				// satisfy the checked exception.
				throw new AdminLogException(e);
			}
    		deflatedDetailVOList.add(deflatedDetailVO);
    	}
    	return deflatedDetailVOList;
    }
    
    public AdminActiveSession getAdminActiveSession() {
    	return adminSession;
    }

    /**
     * Returns the bytes to embed as the component definition, or null to store none.
     */
    protected abstract byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException;

    protected abstract int getDomainId();
}
