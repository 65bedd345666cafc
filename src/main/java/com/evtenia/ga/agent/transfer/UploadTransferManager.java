package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentTransferInterruptedException;
import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.filesystem.AgentChannelOutputStream;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks one upload from an agent and judges it complete only when the bytes received equal the
 * remote file size.
 */
public class UploadTransferManager extends AbstractTransferManager  {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(UploadTransferManager.class);
    protected static CustomThreadFactory threadFactory = null;

    static
    {
        threadFactory = new CustomThreadFactory("Agent Upload Resumer", true);
    }

    // Non-final fields
	private AgentChannelOutputStream outputStream = null;
	private InputStreamOptions inputStreamOptions = null;
	private long remoteFileSize = 0;
	private long bytesReceived = 0;
	
	private boolean transferCompleteOccurred = false;
	
	public UploadTransferManager(int agentId, String path, String filename, boolean autoResumeEnabled, int maxAutoResumeAttempts, long autoResumeInterval, InputStreamOptions inputStreamOptions, AgentChannelOutputStream outputStream, long remoteFileSize)
	{
		super(agentId, path, filename, autoResumeEnabled, maxAutoResumeAttempts, autoResumeInterval);
		this.inputStreamOptions = inputStreamOptions;
		this.outputStream = outputStream;
		this.remoteFileSize = remoteFileSize;
		
		// Counts from the resume offset, so the comparison with remoteFileSize is against the
		// whole file.
		this.bytesReceived = inputStreamOptions.getOffset();
	}

	public void resetState()
	{
		transferCompleteOccurred = false;
		exceptionCaught = null;
		outputStream.setWriteSidePaused(false);
	}
	
	/**
	 * Writes the received bytes to the output stream, counts them and resets the auto resume attempts.
	 * 
	 * @param data
	 * @throws IOException
	 */
	public void bytesReceived(byte[] data) throws IOException
	{
		outputStream.write(data);
		bytesReceived += data.length;
		// Any data received proves the connection works, so the retry budget starts over.
		autoResumeAttempts = 0;
	}
	
	/**
	 * Called when the transfer completion request is received. Checks whether all data arrived and
	 * either closes the output stream or handles the interruption.
	 */
	public void transferComplete()
	{
		/**
		 * Set the transfer complete flag so that a subsequent channelClosed() is not handled again.
		 */
		transferCompleteOccurred = true;
		
		// Completeness is checked before handleAutoResume, so a short transfer counts as an error
		// even when the agent reported completion.
		checkForCompleteness();
		handleAutoResume();
	}
	
	public void channelClosed()
	{
		/**
		 * The channel may be closed without the transfer completion request having been received.
		 * Only in that case the transfer is checked here.
		 */
		if (!transferCompleteOccurred)
		{
			checkForCompleteness();
			handleAutoResume();
		}
	}

	/**
	 * Check whether the client transfer was complete. Simply count the number of bytes
	 * received from the server and compare with the original size of the client file.
	 */
	public void checkForCompleteness()
	{
		// Compares totals only. With a file size of 1000 and an offset of 400, exactly 600 more
		// bytes must arrive.
		if (bytesReceived != remoteFileSize)
			exceptionCaught = new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentUploadIncomplete"));
	}
	
	private void handleAutoResume()
	{
		/**
		 * Close the output stream if there was no exception. Otherwise, close it only if transfer resumption
		 * is not allowed or the retries are exhausted. Else a resumer thread is started.
		 */
		if (exceptionCaught == null)
			IOUtils.closeQuietly(outputStream);
		else if (!autoResumeEnabled)
		{
			outputStream.setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentUploadSeveredAutoResumeNotEnabled"), exceptionCaught));
			IOUtils.closeQuietly(outputStream);
		}
		else if (autoResumeAttempts == maxAutoResumeAttempts)
		{
			outputStream.setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentUploadSeveredRetriesExhausted"), exceptionCaught));
			IOUtils.closeQuietly(outputStream);
		}
		else
			invokeAutoResume();
	}
	
	private void invokeAutoResume()
	{
		/**
		 * Before spawning off a new thread for resumption, mark the write side of the output stream as paused.
		 */
		outputStream.setWriteSidePaused(true);
		
        Thread resumerThread = threadFactory.newThread(new UploadTransferResumer(this));
        resumerThread.start();
	}
	
	public AgentChannelOutputStream getOutputStream()
	{
		return outputStream;
	}
	
	public long getRemoteFileSize()
	{
		return remoteFileSize;
	}

	public InputStreamOptions getInputStreamOptions()
	{
		return inputStreamOptions;
	}

	public long getBytesReceived()
	{
		return bytesReceived;
	}
}
