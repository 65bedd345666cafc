package com.evtenia.ga.service.shared;

import com.evtenia.ga.service.shared.encryption.EncryptionService;
import com.evtenia.ga.service.shared.encryption.EncryptionServiceImpl;
import com.evtenia.ga.service.shared.fileextension.FileExtensionPolicyService;
import com.evtenia.ga.service.shared.fileextension.FileExtensionPolicyServiceImpl;
import com.evtenia.ga.service.shared.hs1.client.HS1ClientService;
import com.evtenia.ga.service.shared.hs1.client.impl.HS1ClientServiceImpl;
import com.evtenia.ga.service.shared.iam.AuthorizationService;
import com.evtenia.ga.service.shared.iam.AuthorizationServiceImpl;
import com.evtenia.ga.service.shared.icap.IcapService;
import com.evtenia.ga.service.shared.icap.IcapServiceImpl;
import com.evtenia.ga.service.shared.io.StreamService;
import com.evtenia.ga.service.shared.io.StreamServiceImpl;
import com.evtenia.ga.service.shared.log.antivirus.AntivirusAuditLogService;
import com.evtenia.ga.service.shared.log.antivirus.AntivirusAuditLogServiceImpl;
import com.evtenia.ga.service.shared.pool.PoolingService;

/**
 * Static entry point to the shared services; each getter hands back the one shared singleton of
 * its implementation.
 */
public class SharedServiceFactory {

	/**
	 * Each getter returns the same instance on every call.
	 */
	public static AntivirusAuditLogService getAntivirusAuditLogService() {
		return AntivirusAuditLogServiceImpl.getInstance();
	}

	public static AuthorizationService getAuthorizationService() {
		return AuthorizationServiceImpl.getInstance();
	}

	public static EncryptionService getEncryptionService() {
		return EncryptionServiceImpl.getInstance();
	}

	public static FileExtensionPolicyService getFileExtensionPolicyService() {
		return FileExtensionPolicyServiceImpl.getInstance();
	}

	public static HS1ClientService getHS1ClientService() {
		return HS1ClientServiceImpl.getInstance();
	}

	public static IcapService getIcapService() {
		return IcapServiceImpl.getInstance();
	}

	public static StreamService getStreamService() {
		return StreamServiceImpl.getInstance();
	}

	/**
	 * Starts the antivirus audit log's consumer thread, which the first use would start otherwise.
	 */
	public static void startServices() {
		// The return value is not needed; the call alone creates the instance and so starts the
		// thread.
		AntivirusAuditLogServiceImpl.getInstance();
	}

	/**
	 * Asks the antivirus audit log's consumer to stop once the queued records are written, then
	 * stops the thread pools of the pooling services.
	 */
	public static void shutdownServices() {
		// If the audit log service was never used, this call creates and starts it only to stop
		// it. It runs before PoolingService.shutdownAll.
		AntivirusAuditLogServiceImpl.getInstance().shutdown();
		PoolingService.shutdownAll();
	}
}
