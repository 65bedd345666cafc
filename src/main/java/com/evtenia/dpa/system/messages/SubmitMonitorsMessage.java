package com.evtenia.dpa.system.messages;

import com.evtenia.ga.data.db.monitors.MonitorVO;
import java.io.Serializable;
import java.util.List;

/**
 * Hands monitors to the server that is to run them.
 */
public class SubmitMonitorsMessage extends AbstractSystemMessage implements Serializable
{
	/**
	 * Fixed so that nodes with this class can exchange the serialized message.
	 */
	private static final long serialVersionUID = 1L;

	private List<MonitorVO> monitors = null;

	public List<MonitorVO> getMonitors()
	{
		return monitors;
	}

	/**
	 * Stored as passed and not copied, so later changes to the list show in the message.
	 */
	public void setMonitors(List<MonitorVO> monitors)
	{
		this.monitors = monitors;
	}
}
