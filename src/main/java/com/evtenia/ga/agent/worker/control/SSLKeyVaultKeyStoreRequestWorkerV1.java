/*
 * Sends the calling agent a key store taken from a named vault in its agent's domain. The session
 * is resolved from the remote address, and the format follows the session's protocol version. The
 * store is loaded by domain id and vault name, then serialized under the context's password. That
 * password, the type name and the bytes go back together. A missing vault is reported with status
 * -46; every other exception is reported with status 1, and both carry the exception message.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.SSLKeyVaultKeyStoreReply;
import com.evtenia.agent.common.messages.SSLKeyVaultKeyStoreRequest;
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

public class SSLKeyVaultKeyStoreRequestWorkerV1 extends AbstractServerRequestWorker {

	/**
	 * Supplies the vault name and is echoed into whichever reply is built.
	 */
	private SSLKeyVaultKeyStoreRequest request = null;
	
	public SSLKeyVaultKeyStoreRequestWorkerV1(Channel channel,SSLKeyVaultKeyStoreRequest request){
		super(channel);
		this.request = request;
	}
	
	@Override
	public void run() {
		SSLKeyVaultKeyStoreReply reply = null;
		SSLKeyStoreContext context = null;
		ByteArrayOutputStream out = null;
		
		try{
			AgentSession agentSession = AgentSessionManager.getInstance().get(getRemoteAddress());
			
			AgentVO agent = AgentAPI.getAgent(agentSession.getAgentId(), false);
			
			// Always replaced by the version check; PROTOCOL_8 itself and later get BCFKS, and
			// only earlier versions get JKS.
			KeyStoreType type = KeyStoreType.JKS;
			
			// agents below protocol 8 receive JKS, newer ones BCFKS
			if(agentSession.getProtocolVersion().compareTo(AgentProtocolVersion.PROTOCOL_8)<0) type = KeyStoreType.JKS;
			else type = KeyStoreType.BCFKS;
			
			// The lookup uses the agent's domain id together with the requested vault name, so the
			// domain comes from the session, not from the request.
			context = ProjectContext.getInstance().getKmsBasedKeyStore(agent.getDomain().getId(),
					request.getVaultName(),
					type);
			
			out = new ByteArrayOutputStream();
			
			// The context's own password protects the serialized bytes and is also returned so the
			// agent can load them.
			context.getKeyStore().store(out, context.getPassword().toCharArray());
			
			reply = new SSLKeyVaultKeyStoreReply(request,
					(byte) 0,
					"",
					String.valueOf(type),
					context.getPassword(),
					out.toByteArray());
		}
		catch(KMSVaultNotFoundException e){
			// This catch sits before the generic one, so a missing vault yields -46 rather than 1.
			reply = new SSLKeyVaultKeyStoreReply(request,
					(byte) -46,
					e.getMessage());
		}
		catch(Exception e){
			reply = new SSLKeyVaultKeyStoreReply(request,
					(byte) 1,
					e.getMessage());
		}finally{
			IOUtils.closeQuietly(out);
		}
		
		// Every branch has set reply by now, so one reply answers each request.
		sendMessage(reply);
	}

}
