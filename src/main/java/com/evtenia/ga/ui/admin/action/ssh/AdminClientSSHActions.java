package com.evtenia.ga.ui.admin.action.ssh;

import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.ssh.CreateSSHKeyRequest;

/**
 * Factory methods for SSH key actions; each builds a new action and runs it straight away, so no
 * state carries over between calls.
 */
public class AdminClientSSHActions
{
	/**
	 * Creates a {@link CreateSSHKeyAction} and executes it.
	 * @param request The request data for creating the key.
	 * @return A {@link AdminClientResponse} containing the result of 
	 * the action.
	 */
	public static AdminClientResponse createKey( CreateSSHKeyRequest request )
	{
		return new CreateSSHKeyAction( request ).execute();
	}
	
	/**
	 * Factory methods for SSH key actions; each builds a new action and runs it straight away, so
	 * no state carries over between calls.
	 */
	public static AdminClientResponse exportPrivateKeyFile( String privateKeyFile )
	{
		return new ExportSSHPrivateKeyFileAction(privateKeyFile).execute();
	}
	
	public static AdminClientResponse exportPublicKeyFile( String publicKeyFile, 
		PublicKeyFormat currentFormat, PublicKeyFormat newFormat )
	{
		return new ExportSSHPublicKeyFileAction(publicKeyFile, currentFormat, newFormat).execute();
	}
	
	public static AdminClientResponse openPublicKeyFile( String publicKeyFile )
	{
		return new OpenSSHPublicKeyAction(publicKeyFile).execute();
	}
	
	public static AdminClientResponse openPrivateKeyFile( String privateKeyFile )
	{
		return new OpenSSHPrivateKeyAction(privateKeyFile).execute();
	}
}
