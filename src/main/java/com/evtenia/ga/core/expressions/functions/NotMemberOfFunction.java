/*
 * Implements a NotMemberOf expression function that answers whether a named web user lacks
 * membership in a named web group. It looks up the user's groups through the relational DAO
 * factory and returns false as soon as one name matches, ignoring case. A user the DAO reports as
 * not found, or a null group list, gives true, while other DAO failures become
 * ExpressionException.
 */
package com.evtenia.ga.core.expressions.functions;

import com.evtenia.commons.expressions.ExpressionException;
import com.evtenia.commons.expressions.ExpressionUtilities;
import com.evtenia.commons.expressions.FunctionDefinition;
import com.evtenia.commons.expressions.FunctionInterface;
import com.evtenia.commons.expressions.FunctionParameter;
import com.evtenia.commons.expressions.FunctionParameterType;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;

import java.util.ArrayList;
import java.util.List;

public class NotMemberOfFunction implements FunctionInterface {
	private final FunctionDefinition definition;
	private static NotMemberOfFunction instance = new NotMemberOfFunction();

	public static NotMemberOfFunction getInstance() {
		return instance;
	}

	@Override
	public FunctionDefinition getDefinition() {
		return definition;
	}

	private NotMemberOfFunction() {
		List<FunctionParameter> parameters = new ArrayList<FunctionParameter>(3);
		parameters.add(new FunctionParameter("webUserName", FunctionParameterType.STRING, true));
		parameters.add(new FunctionParameter("webUserGroupName", FunctionParameterType.STRING, true));
		definition = new FunctionDefinition("NotMemberOf", FunctionParameterType.BOOLEAN, parameters);
	}

	@Override
	public Object evaluate(ArrayList<Object> parameters) {
		final String webUserName = ExpressionUtilities.internalValidateString(definition, 1, parameters.get(0));
		final String webUserGroupName = ExpressionUtilities.internalValidateString(definition, 2, parameters.get(1));

		// A null user name gives false, the same result MemberOf gives for it, and no query is
		// made.
		if (webUserName == null) {
			return false;
		}

		WebUserDAO webuserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		try {
			List<WebGroupVO> groups = webuserDAO.getWebUserGroups(webUserName).getGroups();
			if (groups != null) {
				for (WebGroupVO group : groups) {
					// A case-insensitive match such as "Admins" against "admins" means the user is
					// a member, so the result is false.
					if (group.getName().equalsIgnoreCase(webUserGroupName)) {
						return false;
					}
				}
			}
		} catch (NoDataFoundException e) {
			// unknown web user: not a member of any group
		} catch (DAOException e) {
			// Keeps the DAO message and cause while surfacing it as an expression error.
			throw new ExpressionException(e.getMessage(), e);
		}
		// Reached when no group matched, the group list was null or empty, or the user was
		// unknown.
		return true;
	}

}
