/*
 * Builds the fixed set of source workers, one per log source, and binds every one of them to the
 * same GlobalLogIndexManager, so each worker's execute feeds records into that one manager.
 * getSourceWorkers creates the workers on its first call and caches the list in a field. Later
 * calls return that same list instance, so any change a caller makes to it persists across calls.
 */
package com.evtenia.ga.core.index.worker;

import com.evtenia.ga.core.index.GlobalLogIndexManager;

import java.util.ArrayList;
import java.util.List;

public class SourceWorkerFactory {

	private List<SourceWorker> workers = null;
	
	private GlobalLogIndexManager manager = null;
	
	public SourceWorkerFactory(GlobalLogIndexManager manager) {
		this.manager = manager;
	}

	public List<SourceWorker> getSourceWorkers() {
		// A null field marks the not-yet-built state; the field is assigned only here and never
		// reset to null.
		if(this.workers == null) {
			this.workers = new ArrayList<>(13);
			
			FTPLogSourceWorker ftpLogsWorker = new FTPLogSourceWorker(this.manager);
			FTPSLogSourceWorker ftpsLogsWorker = new FTPSLogSourceWorker(this.manager);
			SFTPLogSourceWorker sftpLogsWorker = new SFTPLogSourceWorker(this.manager);
			GoFastLogSourceWorker goFastWorker = new GoFastLogSourceWorker(this.manager);
			AS2LogSourceWorker as2LogSourceWorker = new AS2LogSourceWorker(this.manager);
			GoDriveLogSourceWorker goDriveLogSourceWorker = new GoDriveLogSourceWorker(this.manager);
			HTTPSLogSourceWorker httpsLogSourceWorker = new HTTPSLogSourceWorker(this.manager);
			ProjectFileLogSourceWorker projectFileWorker = new ProjectFileLogSourceWorker(this.manager);
			ProjectJobLogSourceWorker projectJobWorker = new ProjectJobLogSourceWorker(this.manager);
			TriggerLogSourceWorker triggerWorker = new TriggerLogSourceWorker(this.manager);
			ServiceLevelAgreementLogSourceWorker slaWorker = new ServiceLevelAgreementLogSourceWorker(this.manager);
			
			AS4LogSourceWorker as4LogSourceWorker = new AS4LogSourceWorker(this.manager);
			PesitLogSourceWorker pesitLogSourceWorker = new PesitLogSourceWorker(this.manager);
			AntivirusLogSourceWorker antivirusLogSourceWorker = new AntivirusLogSourceWorker(this.manager);
			
			// Workers are appended in a fixed order, and callers receive them in that order;
			// fourteen are added in all.
			workers.add(ftpLogsWorker);
			workers.add(ftpsLogsWorker);
			workers.add(sftpLogsWorker);
			workers.add(goFastWorker);
			workers.add(as2LogSourceWorker);
			workers.add(goDriveLogSourceWorker);
			workers.add(httpsLogSourceWorker);
			workers.add(projectFileWorker);
			workers.add(projectJobWorker);
			workers.add(triggerWorker);
			workers.add(slaWorker);
			workers.add(as4LogSourceWorker);
			workers.add(pesitLogSourceWorker);
			workers.add(antivirusLogSourceWorker);
		}
		
		return workers;
	}
}
