/*
 * Evicts project or category entries from the local ProjectCache as an UpdateProjectCacheMessage
 * directs. The singleton is created eagerly when the class initializes, and nothing is returned to
 * senders.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.UpdateProjectCacheMessage;
import com.evtenia.ga.core.project.ProjectCache;

import org.jgroups.util.RspList;

public class UpdateProjectCacheWorker extends AbstractSystemWorker {

	private static final UpdateProjectCacheWorker INSTANCE = new UpdateProjectCacheWorker();

	private UpdateProjectCacheWorker() {
		super("Update Project Cache");
	}

	public static UpdateProjectCacheWorker getInstance() {
		return INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage data) {
		UpdateProjectCacheMessage	msg = (UpdateProjectCacheMessage)data;

		// Get Projectcache
		ProjectCache	pc = ProjectCache.getInstance();

		// The two flags are checked independently, so one message can remove both the entry by id
		// and the invalid entry by name and parent id. Other components do nothing, and a null
		// component throws NullPointerException out of execute.
		switch(msg.getComponent()) {
			case PROJECT:
				if (msg.isClearValue()) {
					pc.removeProject(msg.getId());
				}

				if (msg.isClearInvalidValue()) {
					pc.removeInvalidProject(msg.getName(), msg.getParentId());
				}
				break;
			case CATEGORY:
				if (msg.isClearValue()) {
					pc.removeCategory(msg.getId());
				}

				if (msg.isClearInvalidValue()) {
					pc.removeInvalidCategory(msg.getName(), msg.getParentId());
				}
				break;
			default:
				break;
		}

		return null;
	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
		return null;
	}

}
