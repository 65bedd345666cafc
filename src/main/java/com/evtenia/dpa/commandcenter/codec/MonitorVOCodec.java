/*
 * Adapts a monitor for XML beans. The MonitorVO carries name, description, status, trigger
 * definition and the monitor and action type codes, while a separate Action and MonitorDefinition
 * sit beside it. The three-argument constructor takes all three and registers the action and
 * definition as children. The no-argument path fills a new MonitorVO and builds the action and
 * definition lazily through the create...Element methods. The domain name is held as a plain
 * string copied from the monitor's domain and is not written back to the MonitorVO.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.core.monitors.Action;
import com.evtenia.ga.core.monitors.ActionType;
import com.evtenia.ga.core.monitors.CallProjectAction;
import com.evtenia.ga.core.monitors.FTPMonitorDefinition;
import com.evtenia.ga.core.monitors.FileMonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorDefinition;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.data.db.monitors.MonitorVO;

public class MonitorVOCodec extends AbstractXMLBean
{
	private static final String TAG_NAME = "monitor";
	private MonitorVO monitor = null;
	private Action action = null;
	private MonitorDefinition definition = null;
	/**
	 * Domain name kept apart from the monitor; setDomainElement changes only this string.
	 */
	private String domain = null;

	public MonitorVOCodec()
	{
		this.monitor = new MonitorVO();
	}

	/**
	 * Requires the monitor to have a domain, since its name is read at once; the action and
	 * definition are passed to addChild as given.
	 */
	public MonitorVOCodec(MonitorVO monitor, Action action, MonitorDefinition definition)
	{
		this.monitor = monitor;
		this.action = action;
		addChild(this.action);
		this.definition = definition;
		addChild(this.definition);
		this.domain = monitor.getDomain().getName();
	}

	public String getNameElement()
	{
		return this.monitor.getName();
	}

	public void setNameElement(String name)
	{
		this.monitor.setName(name);
	}

	public String getDescriptionElement()
	{
		return this.monitor.getDescription();
	}

	public void setDescriptionElement(String description)
	{
		this.monitor.setDescription(description);
	}

	public String getStatusElement()
	{
		return this.monitor.getStatus();
	}

	public void setStatusElement(String status)
	{
		this.monitor.setStatus(status);
	}

	/**
	 * Type codes are sent as decimal text and read back as int through MonitorType.parse and
	 * ActionType.parse; the getters call getCode without a null check, so both types must be set.
	 */
	public String getMonitorTypeElement()
	{
		return String.valueOf(this.monitor.getMonitorType().getCode());
	}

	public void setMonitorTypeElement(int code)
	{
		this.monitor.setMonitorType(MonitorType.parse(code));
	}

	public String getTriggerDefinitionElement()
	{
		return this.monitor.getTriggerDefinition();
	}

	public void setTriggerDefinitionElement(String triggerDefinition)
	{
		this.monitor.setTriggerDefinition(triggerDefinition);
	}

	public String getActionTypeElement()
	{
		return String.valueOf(this.monitor.getActionType().getCode());
	}

	public void setActionTypeElement(int type)
	{
		this.monitor.setActionType(ActionType.parse(type));
	}

	/**
	 * Builds a CallProjectAction only when no action exists yet, giving it the monitor's current
	 * domain. A password not flagged as encrypted is replaced by the result of
	 * EncryptionTool.encryptPassword, which is where CryptoException can come from. A second call
	 * returns the same action untouched.
	 */
	public Action createCallProjectElement() throws CryptoException
	{
		if (this.action == null)
		{
			this.action = new CallProjectAction();
			((CallProjectAction) this.action).setDomain(this.monitor.getDomain());
			if (!((CallProjectAction) this.action).getPasswordIsEncryptedAttribute())
			{
				String pwd = EncryptionTool.encryptPassword(((CallProjectAction) this.action).getPassword());
				((CallProjectAction) this.action).setPassword(pwd);
			}
		}
		return action;
	}

	/**
	 * Whichever definition create method runs first fixes the type: after
	 * createFileMonitorDefinitionElement, a call to createFtpMonitorDefinitionElement still
	 * returns the file definition.
	 */
	public MonitorDefinition createFileMonitorDefinitionElement()
	{
		if (this.definition == null)
			this.definition = new FileMonitorDefinition();
		return this.definition;
	}

	public MonitorDefinition createFtpMonitorDefinitionElement()
	{
		if (this.definition == null)
			this.definition = new FTPMonitorDefinition();
		return this.definition;
	}

	public MonitorVO getMonitorObject()
	{
		return this.monitor;
	}

	public MonitorDefinition getMonitorDefinitionObject()
	{
		return this.definition;
	}

	public Action getActionObject()
	{
		return action;
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getDomainElement()
	{
		return this.domain;
	}

	public void setDomainElement(String domain)
	{
		this.domain = domain;
	}
}
