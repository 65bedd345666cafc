package com.evtenia.ga.core.as4.in;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.wss4j.common.ext.WSPasswordCallback;

/**
 * Answers WSS4J's password requests. The keys AS4 uses are handed to WSS4J already opened (see
 * CryptoPrivateKey), and user name tokens are checked by their own validator, so no password is
 * ever looked up: an empty one is given.
 */
public class PasswordCallbackHandler implements CallbackHandler {

	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (callback instanceof WSPasswordCallback) {
				WSPasswordCallback pc = (WSPasswordCallback) callback;
				// A password that WSS4J has already set is kept, and only a missing one becomes
				// "". Any other callback type is refused.
				if (pc.getPassword() == null) {
					pc.setPassword("");
				}
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}
}
