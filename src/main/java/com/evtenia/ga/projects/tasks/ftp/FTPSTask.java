package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.TaskContainer;

/**
 * Transfers files with an FTP server over SSL/TLS.
 */
public class FTPSTask extends FTPTask
{
	private static final long serialVersionUID = 8120342640102938106L;

	public static final String TAG_NAME = "ftps";
	public static final String FRIENDLY_NAME = "FTPS";

	private String implicitSSLAttribute = null;
	private String implicitTrustAttribute = null;
	private String sslContextProtocolAttribute = null;

	public FTPSTask(TaskContainer parent)
	{
		super(parent);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	@Override
	public String getResourceType()
	{
		return "ftps";
	}

	@Override
	protected int getDefaultPort()
	{
		// Implicit SSL listens on 990 by convention. Explicit FTPS shares port 21 with plain FTP.
		return isTrue(this.implicitSSLAttribute) ? 990 : 21;
	}

	public String getImplicitSSLAttribute()
	{
		return this.implicitSSLAttribute;
	}

	public void setImplicitSSLAttribute(String value)
	{
		this.implicitSSLAttribute = value;
	}

	public String getImplicitTrustAttribute()
	{
		return this.implicitTrustAttribute;
	}

	public void setImplicitTrustAttribute(String value)
	{
		this.implicitTrustAttribute = value;
	}

	public String getSslContextProtocolAttribute()
	{
		return this.sslContextProtocolAttribute;
	}

	public void setSslContextProtocolAttribute(String value)
	{
		this.sslContextProtocolAttribute = value;
	}

	@Override
	protected FTPInterface createSession() throws ExecutionException
	{
		FTPSConnectionInfo info = new FTPSConnectionInfo();
		// Each attribute is variable-expanded before it is tested for true or false.
		info.setImplicit(isTrue(project.expandVariables(this.implicitSSLAttribute)));
		fillFTP(info);
		info.setImplicitTrust(isTrue(project.expandVariables(this.implicitTrustAttribute)));
		// Without the attribute, the connection info keeps its "TLS" default.
		if (this.sslContextProtocolAttribute != null)
			info.setSslContextProtocol(project.expandVariables(this.sslContextProtocolAttribute));
		// Projects without a domain context use domain 0.
		return new FTPSImpl(project.getDomainContext() == null ? 0 : project.getDomainContext().getId(), info);
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.SECURE_FTP_TASK;
	}
}
