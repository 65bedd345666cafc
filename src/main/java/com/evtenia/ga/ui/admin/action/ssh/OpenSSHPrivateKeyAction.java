/*
 * Checks that a private key path is absolute and exists, adding a UI error for the first failing
 * check; nothing is read from the file, so success only confirms the path.
 */
package com.evtenia.ga.ui.admin.action.ssh;

import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;

public class OpenSSHPrivateKeyAction extends AbstractAdminClientSSHAction
{
	private String privateKeyFile = null;
	
	public OpenSSHPrivateKeyAction( String privateKeyFile )
	{
		this.privateKeyFile = privateKeyFile;
	}
	
	@Override
	protected AdminClientResponse execute()
	{
		if( !isValid() ) return response;

		response.setSuccessful( true );
		return response;
	}
	
	private boolean isValid()
	{
		boolean isValid = true;
		File privFile = new File( privateKeyFile );
		// A relative path is rejected before existence is checked, so at most one error is added.
		// Unlike the public key check, an existing directory also passes.
		if( !privFile.isAbsolute() )
		{
			UIUtilities.addError(MessageFormat.format( getBundleString( "openPrivateKey.error.invalidPrivFile" ), privateKeyFile ) );
			isValid = false;
		}
		else if( !privFile.exists() )
		{
			UIUtilities.addError(MessageFormat.format( getBundleString( "openPrivateKey.error.privFileNotFound" ), privateKeyFile ) );
			isValid = false;
		}
		
		return isValid;
	}
}
