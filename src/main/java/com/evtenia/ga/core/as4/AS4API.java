/*
 * Static facade that forwards each call unchanged to AS4Controller, whose methods are protected.
 * It holds no state and opens no resources itself. Connections and key loading happen in the
 * controller.
 */
package com.evtenia.ga.core.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.as4.in.AS4InMessage;
import com.evtenia.ga.data.db.as4.messagechannel.PullProcessingModeVO;

import java.security.cert.X509Certificate;

/**
 * Interface to AS4 business logic. Wrappers for all methods in
 * {@link AS4Controller}
 */
public class AS4API {

	public static PushPModeLookupResponse lookupMatchingPMode(AS4InMessage msg)
			throws DAOException, AS4Exception {
		return AS4Controller.lookupMatchingPMode(msg);
	}

	public static LookupPotentialPModesResult lookupPotentialPModes(
			String channelName, boolean auth, boolean decryption)
			throws DAOException, AS4Exception {
		return AS4Controller
				.lookupPotentialPModes(channelName, auth, decryption);
	}

	public static PullKeyContexts getPullKeyContexts(
			PullProcessingModeVO pmode, WebUserVO internal, boolean decryption)
			throws AS4Exception, DAOException {
		return AS4Controller.getPullKeyContexts(pmode, internal, decryption);
	}

	/**
	 * The fingerprint argument replaces the partner's stored one for this lookup. The result may
	 * be empty when loading fails, because certificate errors are only logged.
	 */
	public static X509Certificate[] getAS4AuthenticationCertificates(int userId, String fingerprint) throws DAOException {
		return AS4Controller.getAS4AuthenticationCertificates(userId,
				fingerprint);
	}

}
