/*
 * Removes a list of keys from a public/secret ring pair and reports what was deleted. An empty
 * list is refused before the rings are opened. Otherwise the ring deletes all entries in one call,
 * and the message names the key ID when one key was removed or the count when several were.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.crypto.pgp.PGPUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeletePGPKeyAction extends AbstractAdminClientPGPAction {

	private static Logger LOGGER = LoggerFactory
			.getLogger( DeletePGPKeyAction.class );

	private String pubring = null;
	private String secring = null;
	private List<OpenPGPKeyEntry> keys = null;

	public DeletePGPKeyAction( String pubring, String secring,
			List<OpenPGPKeyEntry> keys ) {
		this.pubring = pubring;
		this.secring = secring;
		this.keys = keys;
	}

	@Override
	protected AdminClientResponse execute() {
		if ( keys.size() == 0 ) {
			UIUtilities.addError( getBundleString( "error.keysRequired" ) );
			return response;
		}
		// Ring paths go straight into BasicBaseFile as given, without keyRingFile.
		KeyRing keyRing = new KeyRing( new BasicBaseFile( pubring ),
				new BasicBaseFile( secring ) );
		try {
			keyRing.delete( keys );
			// With more than one key the message shows keys.size(), e.g. 3; with exactly one it
			// shows that key's ID in hex.
			if ( keys.size() > 1 ) {
				String msg = getBundleString( "delete.info.deletedKeys" );
				UIUtilities.addInfo( MessageFormat.format( msg, keys.size() ) );
			} else {
				String msg = getBundleString( "delete.info.deletedKey" );
				String id = PGPUtilities.toHexKeyID( keys.get( 0 ).getKeyID() );
				UIUtilities.addInfo( MessageFormat.format( msg, id ) );
			}
			this.response.setSuccessful( true );
		} catch ( Throwable e ) {
			// Any failure from delete is shown and logged, and setSuccessful is not called.
			UIUtilities.addError( e );
			LOGGER.error( e.getMessage(), e );
		}
		return response;
	}

}
