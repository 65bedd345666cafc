/*
 * Builds a fresh key store around one private key from a vault and sends it to the calling agent.
 * The session's protocol version chooses JKS or BCFKS. The private key and certificate chain are
 * fetched by domain id, vault name, key name and key password. They are placed in an empty store,
 * and that store is serialized under the store password the request supplies. Because the agent
 * chose that password, the reply carries only the type name and the bytes. Vault, key and password
 * failures map to -46 through -49, and other exceptions map to 1.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.SSLPrivateKeyReply;
import com.evtenia.agent.common.messages.SSLPrivateKeyRequest;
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
import com.evtenia.ga.core.key.KeyStoreFactory;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.projects.context.SSLPrivateKeyContext;

import io.netty.channel.Channel;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

public class SSLPrivateKeyRequestWorkerV1 extends AbstractServerRequestWorker {

	/**
	 * Holds vault name, key name, key password and store password; each is read below.
	 */
	private SSLPrivateKeyRequest request = null;
	
	public SSLPrivateKeyRequestWorkerV1(Channel channel,SSLPrivateKeyRequest request){
		super(channel);
		this.request = request;
	}
	
	@Override
	public void run() {
		SSLPrivateKeyReply reply = null;
		ByteArrayOutputStream out = null;
		
		try{
			AgentSession agentSession = AgentSessionManager.getInstance().get(getRemoteAddress());
			
			AgentVO agent = AgentAPI.getAgent(agentSession.getAgentId(), false);
			
			// Replaced by the check below; PROTOCOL_8 or later gives BCFKS, while anything earlier
			// gives JKS.
			KeyStoreType type = KeyStoreType.JKS;
			
			// agents below protocol 8 receive JKS, newer ones BCFKS
			if(agentSession.getProtocolVersion().compareTo(AgentProtocolVersion.PROTOCOL_8)<0) type = KeyStoreType.JKS;
			else type = KeyStoreType.BCFKS;
			
			// The request's key password unlocks the key in the vault and is distinct from the
			// store password used below.
			SSLPrivateKeyContext context = ProjectContext.getInstance().getSSLPrivateKey(agent.getDomain().getId(),
					request.getVaultName(),
					request.getKeyName(),
					request.getPassword());
			
			KeyStore ks = KeyStoreFactory.getInstance().getKeyStore(type);
			
			// Loading from a null stream initializes an empty store. A KeyStore must be loaded
			// before entries can be set or it is stored.
			ks.load(null, request.getStorePassword().toCharArray());
			
			// The entry uses the context's name as its alias. The store password is reused as the
			// key entry password, so the agent opens both with one value.
			ks.setKeyEntry(context.getName(), 
					context.getPrivateKey(), 
					request.getStorePassword().toCharArray(), 
					context.getCertificateChain());
			
			out = new ByteArrayOutputStream();
			
			// The same store password protects the file, so the agent already knows it and the
			// reply does not repeat it.
			ks.store(out,request.getStorePassword().toCharArray());
			
			reply = new SSLPrivateKeyReply(request,
					(byte) 0,
					"",
					String.valueOf(type),
					out.toByteArray());
		}catch(KMSVaultNotFoundException e){
			// The specific KMS catches precede the generic one so each keeps its distinct status
			// code.
			reply = new SSLPrivateKeyReply(request,
					(byte) -46,
					e.getMessage());
		}
		catch(KMSKeyNotFoundException e){
			reply = new SSLPrivateKeyReply(request,
					(byte) -47,
					e.getMessage());
		}
		catch(KMSKeyPasswordRequiredException e){
			reply = new SSLPrivateKeyReply(request, 
					(byte) -48,
					e.getMessage());
		}
		catch(KMSInvalidPasswordException e){
			// The key password from the request was rejected during the lookup.
			reply = new SSLPrivateKeyReply(request, 
					(byte) -49,
					e.getMessage());
		}
		catch(Exception e){
			reply = new SSLPrivateKeyReply(request,
					(byte) 1,
					e.getMessage());
		}finally{
			IOUtils.closeQuietly(out);
		}
		
		// Each branch sets reply, so one reply follows any Exception.
		sendMessage(reply);
	}

}
