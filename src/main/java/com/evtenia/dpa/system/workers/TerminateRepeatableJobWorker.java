/*
 * Cancels a repeatable scheduler job by number from a TerminateRepeatableJobMessage and reports
 * the outcome as a message in the WorkerResponse. getBundleString looks up those texts in the
 * admin job actions bundle using the system log locale, not a user's locale.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.scheduler.Scheduler;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.messages.TerminateRepeatableJobMessage;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jgroups.util.RspList;

public class TerminateRepeatableJobWorker extends AbstractSystemWorker {
	private TerminateRepeatableJobWorker() {
        super("Terminate Repeatable Job");
    }

	private static class TerminateRepeatableJobWorkerHolder {
        public static final TerminateRepeatableJobWorker INSTANCE = new TerminateRepeatableJobWorker();
    }

	public static final TerminateRepeatableJobWorker getInstance() {
        return TerminateRepeatableJobWorkerHolder.INSTANCE;
    }

	@Override
	public WorkerResponse execute(SystemMessage message) {
		TerminateRepeatableJobMessage terminateMessage = (TerminateRepeatableJobMessage)message;
		WorkerResponse response = new WorkerResponse();
		// If cancelJob returns true, the response gets an INFO jobDeleted message; if it returns
		// false, it gets a WARN from the error key. No exception is set in either case.
		if(Scheduler.getInstance().cancelJob(terminateMessage.getJobNumber())) {
			// String.valueOf keeps MessageFormat from applying number formatting, so job 12345
			// shows as 12345 rather than a grouped form such as 12,345.
			String msg = MessageFormat.format(getBundleString("repeatablejob.info.jobDeleted"), String.valueOf(terminateMessage.getJobNumber()));
			response.setMessage(new Message(Message.Severity.INFO, msg));
		}
		else {
            String msg = MessageFormat.format(getBundleString("repeatablejob.error.jobDeleted"), String.valueOf(terminateMessage.getJobNumber()));
            response.setMessage(new Message(Message.Severity.WARN, msg));
        }
		return response;
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {
        return SystemWorkerUtilities.processSingleResponse(responses, getWorkerName());
    }

    public static String getBundleString(String key) {
        // ResourceBundle.getString throws MissingResourceException when the key is absent, and
        // that exception would escape execute.
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.action.AdminClientJobActions", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
