/*
 * Collects ScheduledJobVOCodec elements under the scheduledJobs tag. add registers a codec through
 * addChild and in the typed list. createScheduledJobElement makes an empty codec and records it
 * only in the list, which getWrappedObject returns by reference.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

import java.util.ArrayList;
import java.util.List;

public class ScheduledJobVOListCodec extends AbstractXMLBean {

	private static final String TAG_NAME = "scheduledJobs";

	private List<ScheduledJobVOCodec> scheduledJobs = null;

	public ScheduledJobVOListCodec() {

		super();
		scheduledJobs = new ArrayList<ScheduledJobVOCodec>();
	}

	public String getTagName() {

		return(TAG_NAME);
	}

	public ScheduledJobVOCodec createScheduledJobElement() {

		ScheduledJobVOCodec scheduledJob = new ScheduledJobVOCodec();
		scheduledJobs.add(scheduledJob);
		return(scheduledJob);
	}

	public void add(ScheduledJobVOCodec scheduledJob) {

		addChild(scheduledJob);
		scheduledJobs.add(scheduledJob);
	}

	public List<ScheduledJobVOCodec> getWrappedObject() {
		return(scheduledJobs);
	}

}
