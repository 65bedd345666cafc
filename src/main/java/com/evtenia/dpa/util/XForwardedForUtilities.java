package com.evtenia.dpa.util;

import com.evtenia.commons.StringUtilities;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for handling pattern matching of specific IP addresses against an X-Forwarded-For IP
 *
 */
public class XForwardedForUtilities {

	/**
	 * Retrieve the remote IP address from the Enumeration and Pattern
	 *
	 * @param trustedIPsPattern   Pattern used to determine the trusted IP addresses
	 * @param requestHeaders      the Enumeration of request headers
	 * @return the remote IP address, or null if there are no header values
	 */
	public static String getRemoteIP(Pattern trustedIPsPattern, Enumeration<String> requestHeaders) {
		// Several X-Forwarded-For headers are joined with commas, so values spread across headers
		// and lists within one header are treated alike.
		StringBuilder sb = new StringBuilder();

		String remoteIP = null;

		// Retrieve the x-forwarded-for ip values in the request header
		// Multiple headers with same key = x-forwarded-for
		while (requestHeaders.hasMoreElements()) {
			// add a comma between values if needed
			if (sb.length() > 0) {
				sb.append(",");
			}
			String headerIP = requestHeaders.nextElement();
			sb.append(headerIP);
		}

		if(sb.length() > 0) {
			
			// Split the ip header ip values to remove trusted ips

			String[] ipArray = sb.toString().split(",");

			// Iterate backwards over the ip addresses until we encounter an ip address that is not whitelisted
			for(int i = ipArray.length - 1; i >= 0; i--) {
				String ip = ipArray[i];
				remoteIP = ip;
				Matcher matcher = trustedIPsPattern.matcher(ip);
				if(!matcher.matches()){
					break;
				}
			}
			
			if(StringUtilities.isNotEmpty(remoteIP)) {
				try {
					// attempt to resolve to an IP address
					remoteIP = InetAddress.getByName(remoteIP).getHostAddress();
				} catch (UnknownHostException e) {
					// unable to resolve so trim any whitespace
					remoteIP = remoteIP.trim();
				}
			}
		} 

		// This is null when no header values were present.
		return remoteIP;
	}
}
