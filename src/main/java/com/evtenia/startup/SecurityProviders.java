package com.evtenia.startup;

import com.evtenia.dpa.util.SystemInfo;

import java.security.Provider;
import java.security.Security;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The security providers an installation's JVM has: BouncyCastle, and BouncyCastle's services
 * under the provider name the code asks for ({@link SystemInfo#getProviderName()}). The FIPS
 * edition of BouncyCastle that name belongs to cannot share the class path with the BouncyCastle
 * PKIX, PGP and mail libraries the code uses, so the same services stand under that name.
 */
final class SecurityProviders {

	private SecurityProviders() {
	}

	static synchronized void register() {
		// Returns if the named provider exists, so repeated calls register nothing. Synchronized
		// so two callers cannot both add it.
		if (Security.getProvider(SystemInfo.getProviderName()) != null) {
			return;
		}
		Provider bouncyCastle = new BouncyCastleProvider();
		// addProvider appends, so both providers rank after those already installed.
		Security.addProvider(bouncyCastle);
		Provider named = new Provider(SystemInfo.getProviderName(), bouncyCastle.getVersionStr(), bouncyCastle.getInfo()) {
			private static final long serialVersionUID = 1L;
		};
		// Copies BouncyCastle's service entries, so lookups by the named provider resolve to the
		// same implementations.
		for (Map.Entry<Object, Object> entry : bouncyCastle.entrySet()) {
			named.put(entry.getKey(), entry.getValue());
		}
		Security.addProvider(named);
	}
}
