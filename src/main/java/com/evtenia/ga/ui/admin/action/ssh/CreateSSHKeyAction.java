/*
 * Generates a new DSA or RSA key pair, writes its public half to one file and its
 * passphrase-encrypted private half to another, both chosen in the request. execute first calls
 * isValid, which checks the passphrase pair and resolves both destinations into the publicFile and
 * privateFile fields; execute writes through those fields, so isValid must run first. The public
 * key is wrapped as an SSH key, formatted as OpenSSH or SECSH and copied out, then the private key
 * is encoded with the requested cipher. Errors go to UIUtilities, and success is set only after
 * both files are written.
 */
package com.evtenia.ga.ui.admin.action.ssh;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.crypto.AsymmetricKeyPairGenerator;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.kms.key.ssh.SSHKeyWorker;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.ssh.CreateSSHKeyRequest;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh.components.jce.Ssh2DsaPublicKey;
import com.maverick.ssh.components.jce.Ssh2RsaPublicKey;
import com.sshtools.publickey.SECSHPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.ByteArrayInputStream;
import java.io.OutputStreamWriter;
import java.security.KeyPair;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateSSHKeyAction extends AbstractAdminClientSSHAction
{
	private static Logger LOGGER = LoggerFactory.getLogger(CreateSSHKeyAction.class);

	private CreateSSHKeyRequest request = null;
	private LocalFile privateFile = null;
	private LocalFile publicFile = null;
	
	public CreateSSHKeyAction( CreateSSHKeyRequest request )
	{
		this.request = request;
	}
	
	@Override
	protected AdminClientResponse execute()
	{
		// On a validation failure the response goes back as is, since isValid has already added
		// its messages.
		if( !isValid() ) return response;
		
		String user = AdminClientUIUtilities.getCurrentUser();
		try
		{
			AsymmetricKeyType keyType = AsymmetricKeyType.parse( request.getKeyType() );
			KeyPair keyPair = AsymmetricKeyPairGenerator.generate(keyType, request.getKeySize() );
		
			SshPublicKey sshPubKey = null;
			switch( keyType )
			{
				case DSA:
					sshPubKey = new Ssh2DsaPublicKey( (DSAPublicKey)keyPair.getPublic() );
					break;
				
				case RSA:
					sshPubKey = new Ssh2RsaPublicKey( (RSAPublicKey)keyPair.getPublic() );
					break;
					
				default:
					// Any other parsed type is rejected only after the key pair has been
					// generated; the exception is caught below and shown to the user.
					throw new IllegalArgumentException( MessageFormat.format( getBundleString( "createKey.error.invalidType" ), keyType ) );
			}
			
			// Format codes of SshPublicKeyFileFactory: 0 = OpenSSH, 1 = SECSH
			int format = -1;
			PublicKeyFormat pubFormat = PublicKeyFormat.parse( request.getPublicKeyFormat() );
			switch( pubFormat )
			{
				case OpenSSH: 
					format = 0; 
					break;
				
				case SecureShell: 
					format = 1; 
					break;
					
				default:
					// An unsupported format returns before either file is written and without
					// marking success.
					UIUtilities.addError(getBundleString("createKey.error.invalidFormat") );
					return response;
			}
			
			SshPublicKeyFile pubKeyFile = SshPublicKeyFileFactory.create( sshPubKey, request.getComment(), format );
			// The public file is written before the private one, so if encoding the private key
			// fails the public file is already on disk.
			FileUtilities.copy( new ByteArrayInputStream( pubKeyFile.getFormattedKey() ), publicFile.getOutputStream() );
			if( pubKeyFile instanceof SECSHPublicKeyFile )
			{
				((SECSHPublicKeyFile)pubKeyFile).setHeaderValue( "Subject", user );
				((SECSHPublicKeyFile)pubKeyFile).setHeaderValue( "x-Generator", "GoAnywhere " + ProductInformation.PRODUCT_VERSION );
			}
			
			OutputStreamWriter out = null;
			try
			{
				out = new OutputStreamWriter( privateFile.getOutputStream() );
				SSHKeyWorker.encodePrivateKey(keyPair.getPrivate(), request.getEncryptionAlgorithm(), request.getPassphrase(), out );
			}
			finally
			{
				// Closing in finally releases the private file's stream even when encoding throws.
				if( out != null ) out.close();
			}
			
				
			UIUtilities.addInfo( getBundleString("createKey.info.created") );
			response.setSuccessful( true );
		}
		catch( Throwable t )
		{
			UIUtilities.addError(t);
			LOGGER.error(t.getMessage(), t);
		}
		return response;
	}

	/**
	 * Returns null after adding a resource-directory error when ResourcePathUtilities rejects the
	 * path for this key type; otherwise resolves the path against the selected domains, which can
	 * throw the domain access error handled in isValid.
	 */
	private LocalFile getDestinationFile( String type, String path ) throws FileSystemException
	{
		if( !ResourcePathUtilities.validateFilePath( type, path ) )
		{
			String message = MessageFormat.format( CommonMessages.getUIString( "error.resourceDir", AdminClientUIUtilities.getCurrentLanguage() ), path );
			UIUtilities.addError(message);
			return null;
		}
		
		return FileSystemUtilities.resolveLocalFile( AdminClientUIUtilities.getSelectedDomainIds(), path );
	}
	
	private boolean isValid()
	{
		LocalFile privFile = null;
		boolean isValid = true;
		
		// Every check runs even after one fails, so the user sees all problems from a single
		// submit.
		if( !request.getPassphrase().equals( request.getPassphrase2() ) )
		{
			UIUtilities.addError( getBundleString( "createKey.error.passphraseMismatch" ) );
			isValid = false;
		}
			
		try
		{
			// Assigning the field here is what hands the destination to execute.
			publicFile = getDestinationFile( "public", request.getPublicKeyFile() );
			if( publicFile==null )
				isValid = false;
			else if( !publicFile.isAbsolute() )
			{
				UIUtilities.addError(MessageFormat.format( getBundleString( "error.invalidPubFile" ), publicFile ) );
				isValid = false;
			}
			else if( publicFile.exists() )
			{
				UIUtilities.addError(MessageFormat.format( getBundleString( "error.pubFileAlreadyExists" ), publicFile ) );
				isValid = false;
			}
		
			privFile = getDestinationFile( "private", request.getPrivateKeyFile() );
			// The field is set even if a later check fails; execute never reaches it then, because
			// isValid returns false.
			privateFile = privFile;
			if( privFile==null )
				isValid = false;
			else if( !privFile.isAbsolute() )
			{
				UIUtilities.addError(MessageFormat.format( getBundleString( "error.invalidPrivFile" ), privFile ) );
				isValid = false;
			}
			else if( privFile.exists() )
			{
				UIUtilities.addError(MessageFormat.format( getBundleString( "error.privFileAlreadyExists" ), privFile ) );
				isValid = false;
			}
			
			// Both paths must differ, otherwise the private key would be written over the public
			// key file.
			if( publicFile != null && privFile != null && publicFile.equals( privFile ) )
			{
				UIUtilities.addError( getBundleString("error.keyFilesSame") );
				isValid = false;
			}
		}
		catch( DomainAccessFileSystemException f )
		{
			// Domain access problems are shown to the user, while other file system errors are
			// only logged and leave no UI message.
			UIUtilities.addError(f.getMessage() );
			isValid = false;
		}
		catch( FileSystemException f )
		{
			LOGGER.error(f.getMessage(), f);
			isValid = false;
		}
		
		return isValid;
	}
}
