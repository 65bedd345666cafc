/*
 * Records admin actions on a monitor. It is the only worker shown here that serializes its object:
 * marshallObject combines the monitor, its definition and its action in one codec, encodes that as
 * XML, and compresses the UTF-8 bytes. It also turns version restore and comparison into no-ops.
 * The component id, name and domain are taken from the MonitorVO.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.MonitorVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.monitors.Action;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.monitors.MonitorVO;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class AdminLogMonitorWorker extends AbstractAdminLogWorker
{
	private MonitorVO                monitorVO         = null;
	private MonitorDefinition        monitorDefinition = null;
	private Action                   monitorAction     = null;
	public AdminLogMonitorWorker(AdminActionType type, MonitorVO monitorVO,
			MonitorDefinition def, Action monitorAction, UserSession sess)
	{
		this.actionType = type;
		this.adminUser = sess.getUserName();
		this.adminUserId = sess.getUserId();
		this.monitorVO = monitorVO;
		this.monitorDefinition = def;
		this.monitorAction = monitorAction;
		adminSession = AdminService.getInstance().getActiveSession(
				sess.getId());
	}

	@Override
	public void restoreVersion()
	{
		// Intentionally does nothing for monitors.
	}

	@Override
	public void compareVersions()
	{
		// Intentionally does nothing for monitors.
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException,
		IPWorksZipException, UnsupportedEncodingException
	{
		// Stays null only if an exception escapes before compression completes. In that case the
		// exception propagates and no value is returned.
		byte buffer[]=null;
		Writer out=null;
		
		try
		{
			// All three parts (VO, action, definition) go into one codec, so the encoded form
			// holds them together.
			MonitorVOCodec codec=new MonitorVOCodec(monitorVO, monitorAction, monitorDefinition);
			out=new StringWriter();
			// Encodes the codec as XML text into the StringWriter using the default bean
			// configuration.
			new XMLBeanEncoder(BeanConfig.getDefaultConfig()).encode(codec, out);
			// UTF-8 keeps the byte form independent of the platform charset. Compression is
			// applied to those bytes, not to the text.
			buffer=AdminLogUtilities.compressObject(out.toString().getBytes("UTF-8"));
		}
		finally
		{
			// Closes the writer even when encoding fails. An IOException from close is ignored, so
			// it never hides an earlier exception or the result.
			if (out!=null)
				try 
				{
					out.close();
				}
				catch (IOException e) 
				{
				}
		}
		return buffer;
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.MONITOR;
	}

	@Override
	public int getComponentId()
	{
		return monitorVO.getId();
	}

	@Override
	public String getComponentName()
	{
		return monitorVO.getName();
	}

	@Override
	protected int getDomainId()
	{
		// The domain id comes from the monitor's domain. A monitor whose getDomain() returns null
		// makes this call throw NullPointerException.
		return monitorVO.getDomain().getId();
	}

}
