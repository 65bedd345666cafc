package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.ServiceLevelAgreementVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.sla.ServiceLevelAgreementDefinition;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

import ipworkszip.IPWorksZipException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Records service level agreement changes with a compressed XML snapshot. marshallObject pairs the
 * agreement VO with its definition in a codec and encodes that to XML with the default bean
 * configuration. It then converts the text to UTF-8 bytes and compresses them. The id, name and
 * domain come from the VO, and restoreVersion and compareVersions are empty.
 */
public class AdminLogServiceLevelAgreementWorker extends AbstractAdminLogWorker
{
	private ServiceLevelAgreementVO slaVO = null;
	/**
	 * The definition is stored only so marshallObject can give it to the codec with the VO,
	 * putting both in the snapshot.
	 */
	private ServiceLevelAgreementDefinition slaDefinition = null;

	public AdminLogServiceLevelAgreementWorker(AdminActionType actionType, ServiceLevelAgreementVO slaVO, 
		ServiceLevelAgreementDefinition slaDefinition, UserSession userSession) 
	{
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.slaVO = slaVO;
		this.slaDefinition = slaDefinition;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	@Override
	public void restoreVersion()
	{
	}

	@Override
	public void compareVersions()
	{
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		Writer writer = null;
		
		try
		{
			// Combining VO and definition in one codec yields a single XML document per entry.
			ServiceLevelAgreementVOCodec codec = new ServiceLevelAgreementVOCodec(slaVO, slaDefinition);
			
			writer = new StringWriter();
			new XMLBeanEncoder(BeanConfig.getDefaultConfig()).encode(codec, writer);
			
			// Compression happens inside the try, so the finally block runs after the bytes are
			// produced, and also when encoding throws.
			return AdminLogUtilities.compressObject(writer.toString().getBytes("UTF-8"));
		}
		finally
		{
			if(writer != null)
				try { writer.close(); } catch (IOException e) {}
		}
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.SERVICE_LEVEL_AGREEMENT;
	}

	@Override
	public int getComponentId()
	{
		return slaVO.getId();
	}

	@Override
	public String getComponentName()
	{
		return slaVO.getName();
	}

	@Override
	protected int getDomainId()
	{
		return slaVO.getDomain().getId();
	}
}
