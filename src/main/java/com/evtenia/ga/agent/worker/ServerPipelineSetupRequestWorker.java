/*
 * Handles a pipeline setup request. Depending on the requested pipeline type, it authenticates the
 * agent or proxy from the TLS peer certificate, then swaps the "receiver" handler for one built
 * for that type and version. A status 0 reply confirms setup. Any failure is answered with status
 * -11 and the error text, and here the channel is left open.
 */
package com.evtenia.ga.agent.worker;

import com.evtenia.agent.common.AgentException;
import com.evtenia.agent.common.messages.BasicReply;
import com.evtenia.agent.common.messages.PipelineSetupRequest;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.server.handler.ServerHandlerFactory;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.security.crypto.x509.X509Utilities;

import io.netty.channel.Channel;
import io.netty.channel.group.ChannelGroup;
import io.netty.handler.ssl.SslHandler;

import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.security.cert.CertificateEncodingException;

public class ServerPipelineSetupRequestWorker extends AbstractServerRequestWorker
{
	private ChannelGroup channelGroup = null;
	private PipelineSetupRequest request = null;

	public ServerPipelineSetupRequestWorker(Channel channel, PipelineSetupRequest request, ChannelGroup channelGroup)
	{
		super(channel);
		this.request = request;
		this.channelGroup = channelGroup;
	}

	@Override
	public void run()
	{
		try
		{
			// Type 2 checks the agent and marks the session authenticated. Types 3 and 5 only
			// require a matching agent record. Type 4 requires the peer to present the server's
			// own certificate. Any other type skips authentication.
			if (this.request.getPipelineType().byteValue() == 2)
			{
				authenticateAgent(true);
			}
			else if (this.request.getPipelineType().byteValue() == 3)
			{
				authenticateAgent(false);
			}
			else if (this.request.getPipelineType().byteValue() == 5)
			{
				authenticateAgent(false);
			}
			else if (this.request.getPipelineType().byteValue() == 4)
			{
				authenticateProxy();
			}
			// Replacement happens only after authentication succeeds, because a thrown exception
			// goes straight to the error reply with the old receiver still in place.
			getPipeline().replace("receiver", "receiver", ServerHandlerFactory.getHandler(this.request.getPipelineType(), this.request.getPipelineVersion(), this.channelGroup));
			if (this.request.getPipelineType().byteValue() == 5)
			{
				// Type 5 pipelines also remove the handler named "idleTimer". Netty's remove
				// throws if no such handler exists, and that turns into the error reply.
				getPipeline().remove("idleTimer");
			}
			sendMessage(new BasicReply(this.request, (byte) 0, "Pipeline Setup"));
		}
		catch (Exception exception)
		{
			LOGGER.error("Error processing pipeline setup request", exception);
			sendMessage(new BasicReply(this.request, (byte) -11, exception.getMessage()));
		}
	}

	private void authenticateAgent(boolean verify) throws AgentException, SSLPeerUnverifiedException, NoSuchAlgorithmException, CertificateException, DAOException
	{
		try
		{
			AgentSession session = getSession();
			// An already authenticated session skips the lookup entirely. Otherwise a missing
			// agent record becomes an AgentException with code -22 in the catch below.
			if (!session.isAuthenticated())
			{
				AgentVO vo = getAgentByFingerprint();
				// Without verify, the lookup only proves that the certificate belongs to a known
				// agent, and the session stays unauthenticated.
				if (verify)
				{
					verifyAuthentication(vo);
					session.setAgentId(vo.getId());
					session.setAgentName(vo.getName());
					session.setAuthenticated(true);
				}
			}
		}
		catch (NoDataFoundException ex)
		{
			throw new AgentException((byte) -22, "Authentication failed", ex);
		}
	}

	private void authenticateProxy() throws SSLPeerUnverifiedException, NoSuchAlgorithmException, CertificateEncodingException, CertificateException, InvalidKeySpecException, DAOException, AgentException
	{
		Certificate[] certs = ((SslHandler) getPipeline().get("ssl")).engine().getSession().getPeerCertificates();
		if (certs != null)
		{
			String clientFingerprint = X509Utilities.getFingerprint(certs[0], "SHA512");
			String serverFingerprint = X509Utilities.getFingerprint(AgentAPI.getAgentServerCertificates().getServerCertificate(), "SHA512");

			// Proxy access is granted only when the client certificate's SHA512 fingerprint equals
			// the server certificate's, compared ignoring case. A mismatch, or no peer
			// certificates, gives code -21.
			if (!serverFingerprint.equalsIgnoreCase(clientFingerprint))
			{
				throw new AgentException((byte) -21, "Not authorized for proxy connections");
			}
		}
		else
		{
			throw new AgentException((byte) -21, "Not authorized for proxy connections");
		}
	}

	/**
	 * Waits for any other session already registered under this agent's id to go away, checking
	 * every 10 seconds. With retries starting at 1 and maxAttempts 6, it sleeps six times (about
	 * 60 seconds) and throws code -21 on the seventh check if a session is still present. An
	 * interrupted sleep fails with code -11.
	 */
	private void verifyAuthentication(AgentVO agentVo) throws AgentException
	{
		int retries = 1;
		int interval = 10;
		int maxAttempts = 6;
		while (true)
		{
			AgentSession session = AgentSessionManager.getInstance().get(agentVo.getId());
			if (session == null)
			{
				return;
			}
			if (retries > maxAttempts)
			{
				throw new AgentException((byte) -21, "Agent already authenticated");
			}
			LOGGER.debug("Agent " + agentVo.getName() + " is already authenticated with session " + session.getId() + ". Waiting " + interval + " seconds for session to terminate." + " Attempt " + retries + " of " + maxAttempts);
			try
			{
				Thread.sleep(interval * 1000L);
				retries++;
			}
			catch (InterruptedException ex)
			{
				throw new AgentException((byte) -11, "Authentication failed", ex);
			}
		}
	}
}
