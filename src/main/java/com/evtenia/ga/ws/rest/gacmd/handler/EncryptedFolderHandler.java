/*
 * Handles POST requests that build and run an activate or deactivate encrypted-folder action.
 * processPost checks the content type, parses the JSON body into EncryptedFoldersParameters, and
 * takes exactly one branch: activate when that section is present, otherwise deactivate, otherwise
 * an IllegalArgumentException. Each branch copies the supplied request fields onto a new action
 * and passes it to execute with the matching SupportedCommand and the caller's context. Only the
 * activate branch writes a body. handleJSONResponse builds it from the action's response
 * properties after execute has returned. The deactivate branch writes nothing to the response
 * itself.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.google.gson.stream.JsonWriter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.io.IOUtils;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ActivateEncryptedFolderAction;
import com.evtenia.dpa.commandcenter.action.DeactivateEncryptedFolderAction;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.AbstractGACMDHandler;
import com.evtenia.ga.ws.rest.gacmd.parameter.ActivateEncryptedFoldersParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.DeactivateEncryptedFoldersParameters;
import com.evtenia.ga.ws.rest.gacmd.parameter.EncryptedFoldersParameters;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath(value = "/v1/encryptedfolders")
@SupportedMethods(methods = { HTTPMethod.POST })
/**
 * Rest service for activating/deactivating an encrypted folder
 *
 */
public class EncryptedFolderHandler extends AbstractGACMDHandler 
{
	// Used only by handleJSONResponse, to record failures while writing the activate reply.
	private static final Logger LOGGER = LoggerFactory.getLogger(EncryptedFolderHandler.class);

	public EncryptedFolderHandler() {}

	public void process(HTTPMethod pMethod, HttpServletRequest pRequest, HttpServletResponse pResponse, Map<String,String> pArgs, Map<String,Object> pContext) throws AuthorizationException, Throwable
	{
		// Only POST is dispatched; any other method reaches the default branch and returns without
		// touching the response.
		switch(pMethod)
		{
		case POST:
			processPost(pRequest, pResponse, pArgs, pContext);
			break;
		default:
			break;
		}
	}

	/**
	 * Given the request, determine the type of operation (Activate or Deactivate) and process
	 * @param pRequest
	 * @param pResponse
	 * @param pArgs
	 * @param pContext
	 * @throws AuthorizationException 
	 * @throws Throwable 
	 */
	public void processPost(HttpServletRequest pRequest, HttpServletResponse pResponse, Map<String,String> pArgs, Map<String,Object> pContext) throws Throwable
	{
		// Runs before the body stream is read, so anything it throws happens before any parsing.
		validateContentTypeIsJSON(pRequest);

		EncryptedFoldersParameters efp = null;

		try {
			// The request stream is consumed here, once. Only an IOException is rewrapped as
			// IllegalArgumentException, and its cause is not kept; any other exception from
			// inflateJSON propagates unchanged.
			efp = inflateJSON(pRequest.getInputStream(), EncryptedFoldersParameters.class);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid json request");
		}

		// Activate is tested first, so a body carrying both sections runs as an activate and the
		// deactivate section is ignored. A body with neither section reaches the exception below.
		if (efp.getActivateParameters() != null)
		{
			this.processActivate(efp.getActivateParameters(), pResponse, pContext);
		}
		else if (efp.getDeactivateParameters() != null)
		{
			this.processDeactivate(efp.getDeactivateParameters(), pResponse, pContext);
		}
		else
		{
			throw new IllegalArgumentException("Invalid parameters.  Expecting 'Activate Parameters' or 'Deactivate Parameters'");
		}
	}

	/**
	 * Converts the http request into an 'ActivateEncryptedFolderAction', validates the values and executes
	 * @param pParms
	 * @param pResponse
	 * @param pContext
	 * @throws Throwable
	 */
	private void processActivate(ActivateEncryptedFoldersParameters pParms, HttpServletResponse pResponse, Map<String, Object> pContext) throws Throwable
	{
		// A fresh action for each request. Fields are set only when the request supplies them, so
		// anything omitted keeps whatever value the action starts with.
		ActivateEncryptedFolderAction action = new ActivateEncryptedFolderAction();

		// String fields go through StringUtilities.isEmpty, so a value it reports as empty is
		// skipped the same way a missing one is.
		if (!StringUtilities.isEmpty(pParms.getFolderPath()))
		{
			action.setFolderPathElement(pParms.getFolderPath());
		}

		// Non-string options are checked only for null, so any value the request supplies is
		// copied through unchanged.
		if (pParms.getCreateFolder() != null)
		{
			action.setCreateFolder(pParms.getCreateFolder());
		}

		if (!StringUtilities.isEmpty(pParms.getKeyGeneration()))
		{
			action.setKeyGenerationElement(pParms.getKeyGeneration());
		}

		if (!StringUtilities.isEmpty(pParms.getEncryptionKey()))
		{
			action.setEncryptionKeyElement(pParms.getEncryptionKey());
		}

		if (!StringUtilities.isEmpty(pParms.getSeedUUID()))
		{
			action.setSeedUUIDElement(pParms.getSeedUUID());
		}

		if (pParms.getEncryptContents() != null)
		{
			action.setEncryptContents(pParms.getEncryptContents());
		}

		if (pParms.getCreateBackup() != null)
		{
			action.setCreateBackup(pParms.getCreateBackup());
		}

		if (!StringUtilities.isEmpty(pParms.getBackupFolderPath()))
		{
			action.setBackupFolderPathElement(pParms.getBackupFolderPath());
		}

		if (!StringUtilities.isEmpty(pParms.getBackupCompression()))
		{
			action.setBackupCompressionElement(pParms.getBackupCompression());
		}

		// The reply is built only after execute returns; an exception from execute propagates out
		// of processPost and no JSON body is written.
		execute(SupportedCommand.ACTIVATE_ENCRYPTED_FOLDER, action, pContext);

		// Reads the action's response properties, so it must stay after execute.
		this.handleJSONResponse(action, pResponse);
	}

	/**
	 * Converts the http request into a 'DeactivateEncryptedFolderAction', validates values and executes
	 * @param pParms
	 * @param pResponse
	 * @param pContext
	 * @throws Throwable
	 */
	private void processDeactivate(DeactivateEncryptedFoldersParameters pParms, HttpServletResponse pResponse, Map<String, Object> pContext) throws Throwable
	{
		// Follows the same copy-if-present pattern as processActivate, with decryptContents in
		// place of the key and creation options. No response body is written after execute.
		DeactivateEncryptedFolderAction action = new DeactivateEncryptedFolderAction();

		if (!StringUtilities.isEmpty(pParms.getFolderPath()))
		{
			action.setFolderPathElement(pParms.getFolderPath());
		}

		if (pParms.getDecryptContents() != null)
		{
			action.setDecryptContents(pParms.getDecryptContents());
		}

		if (pParms.getCreateBackup() != null)
		{
			action.setCreateBackup(pParms.getCreateBackup());
		}

		if (!StringUtilities.isEmpty(pParms.getBackupFolderPath()))
		{
			action.setBackupFolderPathElement(pParms.getBackupFolderPath());
		}

		if (!StringUtilities.isEmpty(pParms.getBackupCompression()))
		{
			action.setBackupCompressionElement(pParms.getBackupCompression());
		}

		execute(SupportedCommand.DEACTIVATE_ENCRYPTED_FOLDER, action, pContext);
	}

	/**
	 * Returns the JSON response body with the output from the action
	 * @param pAction
	 * @param pResponse
	 */
	private void handleJSONResponse(ActivateEncryptedFolderAction pAction, HttpServletResponse pResponse)
	{
		// The content type and 200 status are set before the stream is opened, so a later failure
		// while writing the body still leaves a 200 on the response.
		pResponse.setContentType("application/json");
		pResponse.setStatus(HttpServletResponse.SC_OK);

		JsonWriter writer = null;
		ServletOutputStream out = null;
		try 
		{
			out = pResponse.getOutputStream();
			// Writer chain: JsonWriter to OutputStreamWriter to BufferedOutputStream to the
			// servlet stream. Output sits in the buffers until close flushes it.
			BufferedOutputStream bufOut = new BufferedOutputStream(out);
			OutputStreamWriter outWriter = new OutputStreamWriter(bufOut);
			writer = new JsonWriter(outWriter);

			// Produces {"data":{"encryptionKey":...,"seedUUID":...}}, with each value looked up by
			// that key in the action's response properties.
			writer.beginObject();

			writer.name("data");
			writer.beginObject();

			writer.name("encryptionKey");
			writer.value(pAction.getResponseProperties().get("encryptionKey"));

			writer.name("seedUUID");
			writer.value(pAction.getResponseProperties().get("seedUUID"));

			writer.endObject();

			writer.endObject();

			// Closing the JsonWriter closes the whole chain and flushes the buffered bytes to the
			// client; if this close is skipped, buffered output may never be sent.
			writer.close();
		}
		catch (Throwable e)
		{
			// Any failure is logged and not rethrown, so processActivate returns normally with the
			// 200 status already set.
			LOGGER.error("Error writing Activate Encrypted folder output message", e);
			return;
		}
		finally
		{
			// Runs even when the stream was never obtained or the writer was never built; after a
			// successful close above, this is a second close of the same stream.
			IOUtils.closeQuietly(out);
		}
	}

}
