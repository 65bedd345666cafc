package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.RemoteAgentException;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.agent.common.messages.AbstractRequestMessage;
import com.evtenia.agent.common.messages.DataTransferCompleteRequest;
import com.evtenia.agent.common.messages.DataTransferRequest;
import com.evtenia.agent.common.messages.util.SynchronousMessenger;

import io.netty.channel.Channel;

/**
 * Sends the data read through a DownloadTransferManager as transfer messages directly from the
 * thread doing the reading.
 */
public class ServerDownloaderV3 implements Runnable {

    // Non-final fields
	private Channel channel = null;
	private DownloadTransferManager downloadTransferManager = null;
	
    public ServerDownloaderV3(Channel channel, DownloadTransferManager downloadTransferManager)
    {
    	this.channel = channel;
    	this.downloadTransferManager = downloadTransferManager;
    }
    
    /**
     * Sends all data as DataTransferRequest messages, waits for their confirmation and then completes
     * the transfer. Any failure is reported to the DownloadTransferManager.
     */
    public void run()
    {
    	try
    	{
    	    int bytesRead = -1;
    	    
    		downloadTransferManager.resetState();
    	    // 32758 bytes per read; each DataTransferRequest carries at most that much.
    	    byte[] buffer = new byte[32758];

    	    while ((bytesRead = downloadTransferManager.read(buffer)) != -1)
    	    {
            	// Set by replyReceived on an agent error; checked after each read, so one more
            	// chunk may be read before the error stops the loop.
            	if (downloadTransferManager.getExceptionCaught() != null)
            		throw downloadTransferManager.getExceptionCaught();
            	
            	byte[] data = new byte[bytesRead];
            	System.arraycopy(buffer, 0, data, 0, bytesRead);
            	
            	DataTransferRequest dataTransferRequest = new DataTransferRequest(data);
        		// Writes are not awaited; memoryQueue limits how many can be unconfirmed at once.
        		channel.writeAndFlush(dataTransferRequest);
    	    }
    	    
    	    /**
    	     * Before sending out a DataTransferCompleteRequest, make sure that all confirmation messages
    	     * have been received from the remote Agent. This prevents a race condition between the message
    	     * of transfer completion and the last data chunk that may be sent out to the remote client.
    	     */
	    	downloadTransferManager.checkForTransferComplete();

	    	/**
	    	 * Rather than performing an asynchronous writeAndFlush() operation, wait for the reply to the
	    	 * transfer completion request.
	    	 */
	    	DataTransferCompleteRequest dataTransferCompleteRequest = new DataTransferCompleteRequest();
	    	sendSynchronousRequest(dataTransferCompleteRequest);

	    	// Signals only on full success. On failure the manager decides between a resume and
	    	// closing the stream.
	    	synchronized(downloadTransferManager.getSynchronizer())
	    	{
	    		downloadTransferManager.getSynchronizer().setDone(true);
	    		downloadTransferManager.getSynchronizer().notifyAll();
	    	}
    	}
    	catch(InterruptedException ex)
    	{
    		downloadTransferManager.exceptionCaught(ex);
    	}
    	catch(Throwable tx)
    	{
    		downloadTransferManager.exceptionCaught(tx);
    	}
		finally
    	{
    		// The channel is closed before transferThreadFinished, so a resumer started there
    		// always uses a new channel.
    		if (channel.isActive())
    			channel.close();

    		downloadTransferManager.transferThreadFinished();
    	}
    }

	private void sendSynchronousRequest(AbstractRequestMessage message) throws AgentIOException, RemoteAgentException
	{
		Object eventsUnavailableMonitor = null;
		
		// Waits up to 60000 ms, assumed to be milliseconds, for the agent's reply.
		AbstractReplyMessage replyMessage = SynchronousMessenger.sendMessage(channel, message, 60000);

		// Any non-zero status means failure.
		if (replyMessage.getStatus() != 0)
			throw new RemoteAgentException(replyMessage.getMessage());
	}
}
