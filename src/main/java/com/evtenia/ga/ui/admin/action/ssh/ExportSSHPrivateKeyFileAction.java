/*
 * Sends an existing private key file to the browser as a download, after confirming that the path
 * passes the resource-directory check for private keys and that the file exists and is readable.
 * Each failed check adds one error and returns an unsuccessful response.
 */
package com.evtenia.ga.ui.admin.action.ssh;

import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.j2ee.BaseFileDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportSSHPrivateKeyFileAction extends AbstractAdminClientSSHAction
{
	private static Logger LOGGER = LoggerFactory.getLogger(ExportSSHPrivateKeyFileAction.class);

	private String privateKeyFile = null;

	public ExportSSHPrivateKeyFileAction( String privateKeyFile )
	{
		this.privateKeyFile = privateKeyFile;
	}
	
	@Override
	protected AdminClientResponse execute()
	{
		if( !isInResourceDir( privateKeyFile ) )
		{
			String message = MessageFormat.format( CommonMessages.getUIString( "error.resourceDir", AdminClientUIUtilities.getCurrentLanguage() ), privateKeyFile );
			UIUtilities.addError(message);
			return response;
		}
		
		File privFile = new File( privateKeyFile );
		if( !privFile.exists() || !privFile.canRead() )
		{
			UIUtilities.addError( getBundleString( "export.error.fileNotFound" ) );
			return response;
		}
			
		try
		{
			BaseFileDownloadRequest request = new BaseFileDownloadRequest( new LocalFile(-1,privFile) );
			// The file reaches the download only through this session attribute, since sendFile is
			// called without arguments, so the attribute has to be set before that call.
			UIUtilities.getSession().setAttribute( SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request );
			
			JSFUtilities.sendFile();

			response.setSuccessful(true);
		}
		catch( IOException e )
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return response;
	}
	
	/**
	 * Any exception from the path check is logged and counted as outside the directory, so execute
	 * then shows the resource-directory error.
	 */
	private boolean isInResourceDir( String path )
	{
		try
		{
			return ResourcePathUtilities.validateFilePath( "private", path );
		}
		catch( Exception e )
		{
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}
}
