/*
 * Changes the passphrase of one key in a public/secret ring pair after checking that the new
 * passphrase was typed the same way twice. execute validates first, then opens the ring files
 * named in the request and asks the ring to change the key's passphrase. It reports success or the
 * thrown error to the UI.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.pgp.ChangeKeyPassphraseRequest;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePGPKeyPassphraseAction extends AbstractAdminClientPGPAction {

	private static Logger LOGGER = LoggerFactory
			.getLogger( ChangePGPKeyPassphraseAction.class );

	private ChangeKeyPassphraseRequest request = null;

	public ChangePGPKeyPassphraseAction( ChangeKeyPassphraseRequest request ) {
		this.request = request;
	}

	public ChangeKeyPassphraseRequest getRequest() {
		return request;
	}

	public void setRequest( ChangeKeyPassphraseRequest request ) {
		this.request = request;
	}

	@Override
	protected AdminClientResponse execute() {
		if ( !isValid() ) {
			// On a mismatch, the ring files are never opened and setSuccessful is not called.
			return this.response;
		}
		KeyRing keyring = new KeyRing( new BasicBaseFile( request.getPubring() ),
				new BasicBaseFile( request.getSecring() ) );
		try {
			// Passphrases are passed as char arrays. Any Throwable from the ring is shown and
			// logged and leaves setSuccessful uncalled.
			keyring.changePassphrase( request.getKeyEntry().getKeyID(), request
					.getCurrentPassphrase().toCharArray(), request
					.getNewPassphrase().toCharArray() );
			String msg = getBundleString( "changeKeyPassphrase.info.updated" );
			UIUtilities.addInfo( MessageFormat.format( msg, request
					.getKeyEntry().getKeyIDHex() ) );
			this.response.setSuccessful( true );
		} catch ( Throwable e ) {
			UIUtilities.addError( e );
			LOGGER.error( e.getMessage(), e );
		}
		return response;
	}

	private boolean isValid() {
		boolean valid = true;
		// Only the two new-passphrase fields are compared; the current passphrase is not checked
		// here.
		if ( !request.getNewPassphrase().equals(
				this.request.getNewPassphrase2() ) ) {
			UIUtilities
					.addError( getBundleString( "changeKeyPassphrase.error.passphraseMisMatch" ) );
			valid = false;
		}
		return valid;
	}

}
