/*
 * Implements a MemberOf expression function that answers whether a named web user belongs to a
 * named web group. evaluate validates both string arguments, fetches the user's groups through the
 * relational DAO factory, and compares each group name with the requested one, ignoring case. A
 * null user name, a user the DAO reports as not found, or a null group list all give false; other
 * DAO failures become ExpressionException.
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

public class MemberOfFunction implements FunctionInterface {
	private final FunctionDefinition definition;
	private static MemberOfFunction instance = new MemberOfFunction();

	public static MemberOfFunction getInstance() {
		return instance;
	}

	@Override
	public FunctionDefinition getDefinition() {
		return definition;
	}

	private MemberOfFunction() {
		List<FunctionParameter> parameters = new ArrayList<FunctionParameter>(3);
		parameters.add(new FunctionParameter("webUserName", FunctionParameterType.STRING, true));
		parameters.add(new FunctionParameter("webUserGroupName", FunctionParameterType.STRING, true));
		definition = new FunctionDefinition("MemberOf", FunctionParameterType.BOOLEAN, parameters);
	}

	@Override
	public Object evaluate(ArrayList<Object> parameters) {
		final String webUserName = ExpressionUtilities.internalValidateString(definition, 1, parameters.get(0));
		final String webUserGroupName = ExpressionUtilities.internalValidateString(definition, 2, parameters.get(1));

		// Returns before any database access, so a null user name costs no query.
		if (webUserName == null) {
			return false;
		}

		WebUserDAO webuserDAO = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		try {
			List<WebGroupVO> groups = webuserDAO.getWebUserGroups(webUserName).getGroups();
			if (groups != null) {
				for (WebGroupVO group : groups) {
					// Case-insensitive: a group named "Admins" matches the argument "admins". A
					// null group argument never matches, since equalsIgnoreCase returns false for
					// null. The loop stops at the first match.
					if (group.getName().equalsIgnoreCase(webUserGroupName)) {
						return true;
					}
				}
			}
		} catch (NoDataFoundException e) {
			// unknown web user: not a member of any group
		} catch (DAOException e) {
			// Keeps the DAO message and cause while surfacing it as an expression error.
			throw new ExpressionException(e.getMessage(), e);
		}
		// Reached when the group list is null or empty, no name matched, or the user was not
		// found.
		return false;
	}

}
