/*
 * Keeps MonitorVOCodec entries under the monitors tag; add registers a codec as a child as well as
 * in the list, while createMonitorElement only appends a new empty codec for filling.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class MonitorVOListCodec extends AbstractXMLBean
{
	private static final String TAG_NAME = "monitors";
	private List<MonitorVOCodec>monitors = null;

	public MonitorVOListCodec()
	{
		this.monitors = new ArrayList<MonitorVOCodec>();
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	public MonitorVOCodec createMonitorElement()
	{
		MonitorVOCodec codec = new MonitorVOCodec();
		this.monitors.add(codec);
		return codec;
	}

	/**
	 * Calls addChild before appending, so when only add is used, children and list hold the codecs
	 * in the same order.
	 */
	public void add(MonitorVOCodec codec)
	{
		addChild(codec);
		monitors.add(codec);
	}

	public List<MonitorVOCodec> getWrappedObject()
	{
		return monitors;
	}
}
