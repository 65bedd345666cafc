/*
 * Assembles a complete web user template by name. The base row comes from WebUserTemplateDAOImpl.
 * Its template id then drives separate lookups for groups, IP filter entries, the home directory
 * tree and extension attributes, all on the same connection. A shared mapper turns the extension
 * attribute map into a typed WebUserTemplateExtensionVO.
 */
package com.evtenia.ga.data.db.webusertemplate;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.ga.data.db.extension.ExtendedAttributeMapper;
import com.evtenia.ga.data.db.extension.WebUserExtensionDAOImpl;

import java.sql.Connection;
import java.util.Map;

public class WebUserTemplateDAO 
{
	/**
	 * Passed to getDetails together with the template id to select this template's extension
	 * attributes.
	 */
	private static final String ENTITY_TYPE="web.user.template";
	/**
	 * A single static mapper built for WebUserTemplateExtensionVO is reused by every call.
	 */
	private static final ExtendedAttributeMapper<WebUserTemplateExtensionVO> mapper =
			new ExtendedAttributeMapper<WebUserTemplateExtensionVO>(WebUserTemplateExtensionVO.class);
	
	public static WebUserTemplateVO findWebUserTemplate(Connection conn,String name) throws DAOException
	{
		WebUserTemplateVO vo=WebUserTemplateDAOImpl.findWebUserTemplate(conn, name);
		final int templateId=vo.getTemplateId();
		vo.setGroups(WebUserTemplateGroupDAOImpl.getGroups(conn, templateId));
		vo.setIpFilterEntries(WebUserTemplateIPFilterDAOImpl.getIpFilterEntries(conn, templateId));
		// getVirtualFiles throws NoDataFoundException when the template has no linked virtual
		// files, and nothing here catches it, so such a template fails to load.
		vo.setHomeDirectory(VirtualFileTemplateDAOImpl.getVirtualFiles(conn, templateId));
		Map<String,Object> map=WebUserExtensionDAOImpl.getDetails(conn, vo.getTemplateId(),
				WebUserTemplateDAO.ENTITY_TYPE);
		
		try {
			// Reflection failures while building the extension object are rethrown as
			// DAOException.
			vo.setExtension(mapper.loadExtendedAttributeVO(map));
			return(vo);
		}
		catch (InstantiationException | IllegalAccessException e) {
			throw new DAOException("Error instantiating entity.",e);
		}
	}
}
