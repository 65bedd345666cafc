/*
 * Returns a trust store built from a named vault in the calling agent's domain. The flow is
 * session by remote address, then agent record, then format by protocol version, then a trust
 * store context from domain id and vault name. The store is serialized to bytes under the
 * context's password. The reply carries the type name, that password and the bytes. A missing
 * vault maps to status -46, and any other exception maps to status 1 with its message.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.SSLKeyVaultTrustStoreReply;
import com.evtenia.agent.common.messages.SSLKeyVaultTrustStoreRequest;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.exception.kms.KMSVaultNotFoundException;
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

public class SSLKeyVaultTrustStoreRequestWorkerV1 extends AbstractServerRequestWorker {

	/**
	 * Provides the vault name and is echoed into the reply.
	 */
	private SSLKeyVaultTrustStoreRequest request = null;
	
	public SSLKeyVaultTrustStoreRequestWorkerV1(Channel channel,SSLKeyVaultTrustStoreRequest request){
		super(channel);
		this.request = request;
	}
	
	@Override
	public void run() {
		SSLKeyVaultTrustStoreReply reply = null;
		SSLKeyStoreContext context = null;
		ByteArrayOutputStream out = null;
		
		try{
			AgentSession agentSession = AgentSessionManager.getInstance().get(getRemoteAddress());
			
			AgentVO agent = AgentAPI.getAgent(agentSession.getAgentId(), false);
			
			// The version check below always replaces this; at PROTOCOL_8 compareTo gives 0, so
			// BCFKS is chosen.
			KeyStoreType type = KeyStoreType.JKS;
			
			// agents below protocol 8 receive JKS, newer ones BCFKS
			if(agentSession.getProtocolVersion().compareTo(AgentProtocolVersion.PROTOCOL_8)<0) type = KeyStoreType.JKS;
			else type = KeyStoreType.BCFKS;
			
			// The domain comes from the agent found through the session; the request only names
			// the vault.
			context = ProjectContext.getInstance().getKmsBasedTrustStore(agent.getDomain().getId(),
					request.getVaultName(),
					type);
			
			out = new ByteArrayOutputStream();
			
			// The password used here is the one returned in the reply, so the agent can open the
			// bytes.
			context.getKeyStore().store(out, context.getPassword().toCharArray());
			
			reply = new SSLKeyVaultTrustStoreReply(request,
					(byte) 0,
					"",
					String.valueOf(type),
					context.getPassword(),
					out.toByteArray());
		}
		catch(KMSVaultNotFoundException e){
			// This specific catch precedes the generic one, so vault absence is reported as -46
			// instead of 1.
			reply = new SSLKeyVaultTrustStoreReply(request,
					(byte) -46,
					e.getMessage());
		}
		catch(Exception e){
			reply = new SSLKeyVaultTrustStoreReply(request,
					(byte) 1,
					e.getMessage());
		}finally{
			// Runs whether the store was written or an exception came before the stream existed.
			IOUtils.closeQuietly(out);
		}
		
		// Each branch assigns reply, so a reply is always sent for any Exception.
		sendMessage(reply);
	}

}
