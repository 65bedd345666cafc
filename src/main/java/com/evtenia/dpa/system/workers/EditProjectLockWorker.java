/*
 * Performs project lock operations through ProjectLocker on behalf of a cluster message: lock,
 * unlock, or read the current lock. The action field chooses the branch, and the project id,
 * session id and user come from the message's ProjectLock. A lock that is already held comes back
 * as the response's exception, and a read puts the lock into the response value.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.system.messages.EditProjectLockMessage;
import com.evtenia.dpa.system.messages.EditProjectLockMessage.ProjectLockAction;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.projects.ProjectAlreadyLockedException;
import com.evtenia.ga.projects.ProjectLocker;

import org.jgroups.util.RspList;

public class EditProjectLockWorker extends AbstractSystemWorker {

	private EditProjectLockWorker() {
		super("Edit Project Lock");
	}

	private static class EditProjectLockWorkerHolder {
		public static final EditProjectLockWorker INSTANCE = new EditProjectLockWorker();
	}

	public static final EditProjectLockWorker getInstance() {
		return EditProjectLockWorkerHolder.INSTANCE;
	}	

	@Override
	public WorkerResponse execute(SystemMessage message) {
		EditProjectLockMessage editLockMessage = (EditProjectLockMessage)message;
		WorkerResponse response = new WorkerResponse();
		if (ProjectLockAction.LOCK.equals(editLockMessage.getAction())) {
			try {
				// ProjectAlreadyLockedException is stored on the response rather than thrown, so
				// the requester gets the conflict in the reply.
				ProjectLocker.getInstance().masterLockProject(editLockMessage.getProjectLock().getProjectId(), editLockMessage.getProjectLock().getSessionId(), editLockMessage.getProjectLock().getUser());
			} catch (ProjectAlreadyLockedException e) {
				//set the exception
				response.setException(e);
			}
		} else if (ProjectLockAction.UNLOCK.equals(editLockMessage.getAction())) {
			// When the session id is null or empty, as StringUtilities.isEmpty judges it, the
			// project is unlocked without a session argument; otherwise the session id is passed
			// along.
			if (StringUtilities.isEmpty(editLockMessage.getProjectLock().getSessionId())) {
				ProjectLocker.getInstance().masterUnlockProject(Integer.valueOf(editLockMessage.getProjectLock().getProjectId()));
			} else {
				ProjectLocker.getInstance().masterUnlockProject(Integer.valueOf(editLockMessage.getProjectLock().getProjectId()), editLockMessage.getProjectLock().getSessionId());
			}
		} else if (ProjectLockAction.GET.equals(editLockMessage.getAction())) {
			// The lock that masterGetLock returns is passed back unchanged as the response value.
			response.setValue(ProjectLocker.getInstance().masterGetLock(editLockMessage.getProjectLock().getProjectId()));
		}
		//Return the response
		return response;
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList, getWorkerName());
	}

}
