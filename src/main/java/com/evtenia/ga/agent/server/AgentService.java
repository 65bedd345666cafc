/*
 * Runs the agent server as a manageable service with a single shared instance. startService checks
 * the license, reads the configuration from this service's file, settles the cipher list, checks
 * the certificates, starts an AgentServer and then builds the worker thread pool that addWorker
 * submits to. stopService undoes this in reverse order. The status and startTime fields it sets
 * come from AbstractService. getServiceSessions turns the running server's sessions into
 * ActiveSession records, while killSession finds its target through AgentSessionManager.
 */
package com.evtenia.ga.agent.server;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.security.autoblacklist.DOSAttackMonitor;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.ServiceStatus;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.agent.AgentServerExecutorService;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentSettings;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.LicenseException;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentService extends AbstractService {

	private static Logger LOGGER = LoggerFactory.getLogger(AgentService.class);

	@Override
	public boolean isWebUserService() {
		return false;
	}

	/**
	 * Used as the pool's maximum whenever the system property is absent, cannot be parsed, or is
	 * below 1.
	 */
	public static final int MAX_AGENT_SERVER_WORKER_THREADS_DEFAULT = 20000;

	/**
	 * Passed to AgentServerExecutorService as its core thread count.
	 */
	public static final int CORE_AGENT_SERVER_WORKER_THREADS = 0;

	private AgentServer server = null;

	private AgentServerExecutorService agentServerExecutorService = null;

	/**
	 * Private so that instances come only from the holder. The service starts as STOPPED, and the
	 * DOS monitor is registered here so it receives this service's events from the start.
	 */
	private AgentService() {
		status = ServiceStatus.STOPPED;
		// Register the DOS monitor as a listener for service events
		dosAttackMonitor = new DOSAttackMonitor();
		addServiceEventListener(dosAttackMonitor);
	}

	public AgentServer getServer() {
		return server;
	}

	/**
	 * Holder idiom: the JVM builds INSTANCE once, on the first call to getInstance, under
	 * class-initialisation locking.
	 */
	private static class AgentServiceHolder {
		public static final AgentService INSTANCE = new AgentService();
	}

	public static synchronized AgentService getInstance() {
		return AgentServiceHolder.INSTANCE;
	}

	@Override
	public String getLabel() {
		return "Agents";
	}

	@Override
	public int getServiceCode() {
		return 64;
	}

	@Override
	public String getGatewayLoadBalancerRule() {
		return "agent";
	}

	@Override
	public synchronized boolean isAutoStartup() {
		return AgentSettings.getCurrentSettings().isAutoStartup();
	}

	/**
	 * Builds a throwaway SSLContext for the configured context protocol, initialised with default
	 * key and trust material. It narrows the engine to the configured protocols if any are set and
	 * reports what the engine then has enabled. With no configured list, the result is the JVM
	 * defaults for that context protocol. Any failure is logged and returns an empty array.
	 */
	public String[] getSSLProtocols() {
		try {
			String[] suites = new String[0];
			SSLContext context;
			AgentServerConfiguration config = getServerConfiguration();
			context = SSLContext.getInstance(config.getSslConfiguration().getSslContextProtocol());
			context.init(null, null, null);
			SSLEngine engine = context.createSSLEngine();
			String[] enabledProtocols = config.getSslConfiguration().getEnabledSslProtocols();
			if (enabledProtocols != null) {
				engine.setEnabledProtocols(enabledProtocols);
			}
			suites = engine.getEnabledProtocols();

			return suites;
		} catch (Exception ex) {
			LOGGER.error("Error determining supported protocols for Agent Server", ex);
			return new String[0];
		}
	}

	@Override
	protected List<ActiveSession> getServiceSessions() {
		// server is non-null only while started, so this check must come before server is used
		// below.
		if (status != ServiceStatus.STARTED) {
			return Collections.emptyList();
		}
		Collection<AgentSession> sessions = server.getSessions();
		if (sessions == null || sessions.size() == 0) {
			return Collections.emptyList();
		}
		List<ActiveSession> activeSessions = new ArrayList<ActiveSession>(sessions.size());
		for (AgentSession session : sessions) {
			AgentActiveSession activeSession = new AgentActiveSession();
			activeSession.setProtocol("agent");
			activeSession.setId(session.getId());

			// Unauthenticated sessions are listed with no user.
			if (session.isAuthenticated()) {
				activeSession.setUser(session.getAgentName());
			}

			InetSocketAddress remoteAddr = session.getConnection().getRemoteSocketAddress();
			activeSession.setRemoteAddress(remoteAddr.getAddress().getHostAddress());
			activeSession.setRemotePort(remoteAddr.getPort());

			// set local host/ip
			activeSession
					.setLocalAddress(session.getConnection().getLocalSocketAddress().getAddress().getHostAddress());
			activeSession.setLocalPort(session.getConnection().getLocalSocketAddress().getPort());

			activeSession.setCreationTime(session.getConnection().getStartTime().getTime());
			activeSession.setBytesReceived(session.getConnection().getTotalBytesReceived());
			activeSession.setBytesSent(session.getConnection().getTotalBytesSent());

			activeSession.setWrappedSession(session);
			activeSession.setServiceCode(getServiceCode());

			// cluster fields
			activeSession.setSystemName(SystemInfo.getName());
			// Tags each record with this node's name and cluster address, so a cluster-wide
			// listing can tell where the session lives.
			activeSession.setSystemAddress(ClusterManager.getInstance().getMyAddress());
			activeSession.setLocalSystem(true);
			activeSessions.add(activeSession);
		}
		return activeSessions;
	}

	@Override
	public boolean killSession(String sessionId) {
		// killSession closes the session's channel through AgentSession.kill. It returns false
		// when the service is not started, the id is unknown, or the lookup or close throws.
		if (status != ServiceStatus.STARTED) {
			return false;
		}

		try {
			AgentSession session = AgentSessionManager.getInstance().get(sessionId);
			if (session == null) {
				return false;
			}
			session.kill();
			return true;
		} catch (Exception ex) {
			LOGGER.error("Failed to kill session", ex);
			return false;
		}
	}

	@Override
	protected synchronized List<ListenerInfo> startService() throws ServiceException, LicenseException {

		// Runs outside the try block, so the LicenseException reaches the caller as is rather than
		// being wrapped in a ServiceException.
		if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.AGENT_SERVER)) {
			status = ServiceStatus.STOPPED;
			throw new LicenseException(
					CommonMessages.getUnlicensedFeatureErrorString(FeatureType.AGENTS_SERVICE.getName()));
		}

		try {

			AgentServerConfiguration config = getServerConfiguration();
			// handle SSL ciphers
			AgentServerSSLConfiguration sslConfig = config.getSslConfiguration();
			// A configured cipher list is filtered down to the suites this JVM supports. With no
			// list, JVM defaults are used unless the com.evtenia.security.disableJvmCiphers
			// property is "true", in which case the list stays null and the engine keeps its own
			// defaults.
			if (sslConfig.getEnabledCipherSuites() != null) {
				List<String> supportedCiphers = CipherUtilities
						.scrubForSupportedCiphers(sslConfig.getEnabledCipherSuites());
				sslConfig.setEnabledCipherSuites(supportedCiphers.toArray(new String[supportedCiphers.size()]));
			} else {
				// if they haven't chosen to NOT include VM ciphers, use default supported
				// ciphers
				if (!Boolean.parseBoolean(System.getProperty("com.evtenia.security.disableJvmCiphers"))) {
					sslConfig.setEnabledCipherSuites(CipherUtilities.getDefaultCiphers());
				}
			}

			// The root CA and server certificates are made at the first start, rotated when due.
			AgentAPI.verifyAgentServerCertificates();
			server = new AgentServer(config);
			boolean success = server.start();

			// start reports failure by returning false. The ServiceException thrown here is caught
			// below, which shuts the server down and wraps the exception again.
			if (!success) {
				status = ServiceStatus.STOPPED;
				throw new ServiceException("An unknown error occurred. See log for more details. ");
			}

			status = ServiceStatus.STARTED;
			startTime = System.currentTimeMillis();

			// initialize local agent system workers, if defined
			SystemWorkerDispatcher.redistributeAgents();

			// determine if we need to customize the thread pool size
			int maxWorkerThreads = getMaxThreadsProperty();
			if (maxWorkerThreads != MAX_AGENT_SERVER_WORKER_THREADS_DEFAULT) {
				LOGGER.info("Overriding Agent-ServerWorker thread pool with max threads = " + maxWorkerThreads);
			}

			// addWorker depends on this field, so it works only after startService has got this
			// far.
			agentServerExecutorService = new AgentServerExecutorService(CORE_AGENT_SERVER_WORKER_THREADS,
					maxWorkerThreads, 60L, "Agent-ServerWorker", true);

			return server.getStartedListeners();
		} catch (Throwable ex) {
			if (server != null) {
				try {
					server.shutdown();
				} catch (Throwable shutdownEx) {
					LOGGER.warn("Error shutting down Agent Server after failed start", shutdownEx);
				}
				server = null;
			}
			status = ServiceStatus.STOPPED;
			throw new ServiceException(ex.getMessage(), ex);
		}
	}

	/**
	 * Parses the configured maximum. Examples: "500" gives 500; "abc" logs a warning and keeps
	 * 20000; "0" or "-5" logs a warning and reverts to 20000.
	 */
	public static int getMaxThreadsProperty() {

		int maxWorkerThreads = MAX_AGENT_SERVER_WORKER_THREADS_DEFAULT;
		String prop = SystemProperty.MAXIMUM_AGENT_SERVER_WORKER_THREADS
				.getValue(String.valueOf(MAX_AGENT_SERVER_WORKER_THREADS_DEFAULT));

		try {
			maxWorkerThreads = Integer.parseInt(prop);
		} catch (NumberFormatException ex) {
			LOGGER.warn(
					"Invalid value in system.properties for com.evtenia.agent.server.worker.maximum.threads = " + prop);
		}
		if (maxWorkerThreads < 1) {
			LOGGER.warn(
					"Value in system.properties for com.evtenia.agent.server.worker.maximum.threads must be at least 1 or greater. Reverting to default value.");
			maxWorkerThreads = MAX_AGENT_SERVER_WORKER_THREADS_DEFAULT;
		}

		return maxWorkerThreads;
	}

	@Override
	protected synchronized void stopService() throws ServiceException {
		if (server != null) {
			status = ServiceStatus.STOPPING;
			server.shutdown();
			server = null;
			agentServerExecutorService.getService().shutdown();
			agentServerExecutorService = null;
			status = ServiceStatus.STOPPED;
			startTime = 0;
		}

	}

	/**
	 * A rejected task is logged and then rethrown, so the caller sees the rejection.
	 */
	public void addWorker(Runnable worker) {
		try {
			agentServerExecutorService.getService().execute(worker);
		} catch (RejectedExecutionException ex) {
			LOGGER.error("No Agent-ServerWorker threads to process request.  worker: " + worker);
			throw ex;
		}
	}

	/**
	 * Reads the configuration file for service code 64 again on every call, so getSSLProtocols and
	 * each start pick up the current file contents.
	 */
	private AgentServerConfiguration getServerConfiguration() throws Exception {

		File agentServiceFile = SystemUtilities.getServiceFile(getServiceCode());
		AgentServerConfiguration agentServerConfig = new AgentServerConfiguration(agentServiceFile);

		return agentServerConfig;
	}
}
