/*
 * Filters requested TLS protocol names down to those that the JVM's default SSLContext supports,
 * using getSupportedProtocols as the reference list.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.StringUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TLSUtilities {

    private static final Logger LOGGER = LoggerFactory.getLogger(TLSUtilities.class);

        
    public static List<String> scrubForSupportedProtocols(String[] tlsProtocols) {

        String[] local = getSupportedProtocols();

        // The set serves only membership tests; the result keeps the caller's order and duplicates
        // and matches names exactly, so {"TLSv1.3", "", "SSLv2"} checked against {TLSv1.2,
        // TLSv1.3} gives [TLSv1.3].
        Set<String> supported = new TreeSet<>();
        for (String s : local) {
            supported.add(s);
        }
	List<String> newProtocols = new ArrayList<String>();
	for(String protocol : tlsProtocols) {
	    if(StringUtilities.isEmpty(protocol)) {
		continue;
	    }
	    if(supported.contains(protocol)) {
		newProtocols.add(protocol);	
	    }
	}
	return newProtocols;
    }

    
    public static String[] getSupportedProtocols() {

        String[] supportedProtocols = null;
        try {
            SSLContext context = SSLContext.getDefault();
            SSLParameters params = context.getSupportedSSLParameters();
            supportedProtocols = params.getProtocols();
        } catch (Exception eNoSuchAlgorithm) {
            LOGGER.error(eNoSuchAlgorithm.getMessage(), eNoSuchAlgorithm);
        }
        return supportedProtocols;
    }
}
