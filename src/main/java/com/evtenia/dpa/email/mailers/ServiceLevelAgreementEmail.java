/*
 * Builds the service-level-agreement email. It only chooses the template file, preferring a
 * userdata copy over the proddata default. Every variable comes from the constructor argument
 * through AbstractServiceLevelAgreementEmail.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.sla.ServiceLevelAgreementEmailInfo;

import java.io.File;

public class ServiceLevelAgreementEmail extends AbstractServiceLevelAgreementEmail
{
	//	Constants ---------------------------------------------------------------
	private static final File USERDATA_TEMPLATE = GAFileUtilities.resolveFile("userdata/"+
																"emailtemplates/ServiceLevelAgreement.xml");

	private static final File PRODDATA_TEMPLATE = GAFileUtilities.resolveFile("proddata/"+
																"emailtemplates/ServiceLevelAgreement.xml");
	public ServiceLevelAgreementEmail(ServiceLevelAgreementEmailInfo var)
	{
		super(var);
	}
	
	@Override
	protected File getTemplateFile()
	{
		return USERDATA_TEMPLATE.exists() ? USERDATA_TEMPLATE : PRODDATA_TEMPLATE;
	}
}
