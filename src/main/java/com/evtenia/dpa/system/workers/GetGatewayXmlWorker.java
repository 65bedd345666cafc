/*
 * Returns the full text of the gateway configuration file named by
 * GatewayConfigurationLoader.CONFIG_FILE, decoded with the character encoding from the current
 * DPASettings. Replies from the cluster are reduced by SystemWorkerUtilities.processSingleResponse
 * under this worker's name. The one instance is created lazily through a holder class.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.system.messages.GetGatewayXmlMessage;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.gateway.GatewayConfigurationLoader;

import java.io.File;
import java.io.InputStream;

import org.jgroups.util.RspList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetGatewayXmlWorker extends AbstractSystemWorker {

	private static Logger LOGGER = LoggerFactory
			.getLogger(GetGatewayXmlWorker.class);

	private GetGatewayXmlWorker() {
		super("Get Gateway XML");
	}

	private static class GetGatewayXmlWorkerHolder {
		public static final GetGatewayXmlWorker INSTANCE = new GetGatewayXmlWorker();
	}

	public static final GetGatewayXmlWorker getInstance() {
		return GetGatewayXmlWorkerHolder.INSTANCE;
	}

	public WorkerResponse execute(SystemMessage message) {
		WorkerResponse response = new WorkerResponse();
		if (!(message instanceof GetGatewayXmlMessage)) {
			response.setException(new IllegalArgumentException(
					"Unknown message: "
							+ message.getClass().getSimpleName()
							+ ". Expecting a message of type: "
							+ GetGatewayXmlMessage.class.getSimpleName()));
		}

		try {
			File file = GatewayConfigurationLoader.CONFIG_FILE;
			InputStream in = null;

			// The whole file is read into one value; a missing or unreadable file, or an unknown
			// encoding, ends in the catch and is returned as the response's exception.
			response.setValue(FileUtilities.readAll(file,
					DPASettings.getCurrentSettings().getCharacterEncoding()));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			response.setException(e);
		}
		return response;
	}

	/**
	 * Reply handling is delegated entirely, so its rules for empty or failed replies are those of
	 * processSingleResponse.
	 */
	public WorkerResponse processResponse(RspList<Object> responseList) {
		return SystemWorkerUtilities.processSingleResponse(responseList,
				getWorkerName());
	}
}
