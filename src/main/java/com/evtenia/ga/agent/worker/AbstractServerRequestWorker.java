/*
 * Base for Runnable workers that each handle one agent request arriving on a Netty channel. The
 * constructor binds the worker to the channel and captures the agent session keyed by the peer's
 * socket address. Subclasses implement run, read their request and answer through sendMessage,
 * closing the channel when negotiation fails. Helpers expose the pipeline and addresses, and
 * identify the agent by the SHA512 fingerprint of its TLS client certificate.
 */
package com.evtenia.ga.agent.worker;

import com.evtenia.agent.common.AgentException;
import com.evtenia.agent.common.messages.AbstractMessage;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.security.crypto.x509.X509Utilities;

import io.netty.channel.Channel;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;

import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractServerRequestWorker implements Runnable
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(AbstractServerRequestWorker.class);

	protected Channel channel = null;
	protected AgentSession agentSession = null;
	
	public AbstractServerRequestWorker(Channel channel)
	{
		this.channel = channel;
		// The session is looked up once here by remote address, while getSession repeats the
		// lookup on every call.
		this.agentSession = AgentSessionManager.getInstance().get((InetSocketAddress)channel.remoteAddress());
	}
	
	/**
	 * Send the supplied message to the connecting agent.
	 * 
	 * @param message
	 *            The reply/request message being sent to the agent.
	 */
	protected void sendMessage(AbstractMessage message)
	{
		if (channel.isActive())
		{
			if(message instanceof AbstractReplyMessage)
			{
				AbstractReplyMessage replyMessge = (AbstractReplyMessage)message;
				// A separable reply is split, and each part is written and flushed in list order,
				// so the agent receives several messages instead of one.
				if(replyMessge.isSeparatable())
				{
					List<AbstractReplyMessage> list = (List<AbstractReplyMessage>) (List) replyMessge.separate();
					for (AbstractReplyMessage mesg : list)
					{
						channel.writeAndFlush(mesg);
					}
				}else{
					channel.writeAndFlush(message);
				}
			}else{
				channel.writeAndFlush(message);
			}
		}
		else
		{
			// On an inactive channel the message is dropped and only logged, and the caller gets
			// no error.
			LOGGER.error("Error sending message due to channel closed: " + message);
		}
	}
	
	/**
	 * Closes the connection between the agent and server.
	 *
	 */
	protected void closeChannel()
	{
		channel.close();
	}
	
	protected ChannelPipeline getPipeline()
	{
		return channel.pipeline();
	}
	
	protected InetSocketAddress getRemoteAddress()
	{
		return (InetSocketAddress)channel.remoteAddress();
	}
	
	protected InetSocketAddress getLocalAddress()
	{
		return (InetSocketAddress)channel.localAddress();
	}
	
	protected AgentSession getSession()
	{
		return AgentSessionManager.getInstance().get(getRemoteAddress());
	}
	
	protected AgentVO getAgentByFingerprint()
			throws SSLPeerUnverifiedException, NoSuchAlgorithmException, CertificateEncodingException, DAOException, AgentException
	{
		// Requires a handler named "ssl" in the pipeline. The first peer certificate is the
		// client's own, and its SHA512 fingerprint is the key used to find the agent record.
		String fingerprint = X509Utilities.getFingerprint(((SslHandler) getPipeline().get("ssl"))
				.engine().getSession().getPeerCertificates()[0], "SHA512");
		AgentVO agentVo = null;
		try
		{
			agentVo = AgentAPI.findAgent(fingerprint, false);
		}
		catch (NoDataFoundException exception)
		{
			LOGGER.error("No agent found using fingerprint: " + fingerprint);
			// The miss is logged here and rethrown unchanged, and the caller decides how to report
			// it.
			throw exception;
		}
		return agentVo;
	}
	
	/**
	 * Looks a session up by its id rather than by socket address.
	 */
	protected static AgentSession getSession(String sessionId)
	{
		return AgentSessionManager.getInstance().get(sessionId);
	}
}
