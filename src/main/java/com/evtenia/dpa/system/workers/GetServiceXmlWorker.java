/*
 * Returns the text of the file that SystemUtilities.getServiceFile maps to the message's service
 * code, decoded with the character encoding from the current DPASettings. Cluster replies are
 * reduced by SystemWorkerUtilities.processSingleResponse.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.messages.GetServiceXmlMessage;
import com.evtenia.dpa.system.messages.SystemMessage;

import java.io.File;
import java.io.InputStream;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetServiceXmlWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory
			.getLogger(GetServiceXmlWorker.class);

	private GetServiceXmlWorker() {
		super("Get Service XML");
	}

	private static class GetServiceXmlWorkerHolder {
		public static final GetServiceXmlWorker INSTANCE = new GetServiceXmlWorker();
	}

	public static final GetServiceXmlWorker getInstance() {
		return GetServiceXmlWorkerHolder.INSTANCE;
	}

	public WorkerResponse execute(SystemMessage message) {
		// The cast is outside the try, so a wrong message type throws ClassCastException to the
		// caller.
		GetServiceXmlMessage msg = (GetServiceXmlMessage) message;
		WorkerResponse response = new WorkerResponse();

		try {
			File file = SystemUtilities.getServiceFile(msg.getServiceCode());
			InputStream in = null;
			// Lookup or read failures, including an unknown service code that makes getServiceFile
			// throw, are logged and returned as the response's exception.
			response.setValue(FileUtilities.readAll(file, DPASettings
					.getCurrentSettings().getCharacterEncoding()));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
		}
		return response;
	}

	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList,
				getWorkerName());
	}
}
