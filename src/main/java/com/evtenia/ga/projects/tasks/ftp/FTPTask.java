package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.TaskContainer;

/**
 * Transfers files with an FTP server.
 */
public class FTPTask extends AbstractFTPTask
{
	private static final long serialVersionUID = -3104104706286307839L;

	public static final String TAG_NAME = "ftp";
	public static final String FRIENDLY_NAME = "FTP";

	private String passiveAttribute = null;
	private String controlEncodingAttribute = null;

	public FTPTask(TaskContainer parent)
	{
		super(parent);
		// getFriendlyName is virtual, so a subclass such as FTPSTask labels itself "FTPS". This
		// works from the constructor only because those names are constants.
		this.label = getFriendlyName();
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	public String getResourceType()
	{
		return "ftp";
	}

	protected int getDefaultPort()
	{
		return 21;
	}

	public String getPassiveAttribute()
	{
		return this.passiveAttribute;
	}

	public void setPassiveAttribute(String value)
	{
		this.passiveAttribute = value;
	}

	public String getControlEncodingAttribute()
	{
		return this.controlEncodingAttribute;
	}

	public void setControlEncodingAttribute(String value)
	{
		this.controlEncodingAttribute = value;
	}

	/**
	 * Shared with FTPSTask. Passive mode and control encoding are set only when given; otherwise
	 * the FTPConnectionInfo defaults stay.
	 */
	protected void fillFTP(FTPConnectionInfo info) throws ExecutionException
	{
		fill(info);
		if (this.passiveAttribute != null)
			info.setPassive(isTrue(project.expandVariables(this.passiveAttribute)));
		if (this.controlEncodingAttribute != null)
			info.setControlEncoding(project.expandVariables(this.controlEncodingAttribute));
	}

	protected FTPInterface createSession() throws ExecutionException
	{
		FTPConnectionInfo info = new FTPConnectionInfo();
		fillFTP(info);
		// Projects without a domain context use domain 0.
		return new FTPImpl(project.getDomainContext() == null ? 0 : project.getDomainContext().getId(), info);
	}

	@Override
	public ProductFeature getProductFeature()
	{
		return ProductFeature.FTP_TASK;
	}
}
