/*
 * Checks that a public key path is absolute and names an existing regular file, adding a UI error
 * for the first failing check; the content is never read, so success only confirms the path.
 */
package com.evtenia.ga.ui.admin.action.ssh;

import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;

public class OpenSSHPublicKeyAction extends AbstractAdminClientSSHAction
{
	private String publicKeyFile = null;
	
	public OpenSSHPublicKeyAction( String publicKeyFile )
	{
		this.publicKeyFile = publicKeyFile;
	}
	
	@Override
	protected AdminClientResponse execute()
	{
		if( !isValid() ) return response;
			
		response.setSuccessful(true);
		return response;
	}
	
	private boolean isValid()
	{
		boolean isValid = true;
		File pubFile = new File( publicKeyFile );
		// A relative path is reported as invalid without an existence check, and an existing
		// directory fails the isFile test and gets the not-found message.
		if( !pubFile.isAbsolute() )
		{
			UIUtilities.addError(MessageFormat.format( getBundleString( "openPublicKey.error.invalidPubFile" ), publicKeyFile ) );
			isValid = false;
		}
		else if( !pubFile.exists() || !pubFile.isFile() )
		{
			UIUtilities.addError(MessageFormat.format( getBundleString( "openPublicKey.error.pubFileNotFound" ), publicKeyFile ) );
			isValid = false;
		}
		
		return isValid;
	}
}
