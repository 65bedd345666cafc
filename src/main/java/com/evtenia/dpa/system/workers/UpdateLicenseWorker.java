/*
 * Reloads the product license on this node: execute ignores the message contents and calls
 * ProductLicenseAPI.refreshLicense under a new SystemSession. A failure is returned inside the
 * WorkerResponse rather than thrown, and processResponse returns null.
 */
package com.evtenia.dpa.system.workers;

import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.ga.core.license.ProductLicenseAPI;

import org.jgroups.util.RspList;

public class UpdateLicenseWorker extends AbstractSystemWorker {

	private UpdateLicenseWorker() {
		super("Update License");
	}

	private static class UpdateLicenseWorkerHolder {
		public static final UpdateLicenseWorker INSTANCE =
				new UpdateLicenseWorker();
	}

	public static final UpdateLicenseWorker getInstance(){
		return UpdateLicenseWorkerHolder.INSTANCE;
	}

	@Override
	public WorkerResponse execute(SystemMessage data) {

		WorkerResponse response = new WorkerResponse();
		try{
			ProductLicenseAPI.refreshLicense(new SystemSession(), true);
		} catch(Exception e){
			response.setException(e);
		}
		return response;

	}

	@Override
	public WorkerResponse processResponse(RspList<Object> responses) {

		return null;
	}

}
