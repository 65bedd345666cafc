/*
 * Sends a public key file to the browser, either as stored or converted to another format. After
 * the same resource-directory and readability checks as the private key export, newFormat picks
 * the output. If it equals currentFormat, the file is streamed unchanged through a session
 * download request. Otherwise the file is parsed, re-created in the target format from its key and
 * comment, and sent as bytes under the original file name. The two format blocks are separate ifs,
 * but a single newFormat value can match at most one of them.
 */
package com.evtenia.ga.ui.admin.action.ssh;

import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.j2ee.BaseFileDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportSSHPublicKeyFileAction extends AbstractAdminClientSSHAction
{
	private static Logger LOGGER = LoggerFactory.getLogger(ExportSSHPublicKeyFileAction.class);
	
	private String publicKeyFile = null;
	private PublicKeyFormat currentFormat = null;
	private PublicKeyFormat newFormat = null;

	public ExportSSHPublicKeyFileAction( String publicKeyFile, PublicKeyFormat currentFormat, PublicKeyFormat newFormat )
	{
		this.publicKeyFile = publicKeyFile;
		this.currentFormat = currentFormat;
		this.newFormat = newFormat;
	}
	
	@Override
	protected AdminClientResponse execute()
	{
		if( !isInResourceDir( publicKeyFile ) )
		{
			String message = MessageFormat.format( CommonMessages.getUIString( "error.resourceDir", AdminClientUIUtilities.getCurrentLanguage() ), publicKeyFile );
			UIUtilities.addError(message);
			return response;
		}
		
		File keyFile = new File( publicKeyFile );
		if( !keyFile.exists() || !keyFile.canRead() )
		{
			UIUtilities.addError( getBundleString( "export.error.fileNotFound" ) );
			return response;
		}
			
		try
		{
			if( PublicKeyFormat.OpenSSH.equals( newFormat ) )
			{
				// currentFormat is what the caller says the file holds and is not read from the
				// file, so a matching value sends the file without parsing it.
				if( PublicKeyFormat.OpenSSH.equals( currentFormat )  )
				{
					BaseFileDownloadRequest request = new BaseFileDownloadRequest( new LocalFile( -1, keyFile ) );
					UIUtilities.getSession().setAttribute( SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request );
					
					JSFUtilities.sendFile();
				}
				else
				{
					// Convert the key to OpenSSH format (format code 0)
					SshPublicKeyFile pub = SshPublicKeyFileFactory.parse( new FileInputStream( keyFile ) );
					// The converted key exists only in memory and is sent directly; the file on
					// disk keeps its original format.
					byte[] bytes = SshPublicKeyFileFactory.create(pub.toPublicKey(), pub.getComment(), 0).getFormattedKey();
					JSFUtilities.sendBytes( bytes, keyFile.getName() );
				}
			}
			
			if( PublicKeyFormat.SecureShell.equals( newFormat ) )
			{
				if( PublicKeyFormat.SecureShell.equals( currentFormat )  )
				{
					BaseFileDownloadRequest request = new BaseFileDownloadRequest( new LocalFile(-1,keyFile) );
					UIUtilities.getSession().setAttribute( SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request );
					JSFUtilities.sendFile();
				}
				else
				{
					// Convert the key to SECSH format (format code 1)
					SshPublicKeyFile pub = SshPublicKeyFileFactory.parse( new FileInputStream( keyFile ) );
					byte[] bytes = SshPublicKeyFileFactory.create(pub.toPublicKey(), pub.getComment(), 1).getFormattedKey();
					JSFUtilities.sendBytes( bytes, keyFile.getName() );
				}
			}
			
			response.setSuccessful(true);
		}
		catch( Throwable e )
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return response;
	}
	
	/**
	 * Uses the "public" path type, where the private export checks "private"; a failure here is
	 * logged and reported as outside the resource directory.
	 */
	private boolean isInResourceDir( String path )
	{
		try
		{
			return ResourcePathUtilities.validateFilePath( "public", path );
		}
		catch( Exception e )
		{
			LOGGER.error(e.getMessage(), e);
			return false;
		}
	}
}
