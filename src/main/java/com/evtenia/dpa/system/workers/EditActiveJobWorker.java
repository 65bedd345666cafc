/*
 * Applies a cancel, hold or resume request to a running job and returns a localized status
 * message. execute compares the action with each ActiveJobAction and calls the matching Runtime
 * method with the job number and requesting user. For hold and resume it also records the held
 * flag through JobAPI under a SystemSession. Message text comes from a resource bundle in the
 * admin interface locale and is filled in with the job number.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.messages.EditActiveJobMessage;
import com.evtenia.dpa.system.messages.EditActiveJobMessage.ActiveJobAction;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.projects.runtime.Runtime;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditActiveJobWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory.getLogger(EditActiveJobWorker.class);	

	private EditActiveJobWorker() {
		super("Edit Active Job");
	}
	
	private static class EditActiveJobWorkerHolder {
		public static final EditActiveJobWorker INSTANCE = new EditActiveJobWorker();
	}

	public static final EditActiveJobWorker getInstance() {
		return EditActiveJobWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage message) {
		EditActiveJobMessage activeJobMessage = (EditActiveJobMessage)message;
		WorkerResponse response = new WorkerResponse();
		
		// Cancel has no database step, so the INFO message is set as soon as cancelJob returns.
		if (ActiveJobAction.CANCEL.equals(activeJobMessage.getAction())) {
			Runtime.getInstance().cancelJob(activeJobMessage.getJobNumber(), activeJobMessage.getUser());
			// String.valueOf stops MessageFormat from applying number formatting, so job 12345
			// appears as 12345 rather than 12,345 in locales that group digits.
			String successMessage = MessageFormat.format(getBundleString("activejob.info.cancelRequested"), String.valueOf(activeJobMessage.getJobNumber()));
			response.setMessage(new Message(Message.Severity.INFO, successMessage));
		} else if (ActiveJobAction.HOLD.equals(activeJobMessage.getAction())) {
			// holdJob runs before the flag is stored. If updateHeld throws DAOException, the
			// runtime hold has already been requested, but the response carries the exception and
			// no success message.
			Runtime.getInstance().holdJob(activeJobMessage.getJobNumber(), activeJobMessage.getUser());
			//update the hold
			try {
				JobAPI.updateHeld(new SystemSession(), activeJobMessage.getJobNumber(), true);
				String successMessage = MessageFormat.format(getBundleString("activejob.info.holdRequested"), String.valueOf(activeJobMessage.getJobNumber()));
				response.setMessage(new Message(Message.Severity.INFO, successMessage));
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				response.setException(e);
			} 			
		} else if (ActiveJobAction.RESUME.equals(activeJobMessage.getAction())) {
			// Mirrors the hold branch: releaseJob runs first, then the held flag is cleared with
			// false.
			Runtime.getInstance().releaseJob(activeJobMessage.getJobNumber(), activeJobMessage.getUser());
			// update the hold
			try {
				JobAPI.updateHeld(new SystemSession(), activeJobMessage.getJobNumber(), false);
				String successMessage = MessageFormat.format(getBundleString("activejob.info.releaseRequested"),
						String.valueOf(activeJobMessage.getJobNumber()));
				response.setMessage(new Message(Message.Severity.INFO, successMessage));
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
				response.setException(e);
			} 
		}
		// An action that matches none of the three branches returns a response with neither a
		// message nor an exception.
		return response;
	}
	
	@Override
	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList, getWorkerName());
	}
	
	/**
	 * The bundle is loaded on every call in the admin interface locale; a missing key makes
	 * getString throw MissingResourceException.
	 */
	public static String getBundleString(String key) {
		ResourceBundle messages = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.action.AdminClientJobActions", SystemInfo.getAdminInterfaceLocale());
		return messages.getString(key);
	}

}
