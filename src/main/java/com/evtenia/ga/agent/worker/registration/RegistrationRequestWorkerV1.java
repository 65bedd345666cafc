/*
 * Registers an agent from a registration request, marks the connection's session as authenticated
 * and answers with the issued key material. AgentAPI.registerAgent receives the code, the agent
 * name and the remote address under a system session. It returns keys that carry the agent record
 * used to fill the session. One reply is always sent, whether registration succeeds or fails.
 */
package com.evtenia.ga.agent.worker.registration;

import com.evtenia.agent.common.messages.RegistrationReply;
import com.evtenia.agent.common.messages.RegistrationRequest;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.agent.server.AgentSession;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.RegistrationKeys;
import com.evtenia.ga.data.agent.AgentVO;

import io.netty.channel.Channel;

public class RegistrationRequestWorkerV1 extends AbstractServerRequestWorker {

	private RegistrationRequest request=null;
	
	public RegistrationRequestWorkerV1(Channel channel, RegistrationRequest request) {
		
		super(channel);
		this.request=request;
	}

	@Override
	public void run() {
		
		RegistrationReply reply=null;
		
		try {
			
			// If registration throws, the session below is never touched, and the catch sends
			// status -11 with the exception message.
			RegistrationKeys keys=AgentAPI.registerAgent(request.getRegistrationCode(),
					request.getAgentName(), getRemoteAddress(), new SystemSession());
			
			AgentVO agent=keys.getAgent();
			
			//Now update the session object
			AgentSession session=getSession();
			
			session.setAgentId(agent.getId());
			session.setAgentName(agent.getName());
			session.setAuthenticated(true);
			
			// Status 0 marks success, and the private key and certificate go back in encoded byte
			// form.
			reply=new RegistrationReply(request,
					(byte) 0, "Success",
					keys.getPrivateKey().getEncoded(),keys.getCertificate().getEncoded());
			
		}catch(Exception e) {
			
			LOGGER.error(e.getMessage(),e);
			reply=new RegistrationReply(request, (byte) -11,e.getMessage());
		}
		
		sendMessage(reply);
	}

}
