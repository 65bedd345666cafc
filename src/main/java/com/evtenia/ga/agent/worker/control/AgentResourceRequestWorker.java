/*
 * Answers an agent's resource request. It looks up the XML of the named resource for the connected
 * agent and sends it back on the request channel in one reply.
 */
package com.evtenia.ga.agent.worker.control;

import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.ResourceReply;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.agent.worker.AbstractServerRequestWorker;
import com.evtenia.ga.core.resource.ResourceAPI;

import io.netty.channel.Channel;

public class AgentResourceRequestWorker extends AbstractServerRequestWorker {

	private AbstractRequestMessage request = null;
	private String resourceType = null;
	private String resourceName = null;
	
	/**
	 * Both resource request message kinds reach this constructor, so the type and name are passed
	 * in separately instead of being read from the message.
	 */
	public AgentResourceRequestWorker(Channel requestChannel, AbstractRequestMessage request, String resourceType, String resourceName) {
		super(requestChannel);
		this.request = request;
		this.resourceType = resourceType;
		this.resourceName = resourceName;
	}

	@Override
	public void run() {
		ResourceReply reply = null;
		// On success the reply has status 0 and the XML. Any exception becomes status 1 with the
		// exception text and no XML, so exactly one reply is sent either way.
		try  {
			String xml = ResourceAPI.getResourceXML(new SystemSession(), this.resourceName, this.resourceType, 
					this.agentSession.getAgentId());
			reply = new ResourceReply(this.request, (byte) 0, "", true, xml);
		} catch (Exception e) {
			reply = new ResourceReply(this.request, (byte) 1, e.getMessage(), true, null);
		}
		this.sendMessage(reply);
	}

}
