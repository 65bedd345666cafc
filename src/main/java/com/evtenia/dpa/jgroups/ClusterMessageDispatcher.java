/*
 * Sends cluster messages through the cluster manager's dispatcher, serializing only the message
 * payload. The synchronous path waits for replies from every target and hands the reply list to
 * the worker chosen for the payload. The asynchronous path sends without waiting. Both catch and
 * log failures instead of throwing.
 */
package com.evtenia.dpa.jgroups;

import com.evtenia.dpa.system.messages.SystemMessage;
import com.evtenia.dpa.system.workers.AbstractSystemWorker;
import com.evtenia.dpa.system.workers.SystemWorkerFactory;
import com.evtenia.dpa.system.workers.WorkerResponse;

import java.util.ArrayList;
import java.util.List;

import org.jgroups.Address;
import org.jgroups.AnycastAddress;
import org.jgroups.Message;
import org.jgroups.blocks.RequestOptions;
import org.jgroups.blocks.ResponseMode;
import org.jgroups.util.RspList;
import org.jgroups.util.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterMessageDispatcher {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ClusterMessageDispatcher.class);
	
	/**
	 * Waits up to SYNC_MESSAGE_TIMEOUT (30000 ms) for all replies. A null target passes null
	 * destinations, which the JGroups dispatcher casts to every member. Any failure, including a
	 * payload that is not a SystemMessage, comes back as a WorkerResponse holding the exception.
	 */
	public static WorkerResponse sendSyncMessage(AnycastAddress to, Message message) {
		RequestOptions options = new RequestOptions();
		options.setMode(ResponseMode.GET_ALL);
		options.setAnycasting(true);
		options.setTimeout(ClusterConstants.SYNC_MESSAGE_TIMEOUT);
		
		try {
			 
			RspList responseList = ClusterManager.getInstance().getDispatcher().castMessage(to != null ? to.getAddresses() : null, Util.objectToBuffer(message.getObject()), options);			
			// The worker for this payload type turns the raw reply list into a single result.
			AbstractSystemWorker spw=SystemWorkerFactory.getWorker((SystemMessage)message.getObject());
			return spw.processResponse(responseList);
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			WorkerResponse wr=new WorkerResponse();
			wr.setException(e);
			return wr;
		}
	}
	
	
	/**
	 * With GET_NONE the call returns without waiting for replies, and errors are only logged, so
	 * the caller gets no failure signal.
	 */
	public static void sendAsyncMessage(Address to, Message message) {

		try {
			RequestOptions options = new RequestOptions();
			options.setMode(ResponseMode.GET_NONE);
			List<Address> al = null;
			// A single target is wrapped in a one-element list, while null leaves the list null so
			// the message goes to all members.
			if (to != null) {
				al = new ArrayList<Address>();
				al.add(to);				
			}
			ClusterManager.getInstance().getDispatcher().castMessage(al, Util.objectToBuffer(message.getObject()), options);
		}
		catch (Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
		}
	}
	
}
