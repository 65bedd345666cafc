/*
 * Delivers a key store that holds one named key from a vault in the calling agent's domain. The
 * session gives the agent, and its protocol version selects JKS or BCFKS. The vault name, key name
 * and key password from the request drive the lookup. The resulting store is serialized under the
 * context's password and returned with that password and the type name. Four vault and key
 * failures each map to their own status from -46 to -49, and any other exception maps to status 1.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.SSLPrivateKeyKeyStoreReply;
import com.evtenia.agent.common.messages.SSLPrivateKeyKeyStoreRequest;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.exception.kms.KMSInvalidPasswordException;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
import com.evtenia.commons.exception.kms.KMSKeyPasswordRequiredException;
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

public class SSLPrivateKeyKeyStoreRequestWorkerV1 extends AbstractServerRequestWorker {

	/**
	 * Carries vault name, key name and key password, and is echoed into every reply.
	 */
	private SSLPrivateKeyKeyStoreRequest request = null;
	
	public SSLPrivateKeyKeyStoreRequestWorkerV1(Channel channel,SSLPrivateKeyKeyStoreRequest request){
		super(channel);
		this.request = request;
	}
	
	@Override
	public void run() {
		SSLPrivateKeyKeyStoreReply reply = null;
		SSLKeyStoreContext context = null;
		ByteArrayOutputStream out = null;
		
		try{
			AgentSession agentSession = AgentSessionManager.getInstance().get(getRemoteAddress());
			
			AgentVO agent = AgentAPI.getAgent(agentSession.getAgentId(), false);
			
			// Always overwritten below; a session at PROTOCOL_8 gives compareTo 0 and therefore
			// BCFKS.
			KeyStoreType type = KeyStoreType.JKS;
			
			// agents below protocol 8 receive JKS, newer ones BCFKS
			if(agentSession.getProtocolVersion().compareTo(AgentProtocolVersion.PROTOCOL_8)<0) type = KeyStoreType.JKS;
			else type = KeyStoreType.BCFKS;
			
			// The request's password goes only to the lookup. The serialized store is protected by
			// the context's password, which is the one returned.
			context = ProjectContext.getInstance().getKmsBasedKeyStore(agent.getDomain().getId(),
					request.getVaultName(),
					request.getKeyName(),
					request.getPassword(),
					type);
			
			out = new ByteArrayOutputStream();
			
			// The password given to store must match the one placed in the reply, or the agent
			// could not load the bytes.
			context.getKeyStore().store(out, context.getPassword().toCharArray());
			
			reply = new SSLPrivateKeyKeyStoreReply(request,
					(byte) 0,
					"",
					String.valueOf(type),
					context.getPassword(),
					out.toByteArray());
		}
		catch(KMSVaultNotFoundException e){
			// The KMS catches come before the generic one, so each failure keeps its own code
			// instead of collapsing into 1.
			reply = new SSLPrivateKeyKeyStoreReply(request,
					(byte) -46,
					e.getMessage());
		}
		catch(KMSKeyNotFoundException e){
			// The vault exists but the named key does not.
			reply = new SSLPrivateKeyKeyStoreReply(request,
					(byte) -47,
					e.getMessage());
		}
		catch(KMSKeyPasswordRequiredException e){
			// The lookup requires a key password that the request did not provide as needed.
			reply = new SSLPrivateKeyKeyStoreReply(request, 
					(byte) -48,
					e.getMessage());
		}
		catch(KMSInvalidPasswordException e){
			// The password from the request was rejected during the lookup.
			reply = new SSLPrivateKeyKeyStoreReply(request, 
					(byte) -49,
					e.getMessage());
		}
		catch(Exception e){
			reply = new SSLPrivateKeyKeyStoreReply(request,
					(byte) 1,
					e.getMessage());
		}finally{
			IOUtils.closeQuietly(out);
		}
		
		// Every catch sets reply, so exactly one reply is sent per request.
		sendMessage(reply);
	}

}
