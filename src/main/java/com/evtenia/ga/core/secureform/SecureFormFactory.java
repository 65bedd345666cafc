/*
 * Builds a new secure form of the given type and fills in its creation defaults: the domain looked
 * up by id, creator and modifier set to the session's user name, ACTIVE status, component version
 * 1, empty web group and web user lists, branding and web client on, and embedding set to
 * NO_WEBSITE.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.EmbeddingPermission;

import java.util.ArrayList;

public class SecureFormFactory
{
	/**
	 * Creates the new form.
	 * 
	 * @param type_p
	 *            the type_p
	 * @param domainId_p
	 *            the domain id_p
	 * @param us_p
	 *            the us_p
	 * 
	 * @return the secure form vo
	 */
	protected static SecureFormVO createForm(SFType type_p, int domainId_p, UserSession us_p)
	{
		SecureFormVO f = null;
		switch (type_p)
		{
			case CUSTOM:
				f = createCustomForm(us_p);
				break;
			// Any type other than CUSTOM throws here, before any default is applied; a null type
			// fails in the switch itself with a NullPointerException.
			default:
				throw new IllegalArgumentException("Unknown Form Type");	
		}

		f.setDomain(DomainAPI.getDomain(domainId_p));
		f.setCreatedBy(us_p.getUserName());
		f.setModifiedBy(us_p.getUserName());
		f.setStatus(SFStatus.ACTIVE);
		f.setComponentVersion(1);
		f.setWebGroups(new ArrayList<>());
		f.setWebUsers(new ArrayList<>());
		f.setIncludeBranding(true);
		f.setWebClientEnabled(true);
		f.setAllowEmbedding(EmbeddingPermission.NO_WEBSITE);
		return f;
	}

	private static SecureFormVO createCustomForm(UserSession us_p)
	{
		SecureFormVO form = new SecureFormVO();
		form.setFormType(SFType.CUSTOM);
		return form;
	}
}
