/*
 * Packages one certificate from a named vault into a new key store for the calling agent. The
 * protocol version picks JKS or BCFKS. The certificate is fetched by domain id, vault name and key
 * name, stored as a certificate entry in an empty store, and serialized under the store password
 * from the request. The reply holds the type name and the bytes, but no password. A missing vault
 * maps to -46, a missing key to -47, and anything else to 1.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.SSLPublicKeyReply;
import com.evtenia.agent.common.messages.SSLPublicKeyRequest;
import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.commons.exception.kms.KMSKeyNotFoundException;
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
import com.evtenia.projects.context.SSLPublicKeyContext;

import io.netty.channel.Channel;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

public class SSLPublicKeyRequestWorkerV1 extends AbstractServerRequestWorker {

	/**
	 * Supplies vault name, key name and the store password, and is echoed into the reply.
	 */
	private SSLPublicKeyRequest request = null;
	
	public SSLPublicKeyRequestWorkerV1(Channel channel,SSLPublicKeyRequest request){
		super(channel);
		this.request = request;
	}
	
	@Override
	public void run() {
		SSLPublicKeyReply reply = null;
		ByteArrayOutputStream out = null;
		
		try{
			AgentSession agentSession = AgentSessionManager.getInstance().get(getRemoteAddress());
			
			AgentVO agent = AgentAPI.getAgent(agentSession.getAgentId(), false);
			
			// Always overwritten below; compareTo returns 0 at PROTOCOL_8, which therefore selects
			// BCFKS.
			KeyStoreType type = KeyStoreType.JKS;
			
			// agents below protocol 8 receive JKS, newer ones BCFKS
			if(agentSession.getProtocolVersion().compareTo(AgentProtocolVersion.PROTOCOL_8)<0) type = KeyStoreType.JKS;
			else type = KeyStoreType.BCFKS;
			
			// No key password is passed, since only the certificate is read.
			SSLPublicKeyContext context = ProjectContext.getInstance().getSSLPublicKey(agent.getDomain().getId(),
					request.getVaultName(),
					request.getKeyName());
			
			KeyStore ks = KeyStoreFactory.getInstance().getKeyStore(type);
			
			// A null stream yields an empty, initialized store. Without this step,
			// setCertificateEntry and store would fail.
			ks.load(null, request.getStorePassword().toCharArray());
			
			// A certificate entry has no password, unlike the private key entries built by the
			// other workers.
			ks.setCertificateEntry(context.getName(), 
					context.getCertificate());
			
			out = new ByteArrayOutputStream();
			
			// The password that protects the bytes is the one the agent sent, so the reply leaves
			// it out.
			ks.store(out,request.getStorePassword().toCharArray());
			
			reply = new SSLPublicKeyReply(request,
					(byte) 0,
					"",
					String.valueOf(type),
					out.toByteArray());
		}catch(KMSVaultNotFoundException e){
			reply = new SSLPublicKeyReply(request,
					(byte) -46,
					e.getMessage());
		}catch(KMSKeyNotFoundException e){
			// The vault exists but the named key does not; this catch must come before the generic
			// catch to keep code -47.
			reply = new SSLPublicKeyReply(request,
					(byte) -47,
					e.getMessage());
		}
		catch(Exception e){
			reply = new SSLPublicKeyReply(request,
					(byte) 1,
					e.getMessage());
		}finally{
			IOUtils.closeQuietly(out);
		}
		
		// Every branch assigns reply, so one reply is sent per request.
		sendMessage(reply);
	}

}
