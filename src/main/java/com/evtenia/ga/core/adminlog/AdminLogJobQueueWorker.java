/*
 * Records an admin action on a job queue, identified by the queue's id and name. When the clear
 * flag is set, getOverrideMessage builds a localized "cleared" sentence from resource-bundle texts
 * and the quoted queue name. Otherwise it returns null. The domain id is always -1, and no
 * serialized payload is produced.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class AdminLogJobQueueWorker extends AbstractAdminLogWorker {

	private JobQueueVO jobQueueVO;
	/**
	 * Set only by the constructor. It alone decides whether an override message is produced.
	 */
	private boolean clear;


	public AdminLogJobQueueWorker(AdminActionType type, JobQueueVO jobQueueVO, boolean clear, UserSession sess) {
		this.actionType = type;
		this.adminUser = sess.getUserName();
		this.adminUserId = sess.getUserId();
		this.jobQueueVO = jobQueueVO;
		this.clear = clear;
		adminSession = AdminService.getInstance().getActiveSession(sess.getId());
	}

	/**
	 * When clear is true the result is "<queue.cleared> <component.type> <quoted queue name>",
	 * joined with single spaces. When clear is false it is null.
	 */
	@Override
	public String getOverrideMessage()
    {
        String msg = null;
        if(clear)
        {
            msg = getBundleString("queue.cleared") + " " + getBundleString("component.type") + " " + getQuotedComponentName();
        }
        return msg;
    }

	/**
	 * Quotes the queue name through AdminLogUI.getQuotedName so it reads as a distinct token
	 * inside the message.
	 */
	public String getQuotedComponentName()
    {
        return AdminLogUI.getQuotedName(getComponentName());
    }

	@Override
	protected int getDomainId() {
		return -1;
	}

	@Override
	public ComponentType getComponentType() {
		return ComponentType.JOB_QUEUE;
	}

	@Override
	public int getComponentId() {
		return jobQueueVO.getId();
	}

	@Override
	public String getComponentName() {
		return jobQueueVO.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {
		return null;
	}


	/**
	 * Looks up the bundle on every call with the system-log locale from the current DPASettings. A
	 * missing key makes getString throw MissingResourceException.
	 */
	private static String getBundleString(String id) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLogJobQueue", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(id);
    }

}
