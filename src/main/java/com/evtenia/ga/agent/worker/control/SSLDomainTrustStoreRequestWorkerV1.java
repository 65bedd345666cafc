/*
 * Answers an agent's request for the trust store of the domain its agent belongs to. The worker
 * finds the caller's session by remote address, loads the agent record, picks a key store format
 * from the session's protocol version, writes the domain trust store to bytes under the context's
 * own password, and sends type, password and bytes in one reply. Any exception instead produces a
 * reply with status 1 and the exception's message.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.SSLDomainTrustStoreReply;
import com.evtenia.agent.common.messages.SSLDomainTrustStoreRequest;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.server.AgentSessionManager;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.projects.context.SSLKeyStoreContext;

import io.netty.channel.Channel;

import java.io.ByteArrayOutputStream;

public class SSLDomainTrustStoreRequestWorkerV1 extends AbstractServerRequestWorker {

	/**
	 * Echoed into the reply on both the success and the failure path.
	 */
	private SSLDomainTrustStoreRequest request = null;
	
	public SSLDomainTrustStoreRequestWorkerV1(Channel channel,SSLDomainTrustStoreRequest request){
		super(channel);
		this.request = request;
	}
	
	@Override
	public void run() {
		SSLDomainTrustStoreReply reply = null;
		SSLKeyStoreContext context = null;
		ByteArrayOutputStream out = null;
		
		try{
			AgentSession agentSession = AgentSessionManager.getInstance().get(getRemoteAddress());
			
			AgentVO agent = AgentAPI.getAgent(agentSession.getAgentId(), false);
			
			// The version check below always overwrites this value. A session exactly at
			// PROTOCOL_8 compares as 0, so it gets BCFKS.
			KeyStoreType type = KeyStoreType.JKS;
			
			// agents below protocol 8 receive JKS, newer ones BCFKS
			if(agentSession.getProtocolVersion().compareTo(AgentProtocolVersion.PROTOCOL_8)<0) type = KeyStoreType.JKS;
			else type = KeyStoreType.BCFKS;
			
			context = ProjectContext.getInstance().getDomainTrustStore(agent.getDomain().getId(),type);
			
			out = new ByteArrayOutputStream();
			
			// The bytes are protected with the same password that goes into the reply, which is
			// what the agent needs to open them.
			context.getKeyStore().store(out, context.getPassword().toCharArray());
			
			reply = new SSLDomainTrustStoreReply(request,
					(byte) 0,
					"",
					String.valueOf(type),
					context.getPassword(),
					out.toByteArray());
		}catch(Exception e){
			reply = new SSLDomainTrustStoreReply(request,
					(byte) 1,
					e.getMessage());
		}finally{
			// Runs on both paths, including when a failure happens before the stream is created.
			IOUtils.closeQuietly(out);
		}
		
		// Every catch assigns reply, so any Exception still ends in exactly one reply.
		sendMessage(reply);
	}

}
