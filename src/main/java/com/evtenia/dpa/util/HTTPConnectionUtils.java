/*
 * Opens and connects an HttpURLConnection through the HTTP proxy in the current DPASettings, or
 * directly when the proxy type is DIRECT. Proxy credentials are stored on the ProxyAuthenticator
 * instance and stay there after the call.
 */
package com.evtenia.dpa.util;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.net.ProxyAuthenticator;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class HTTPConnectionUtils
{
	public static HttpURLConnection getHttpUrlConnection(URL url) throws IOException
	{
		Proxy proxy = null;
		DPASettings settings = DPASettings.getCurrentSettings();
		HttpURLConnection connection = null;
		Proxy.Type proxyType = settings.getHttpProxyType();
		if (proxyType != Proxy.Type.DIRECT)
		{
			String proxyHost = settings.getHttpProxyHost();
			String proxyUsername = settings.getHttpProxyUsername();
			String proxyPassword = settings.getHttpProxyPassword();
			// A username with a null password is stored with an empty password. No username sets
			// both values to empty strings, replacing any set by an earlier call.
			if (!StringUtilities.isEmpty(proxyUsername))
			{
				if (proxyPassword != null)
				{
					ProxyAuthenticator.getInstance().setCredentials(proxyUsername, proxyPassword);
				}
				else
				{
					ProxyAuthenticator.getInstance().setCredentials(proxyUsername, "");
				}
			}
			else
			{
				ProxyAuthenticator.getInstance().setCredentials("", "");
			}
			int proxyPort = settings.getHttpProxyPort();
			InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPort);
			proxy = new Proxy(proxyType, addr);
			connection = (HttpURLConnection) url.openConnection(proxy);
		}
		else
		{
			connection = (HttpURLConnection) url.openConnection();
		}
		
		// This must come before connect, because HttpURLConnection rejects request properties once
		// connected.
		connection.setRequestProperty("User-Agent", "GoAnywhere/" + ProductInformation.PRODUCT_VERSION);
		
		connection.connect();
		
		return connection;
	}
}
