/*
 * Gives callers one method per id type and routes each request either to the cluster coordinator
 * or, on the master or an unclustered node, to the local worker chosen by SystemWorkerFactory.
 * Every public method goes through getResponse, which retries failed attempts up to a limit read
 * once from a system property, then casts the value to the type its worker produces. A failure on
 * the last attempt reaches the caller as the thrown exception.
 */
package com.evtenia.dpa.system.workers.sequence;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jgroups.ClusterManagerMessages;
import com.evtenia.dpa.jgroups.ClusterMessageDispatcher;
import com.evtenia.dpa.system.messages.GetNextAgentLogIDMessage;
import com.evtenia.dpa.system.messages.GetNextAgentNotificationIDMessage;
import com.evtenia.dpa.system.messages.GetNextExecutionIDMessage;
import com.evtenia.dpa.system.messages.GetNextGoFastFileIDMessage;
import com.evtenia.dpa.system.messages.GetNextIntSequenceMessage;
import com.evtenia.dpa.system.messages.GetNextJobFileLogIDMessage;
import com.evtenia.dpa.system.messages.GetNextJobIDMessage;
import com.evtenia.dpa.system.messages.GetNextProcessedEDIDocIDMessage;
import com.evtenia.dpa.system.messages.GetNextSLALogIDMessage;
import com.evtenia.dpa.system.messages.GetSequenceIDMessage;
import com.evtenia.dpa.system.workers.SystemWorkerFactory;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.ga.core.system.SystemProperty;

import org.jgroups.Address;
import org.jgroups.AnycastAddress;
import org.jgroups.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SequenceRetriever 
{
	private static Logger LOGGER=LoggerFactory.getLogger(SequenceRetriever.class);
	private static final int DEFAULT_MAX_RETRIES=3;
	/**
	 * Counts attempts in total, not retries after the first; with the default 3, a request is
	 * tried three times.
	 */
	private int maximumRetries = DEFAULT_MAX_RETRIES;
	
	private SequenceRetriever(){
		String maxRetryPropValue=SystemProperty.SEQUENCE_RETRY_MAXIMUM.getValue(Integer.toString(maximumRetries));
		try{
			int maxRetries = Integer.parseInt(maxRetryPropValue);
			// Zero and negative values are ignored with no log line, and a value equal to the
			// default changes nothing, so only a different positive count is applied and
			// announced.
			if (maxRetries>0 && maxRetries!=DEFAULT_MAX_RETRIES){
				maximumRetries=maxRetries;
				String infoMessage=MessageFormat.format(ClusterManagerMessages.getSystemString("info.worker.sequenceRetries"), DEFAULT_MAX_RETRIES, maximumRetries);
				LOGGER.info(infoMessage);
			}
		}catch(NumberFormatException e){
			// Text that is not a number is logged, and the default count stays in force.
			String errorMessage=MessageFormat.format(ClusterManagerMessages.getSystemString("error.worker.sequenceRetryOverride"), maxRetryPropValue, maximumRetries);
			LOGGER.error(errorMessage, e);
		}
	}

	private static class SequenceRetrieverHolder{
		public static final SequenceRetriever INSTANCE = new SequenceRetriever();
	}
	
	public static SequenceRetriever getInstance(){
		return SequenceRetrieverHolder.INSTANCE;
	}
	
	public Integer getNextIntForSequence(String theSequenceName) throws Exception {	
		return (Integer)getResponse(new GetNextIntSequenceMessage(theSequenceName)).getValue();
	}
	
	public Long getNextJobId() throws Exception {
		return (Long)getResponse(new GetNextJobIDMessage()).getValue();		
	}
	
	public Long getNextExecutionId() throws Exception {	
		return (Long)getResponse(new GetNextExecutionIDMessage()).getValue();
	}
	
	public Long getNextAgentLogId() throws Exception {
		
		return (Long) getResponse(new GetNextAgentLogIDMessage()).getValue();
	}
	
	public Long getNextAgentNotificationId() throws Exception {
		return (Long) getResponse(new GetNextAgentNotificationIDMessage()).getValue();
	}

	public Long getNextJobFileId() throws Exception {
		
		return (Long) getResponse(new GetNextJobFileLogIDMessage()).getValue();		
	}
	
	public Long getNextGoFastFileId() throws Exception {
		
		return (Long) getResponse(new GetNextGoFastFileIDMessage()).getValue();		
	}
	
	public Long getNextLongProcessedEDIDocID() throws Exception {
		
		return (Long) getResponse(new GetNextProcessedEDIDocIDMessage()).getValue();
	}							
	
	public Long getNextSLALogId() throws Exception {
		
		return (Long) getResponse(new GetNextSLALogIDMessage()).getValue();
	}
	
	/**
	 * Loops until one attempt yields a response without an exception. With maximumRetries at 3,
	 * failures on attempts 1 and 2 each cost a five second sleep and a warning, and a failure on
	 * attempt 3 is rethrown at once without sleeping, so the caller waits at least ten seconds
	 * before seeing it.
	 */
	private WorkerResponse getResponse(GetSequenceIDMessage theRequest) throws Exception {

		WorkerResponse response=null;
		boolean complete	=false;
		int tentatives		=0;

		do{
			try{		
				tentatives++;
				// Non-master cluster members ask the coordinator of the current view; the master
				// and unclustered nodes run the worker in this process.
				if(ClusterManager.getInstance().isConnected() && !ClusterManager.getInstance().isMaster()){
					Message message=new Message(null,theRequest);
					Address addr = ClusterManager.getInstance().getChannel().getView().getCoord();					
					AnycastAddress reqAddr=new AnycastAddress();					
					reqAddr.add(addr);										
					response = ClusterMessageDispatcher.sendSyncMessage(reqAddr, message);
					// A missing response or a null value is treated as a timeout and retried like
					// any other failure.
					if (response== null || response.getValue()==null){
						String errMsg=MessageFormat.format(ClusterManagerMessages.getSystemString("error.worker.sequenceTimeout"),theRequest.getSequenceName());
						throw new Exception(errMsg);
					}
				}
				else{
					//this is master or not clustered
					response = SystemWorkerFactory.getWorker(theRequest).execute(theRequest);						
				}
				// Worker failures travel inside the response, so they are rethrown here to take
				// the same retry path as send failures.
				if(response!=null && response.getException()!=null)
					throw response.getException();			
				complete = true;
			}
			catch(Exception e){
				if (tentatives==maximumRetries)
					throw e;
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e2) {
					LOGGER.error(e2.getMessage(), e2);
					throw e;
				}
				String warnMessage=MessageFormat.format(ClusterManagerMessages.getSystemString("warn.worker.sequenceRetry"),theRequest.getSequenceName(), tentatives, maximumRetries);
				LOGGER.warn(warnMessage);
			}
		}
		while(!complete);
		
		return response;				
	}	
}
