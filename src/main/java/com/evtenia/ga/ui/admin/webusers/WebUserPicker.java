/*
 * Supplies AbstractPicker with web users for the given domains, together with a name and an
 * integer id for each, and rebuilds a user object from a name and id pair.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.util.AbstractPicker;

import java.util.List;

public class WebUserPicker extends AbstractPicker<WebUserVO>
{
	@Override
	protected List<WebUserVO> getAllAvailableMembers(List<DomainVO> domains)throws DAOException
	{
		return DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO().getWebUsers(false, domains);
	}

	@Override
	protected String getMemberName(WebUserVO member)
	{
		return member.getName();
	}

	@Override
	protected Integer getMemberId(WebUserVO member)
	{
		return member.getId();
	}
	
	/**
	 * Builds a new WebUserVO that holds only the name and id, with no other details.
	 */
	@Override
	protected WebUserVO createMember(String name, int memberId)
	{
		WebUserVO found = new WebUserVO();
		found.setName(name);
		found.setId(memberId);
		
		return found;
	}
}
