/*
 * Runs on a resumer thread and re-requests an interrupted download from the agent. Each pass
 * counts one attempt, moves the output stream options' offset to the bytes the agent has
 * confirmed, and asks AgentTransferManager to add the download again. The first request that does
 * not throw ends the loop. When the attempts run out or the sleep between them is interrupted, the
 * input stream gets an external exception and is closed.
 */
package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentTransferInterruptedException;
import com.evtenia.commons.file.OutputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.agent.AgentMessages;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTransferResumer implements Runnable {

	private static final Logger LOGGER = LoggerFactory.getLogger(DownloadTransferResumer.class);

	private DownloadTransferManager downloadTransferManager = null;
	
	public DownloadTransferResumer(DownloadTransferManager downloadTransferManager)
	{
		this.downloadTransferManager = downloadTransferManager;
	}
	
	public void run()
	{
		/**
		 * Keep requesting the download again from the last confirmed offset until a request succeeds,
		 * the retries are exhausted or the writer has closed the input stream.
		 */
		while (!downloadTransferManager.getInputStream().isClosedByWriter())
		{
			downloadTransferManager.incrementAutoResumeAttempts();
			
			OutputStreamOptions outputStreamOptions = downloadTransferManager.getOutputStreamOptions();
			// The offset is the confirmed byte count rather than the bytes read, because chunks
			// read but not yet confirmed were moved back into the manager's cache. For example, a
			// start offset of 1000 plus three confirmed 100-byte chunks resumes at 1300.
			outputStreamOptions.setOffset(downloadTransferManager.getBytesConfirmed());
			
			if (LOGGER.isDebugEnabled())
			{
				String message = MessageFormat.format(AgentMessages.getSystemString("debug.agentDownloadAutoResume"), downloadTransferManager.getPath(), downloadTransferManager.getAutoResumeAttempts(), downloadTransferManager.getMaxAutoResumeAttempts());
				LOGGER.debug(message);
			}
	
			try
			{
				AgentTransferManager.getInstance().addDownloadToAgentRequest(downloadTransferManager, outputStreamOptions);
				break;
			}
			catch(IOException ex)
			{
				if (LOGGER.isDebugEnabled())
					LOGGER.error(ex.getMessage(), ex);
				
				// Uses >=, so a counter already past the maximum (for example a maximum of 0)
				// still ends the retries.
				if (downloadTransferManager.getAutoResumeAttempts() >= downloadTransferManager.getMaxAutoResumeAttempts())
				{
					downloadTransferManager.getInputStream().setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentDownloadSeveredRetriesExhausted"), downloadTransferManager.getExceptionCaught()));
					IOUtils.closeQuietly(downloadTransferManager.getInputStream());
					break;
				}

				try
				{
					// Waits the manager's auto-resume interval before the next attempt, and an
					// interrupt during this wait ends the retries.
					Thread.sleep(downloadTransferManager.getAutoResumeInterval());
				}
				catch(InterruptedException e)
				{
					downloadTransferManager.getInputStream().setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentDownloadAutoResumeInterrupted"), downloadTransferManager.getExceptionCaught()));
					IOUtils.closeQuietly(downloadTransferManager.getInputStream());
					break;
				}
			}
		}
	}
}
