/*
 * Records scheduled job changes with a compressed XML snapshot. marshallObject wraps the job VO,
 * its queue name and its calendar name in a codec. It encodes the codec to XML with the default
 * bean configuration, converts the text to UTF-8 bytes and compresses them. The id, name and
 * domain come from the job VO, and the restore and compare hooks are empty.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.ScheduledJobVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class AdminLogScheduleWorker extends AbstractAdminLogWorker
{
	private ScheduledJobVO scheduledJobVO = null;
	/**
	 * Calendar and queue names are held unchanged until marshallObject hands them to the codec
	 * next to the job.
	 */
	private String calendarName = null;
	private String jobQueueName =  null;
	
	public AdminLogScheduleWorker(AdminActionType actionType, ScheduledJobVO scheduledJobVO, String calendarName, 
		String jobQueueName, UserSession userSession) 
	{
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.scheduledJobVO = scheduledJobVO;
		this.calendarName = calendarName;
		this.jobQueueName = jobQueueName;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	@Override
	public void restoreVersion()
	{
	}

	@Override
	public void compareVersions()
	{
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		Writer writer = null;
		
		try
		{
			// Passing the names to the codec puts them in the snapshot alongside the job's own
			// fields.
			ScheduledJobVOCodec codec = new ScheduledJobVOCodec(scheduledJobVO, jobQueueName, calendarName);
			
			writer = new StringWriter();
			new XMLBeanEncoder(BeanConfig.getDefaultConfig()).encode(codec, writer);
			
			// Compression happens inside the try, so the finally block closes the writer after the
			// bytes exist, and also when encoding throws.
			return AdminLogUtilities.compressObject(writer.toString().getBytes("UTF-8"));
		}
		finally
		{
			if(writer != null)
				try { writer.close(); } catch (IOException e) {}
		}
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.SCHEDULE;
	}

	@Override
	public int getComponentId()
	{
		return scheduledJobVO.getId();
	}

	@Override
	public String getComponentName()
	{
		return scheduledJobVO.getName();
	}

	@Override
	protected int getDomainId()
	{
		return scheduledJobVO.getDomain().getId();
	}
}
