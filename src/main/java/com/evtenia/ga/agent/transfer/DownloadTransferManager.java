package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentIOException;
import com.evtenia.agent.common.AgentTransferInterruptedException;
import com.evtenia.agent.common.RemoteAgentException;
import com.evtenia.agent.common.messages.AbstractReplyMessage;
import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.Synchronizer;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.filesystem.AgentChannelInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks one download sent to an agent: every chunk read is kept until the agent confirms it, so
 * that an interrupted transfer can resume from the last confirmed offset and resend the
 * unconfirmed chunks.
 */
public class DownloadTransferManager extends AbstractTransferManager  {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(DownloadTransferManager.class);
    protected static CustomThreadFactory threadFactory = null;
    
    static
    {
        // Resumer threads are created by this factory; the boolean argument is passed as true for
        // every resumer.
        threadFactory = new CustomThreadFactory("Agent Download Resumer", true);
    }

	// Non-final fields
	private AgentChannelInputStream inputStream = null;
	private Synchronizer synchronizer = null;
	private OutputStreamOptions outputStreamOptions = null;
	/**
	 * Starts at the requested offset, so after a resume it counts absolute bytes of the file, not
	 * bytes of this attempt.
	 */
	private long bytesConfirmed = 0;

	private BlockingQueue<byte[]> memoryQueue = null;
	private List<byte[]> dataRead = null;
	private List<byte[]> dataCache = null;
	
	public DownloadTransferManager(int agentId, String path, String filename, boolean autoResumeEnabled, int maxAutoResumeAttempts, long autoResumeInterval, OutputStreamOptions outputStreamOptions, AgentChannelInputStream inputStream, Synchronizer synchronizer)
	{
		super(agentId, path, filename, autoResumeEnabled, maxAutoResumeAttempts, autoResumeInterval);
		this.outputStreamOptions = outputStreamOptions;
		this.inputStream = inputStream;
		this.synchronizer = synchronizer;
		
		this.bytesConfirmed = outputStreamOptions.getOffset();
		
		// Holds at most 8 unconfirmed chunks; once it is full, a read blocks for up to 50 seconds
		// until a reply frees a slot.
		memoryQueue = new ArrayBlockingQueue<byte[]>(8);
		// Chunks sent but not yet confirmed, oldest first; the order must match memoryQueue
		// because replyReceived removes index 0.
		dataRead = Collections.synchronizedList(new ArrayList<byte[]>(10));
		// Chunks to resend after a resume, in their original order; while it is not empty, reads
		// never touch the input stream.
		dataCache = Collections.synchronizedList(new ArrayList<byte[]>(10));
	}

	/**
	 * Resets the Manager for a fresh read operation. invokeAutoResume() takes care of the contents of dataRead
	 * winding up in dataCache. Hence clearing the dataRead collection is essential for ensuring that data
	 * is read only once.
	 * 
	 */
	public void resetState()
	{
		exceptionCaught = null;
		inputStream.setReadSidePaused(false);
		
		memoryQueue.clear();
		dataRead.clear();
	}
	
	public int read(byte[] buffer) throws IOException, InterruptedException
	{
		int bytesRead = -1;
		
		/**
		 * If cached data is present read from that. Otherwise, obtain fresh data from the input stream
		 */
		if (!dataCache.isEmpty())
			bytesRead = readFromCache(buffer);
		else
			bytesRead = readFromStream(buffer);
		
		return bytesRead;
	}

	/**
	 * Read the next chunk of data from the cache.
	 *  
	 * The memory queue is used here only for synchronizing with the reply messages coming from the agent.
	 */
	private int readFromCache(byte[] buffer) throws AgentIOException, InterruptedException
	{
		int bytesRead = -1;
		// Takes the oldest cached chunk; the whole chunk is copied, so the buffer must be at least
		// as long as every cached chunk.
		byte[] data = dataCache.remove(0);
		bytesRead = data.length;
		
		dataRead.add(data);
		// Offered before the copy, so on a timeout the chunk stays in dataRead and is resent on
		// the next resume.
		boolean offered = memoryQueue.offer(data, 50, TimeUnit.SECONDS);
		
		if (!offered)
			throw new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentDownloadIdle"));
		else
			System.arraycopy(data, 0, buffer, 0, bytesRead);
		
		return bytesRead;
	}
	
	private int readFromStream(byte[] buffer) throws IOException, InterruptedException
	{
		int bytesRead = -1;
		bytesRead = inputStream.read(buffer);
		
		if (bytesRead != -1)
		{
			// The copy is needed because the caller reuses the buffer; the queue and dataRead must
			// hold their own bytes.
			byte[] data = new byte[bytesRead];
			System.arraycopy(buffer, 0, data, 0, bytesRead);

			dataRead.add(data);
			boolean offered = memoryQueue.offer(data, 50, TimeUnit.SECONDS);
			
			if (!offered)
				throw new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentDownloadIdle"));
		}

		return bytesRead;
	}

	/**
	 * Called after the input stream has indicated that no more data is available to be read. We wait
	 * for a several seconds to receive reply messages from the agent so as to completely
	 * empty the memory queue.
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void checkForTransferComplete() throws IOException, InterruptedException
	{
		boolean confirmationReceived = false;
		// With a one second sleep between checks this waits about 50 seconds for the last
		// confirmations.
		int maxAttempts = 50;
		int attempts = 0;
		
		do
		{
			attempts++;
			
			/**
			 * If the memory queue is empty, then confirmation has been received from the agent.
			 */
			if (memoryQueue.size() == 0)
			{
				confirmationReceived = true;
				break;
			}
			
			Thread.sleep(1000);
		}while (attempts != maxAttempts);
		
		/**
		 * If confirmation has not been received even after retrying maxAttempts times, raise an exception.
		 */
		if (!confirmationReceived)
			throw new AgentIOException(AgentMessages.getSystemString("error.agentDownloadConfirmation"));
	}
	
	/**
	 * Each successful reply confirms exactly one chunk, in send order. A failed reply only records
	 * the error, and the transfer thread sees it on its next read.
	 */
	public void replyReceived(AbstractReplyMessage replyMessage)
	{
		if (replyMessage.isSuccessful())
		{
			/***
			 * Remove the written data from the memory queue. This should be the same piece of data
			 * that was sent out. Just to be safe, remove the piece of data from the collection as well.
			 */
			byte[] data = memoryQueue.poll();
			// poll() returns null on an empty queue, so a success reply with nothing outstanding
			// fails here.
			bytesConfirmed += data.length;
			
			dataRead.remove(0);
			// Any confirmed chunk means the connection works again, so the retry budget starts
			// over.
			autoResumeAttempts = 0;
		}
		else
			exceptionCaught = new RemoteAgentException(replyMessage.getMessage());
	}
	
	/**
	 * Runs once the sending thread has ended. It decides whether the input stream is closed, and
	 * with which exception, or whether a resumer takes over.
	 */
	public void transferThreadFinished()
	{
		/**
		 * Close the input stream if there was no exception. Otherwise, close it only
		 * if transfer resumption is not allowed. In case transfer resumption is allowed,
		 * the resumer takes care of closing the channel.
		 */
		if (exceptionCaught == null)
			IOUtils.closeQuietly(inputStream);
		else if (exceptionCaught instanceof RemoteAgentException)
		{
			/**
			 * The remote Agent indicated an error. Bail out of the transfer and report it
			 * together with the underlying exception.
			 */
			inputStream.setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentDownloadSeveredAgentError"), exceptionCaught));
			IOUtils.closeQuietly(inputStream);
		}
		else if (!autoResumeEnabled)
		{
			inputStream.setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentDownloadSeveredAutoResumeNotEnabled"), exceptionCaught));
			IOUtils.closeQuietly(inputStream);
		}
		else if (autoResumeAttempts == maxAutoResumeAttempts)
		{
			inputStream.setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentDownloadSeveredRetriesExhausted"), exceptionCaught));
			IOUtils.closeQuietly(inputStream);
		}
		else
			invokeAutoResume();
	}
	
	private void invokeAutoResume()
	{
		/**
		 * Before spawning off a new thread for resumption, mark the read side of the input stream as paused.
		 */
		inputStream.setReadSidePaused(true);
		
		/**
		 * Data in dataRead has not been confirmed by the agent yet. Place it, followed by any data still
		 * left in the cache, in a new cache so that it is sent again once the transfer is resumed.
		 */
		List<byte[]> tempCache = Collections.synchronizedList(new ArrayList<byte[]>(10));
		// Unconfirmed chunks go first because they come before the remaining cache in the byte
		// stream; the resume offset is bytesConfirmed.
		tempCache.addAll(dataRead);
		
		if (!dataCache.isEmpty())
			tempCache.addAll(dataCache);
		
		// The list is replaced, not changed in place, so the old dataCache and dataRead stay as
		// they were until resetState clears dataRead.
		dataCache = tempCache;
		
        Thread resumerThread = threadFactory.newThread(new DownloadTransferResumer(this));
        resumerThread.start();
	}
	
    public long getBytesConfirmed()
    {
    	return bytesConfirmed;
    }
    
	public AgentChannelInputStream getInputStream()
	{
		return inputStream;
	}
	
	public OutputStreamOptions getOutputStreamOptions()
	{
		return outputStreamOptions;
	}
	
	public Synchronizer getSynchronizer()
	{
		return synchronizer;
	}
}
