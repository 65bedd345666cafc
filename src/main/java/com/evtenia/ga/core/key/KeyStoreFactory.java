/*
 * Hands out new, unloaded KeyStore objects of JKS, PKCS12 or BCFKS type through a lazily created
 * singleton. At construction it captures the no-arg constructors of the classes that provide the
 * platform's default JKS and PKCS12 stores. getKeyStore can then bind each new store to its own
 * provider instance where newProvider permits. BCFKS stores come from the provider named by
 * SystemInfo, and every failure is rethrown as a RuntimeException.
 */
package com.evtenia.ga.core.key;

import com.evtenia.commons.ssl.KeyStoreType;
import com.evtenia.dpa.util.SystemInfo;

import java.lang.reflect.Constructor;
import java.security.KeyStore;
import java.security.Provider;

public class KeyStoreFactory {

	private final Constructor<? extends Provider> jksProviderConstructor;
    private final Constructor<? extends Provider> pkcs12ProviderConstructor;

    private KeyStoreFactory() {
        try {
        	// getConstructor needs a public no-arg constructor; if there is none, the
        	// NoSuchMethodException is wrapped below.
        	jksProviderConstructor= KeyStore.getInstance(KeyStoreType.JKS.toString()).getProvider().getClass().getConstructor();
            pkcs12ProviderConstructor= KeyStore.getInstance(KeyStoreType.PKCS12.toString()).getProvider().getClass().getConstructor();
        } 
        catch(Exception e) {
            throw new RuntimeException(e.getMessage(),e);
        }
    }

    /**
     * INSTANCE is built on the first getInstance call; if the constructor throws, that call fails
     * with ExceptionInInitializerError.
     */
    private static class KeyStoreFactoryHolder {    
        public final static KeyStoreFactory INSTANCE= new KeyStoreFactory();
    }
	
	public static KeyStoreFactory getInstance() {
		return KeyStoreFactoryHolder.INSTANCE;
	}
	
	// Each key store gets its own new provider instance, where the provider's package is open to
	// this class; the JDK's own providers are in packages it does not export, so their shared
	// instance is used.
	private static Provider newProvider(Constructor<? extends Provider> constructor, KeyStoreType type) throws Exception {
		Class<?> providerClass = constructor.getDeclaringClass();
		return providerClass.getModule().isExported(providerClass.getPackageName())
			? constructor.newInstance() : KeyStore.getInstance(type.toString()).getProvider();
	}

	private KeyStore getJKS()
	{		
		try { 
			return KeyStore.getInstance(KeyStoreType.JKS.toString(),newProvider(jksProviderConstructor, KeyStoreType.JKS));
		} 
		catch(Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
	}
	
	private KeyStore getPKCS12() {
		try { 
			return KeyStore.getInstance(KeyStoreType.PKCS12.toString(),newProvider(pkcs12ProviderConstructor, KeyStoreType.PKCS12));
		} 
		catch(Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
	}
	
	public KeyStore getKeyStore(KeyStoreType type)
	{
		try { 
			switch(type) {
			case PKCS12:
				return getPKCS12();
			case BCFKS:
				return KeyStore.getInstance("BCFKS",SystemInfo.getProviderName());
			// Every type other than PKCS12 and BCFKS, JKS included, gets a JKS store.
			default:
				return getJKS();
			}
		}
		catch(Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
	}
}
