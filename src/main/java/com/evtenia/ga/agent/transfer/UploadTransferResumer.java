package com.evtenia.ga.agent.transfer;

import com.evtenia.agent.common.AgentTransferInterruptedException;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.ga.core.agent.AgentMessages;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps resubmitting an agent upload request from the byte offset already received, until a
 * request is accepted, the reader closes the stream, or the attempt limit is reached.
 */
public class UploadTransferResumer implements Runnable
{

	private static final Logger LOGGER = LoggerFactory.getLogger(UploadTransferResumer.class);
	private UploadTransferManager uploadTransferManager = null;

	public UploadTransferResumer(UploadTransferManager uploadTransferManager)
	{
		this.uploadTransferManager = uploadTransferManager;
	}

	@Override
	public void run()
	{
		// Stops once the reader has closed the output stream, since no further data is wanted.
		while (!uploadTransferManager.getOutputStream().isClosedByReader())
		{
			uploadTransferManager.incrementAutoResumeAttempts();

			/**
			 * Set the InputStreamOptions for the new InputStream request,
			 * specifying the file offset to continue the transfer
			 */
			InputStreamOptions inputStreamOptions = uploadTransferManager.getInputStreamOptions();
			// Resumes from the bytes already received, so data delivered before the interruption
			// is not requested again.
			inputStreamOptions.setOffset(uploadTransferManager.getBytesReceived());

			if (LOGGER.isDebugEnabled())
			{
				String message = MessageFormat.format(AgentMessages.getSystemString("debug.agentUploadAutoResume"),
						new Object[] { uploadTransferManager.getPath(), uploadTransferManager.getAutoResumeAttempts(), uploadTransferManager.getMaxAutoResumeAttempts() });
				LOGGER.debug(message);
			}

			try
			{
				AgentTransferManager.getInstance().addUploadFromAgentRequest(uploadTransferManager, inputStreamOptions);
				// A successful resubmission ends this resumer; any later interruption is handled
				// elsewhere.
				return;
			}
			catch (IOException e)
			{
				/**
				 * An I/O error occurred while trying to resume the
				 * stream.
				 */
				if(LOGGER.isDebugEnabled()){
					LOGGER.error(e.getMessage(),e);
				}
				// The attempt count is raised before each try, so reaching the maximum means the
				// final allowed attempt has just failed; a count already past it ends the loop too.
				if (uploadTransferManager.getAutoResumeAttempts() >= uploadTransferManager.getMaxAutoResumeAttempts())
				{
					// All retry attempts have been exhausted
					uploadTransferManager.getOutputStream().setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentUploadSeveredRetriesExhausted"), uploadTransferManager.getExceptionCaught()));
					// Closing after setting the external exception lets the reader see the cause
					// rather than a plain end of stream.
					IOUtils.closeQuietly(uploadTransferManager.getOutputStream());
					return;
				}

				try
				{
					// Put the thread to sleep between attempts
					Thread.sleep(uploadTransferManager.getAutoResumeInterval());
				}
				catch (InterruptedException e1)
				{
					// An interrupted wait aborts the resume and reports it to the reader in the
					// same way as exhausted retries.
					uploadTransferManager.getOutputStream().setExternalException(new AgentTransferInterruptedException(AgentMessages.getSystemString("error.agentUploadAutoResumeInterrupted"), uploadTransferManager.getExceptionCaught()));
					IOUtils.closeQuietly(uploadTransferManager.getOutputStream());
					return;
				}
			}
		}
	}

}
