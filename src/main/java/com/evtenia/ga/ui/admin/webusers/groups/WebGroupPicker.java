package com.evtenia.ga.ui.admin.webusers.groups;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.util.AbstractPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility helper class to support picking Web User Groups.
 */
public class WebGroupPicker extends AbstractPicker<WebGroupVO>
{
	/**
	 * Gets the web groups of the given domains that can be picked
	 */
	@Override
	protected List<WebGroupVO> getAllAvailableMembers(List<DomainVO> domains)
	        throws DAOException
	{
		List<WebGroupVO> availableGroups = new ArrayList<WebGroupVO>();

		// get available web groups
		List<WebGroupVO> groups = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS)
		        .getWebGroupDAO()
		        .getGroups(domains, true);

		for (WebGroupVO vo : groups)
		{
			// add only the groups that don't use a login method
			if (vo.getLoginMethodID() == -1)
				availableGroups.add(vo);
		}

		return availableGroups;
	}

	/** String getMemberName(MEMBERTYPE vo) */
	@Override
	protected String getMemberName(WebGroupVO vo)
	{
		return vo.getName();
	}

	/** Integer getMemberId(MEMBERTYPE vo) */
	@Override
	protected Integer getMemberId(WebGroupVO vo)
	{
		return vo.getId();
	}

	/** MEMBERTYPE createMember(String userName, int id) */
	@Override
	protected WebGroupVO createMember(String userName, int id)
	{
		WebGroupVO vo = new WebGroupVO();
		vo.setName(userName);
		vo.setId(id);

		return vo;
	}
}
