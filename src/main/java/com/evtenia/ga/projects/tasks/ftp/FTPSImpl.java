package com.evtenia.ga.projects.tasks.ftp;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * An FTP session protected by SSL/TLS (implicit or explicit), over Apache Commons Net. The data
 * connection is protected too (PROT P).
 */
public class FTPSImpl extends FTPImpl
{
	public FTPSImpl(int domainId, FTPSConnectionInfo info)
	{
		super(domainId, info);
	}

	@Override
	public String getType()
	{
		return "ftps";
	}

	@Override
	protected FTPClient createClient() throws FTPInterfaceException
	{
		FTPSConnectionInfo i = (FTPSConnectionInfo) this.info;
		try
		{
			// A null protocol falls back to "TLS", the same as the field's default. An unknown
			// name throws NoSuchAlgorithmException, which is wrapped below.
			SSLContext context = SSLContext.getInstance(i.getSslContextProtocol() == null ? "TLS" : i.getSslContextProtocol());
			// Null trust managers make the context use the JVM's default trust store. Only
			// implicitTrust swaps in AcceptAll.
			context.init(null, i.isImplicitTrust() ? new TrustManager[] { new AcceptAll() } : null, null);
			// Implicit mode starts TLS as soon as the socket opens. Explicit mode sends AUTH TLS
			// over the plain connection.
			return new FTPSClient(i.isImplicit(), context);
		}
		catch (NoSuchAlgorithmException | KeyManagementException e)
		{
			throw new FTPInterfaceException(e);
		}
	}

	@Override
	protected void afterLogin() throws IOException
	{
		// This cast holds because createClient always returns an FTPSClient.
		FTPSClient c = (FTPSClient) this.client;
		// PBSZ must come before PROT, with size 0 because TLS needs no buffer. PROT P encrypts the
		// data connections as well as the control one.
		c.execPBSZ(0);
		c.execPROT("P");
	}

	/**
	 * Accepts any server certificate; used only when the resource asks for implicit trust.
	 */
	private static final class AcceptAll implements X509TrustManager
	{
		public void checkClientTrusted(X509Certificate[] chain, String authType)
		{
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
		{
		}

		public X509Certificate[] getAcceptedIssuers()
		{
			return new X509Certificate[0];
		}
	}
}
