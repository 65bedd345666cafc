/*
 * Wraps a list of login methods as a JSF table model whose rows can be selected by key, with each
 * row's method ID as the key.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

/**
 * 
 * Model object used to represent data for the Login Methods List View.
 *
 */
public class LoginMethodDataModel extends ListDataModel<LoginMethodVO> 
	implements SelectableDataModel<LoginMethodVO> {

	public LoginMethodDataModel(List<LoginMethodVO> loginMethods) {
		super(loginMethods);
	}

	@SuppressWarnings("unchecked")
	@Override
	public LoginMethodVO getRowData(String rowKey) {
		
		List<LoginMethodVO> loginMethods = (List<LoginMethodVO>) getWrappedData();
		
		// A key that is not a whole number throws NumberFormatException here.
		int methodId = Integer.parseInt(rowKey);

		for (LoginMethodVO loginMethod : loginMethods) {

			if (loginMethod.getMethodId() == methodId) {
				return loginMethod;
			}
		}

		// Returns null when no method in the list has the given ID.
		return null;
	}

	@Override
	public Object getRowKey(LoginMethodVO loginMethod) {
		
		// This key must match what getRowData parses: ID 7 becomes the key "7", which parses back
		// to 7.
		return loginMethod.getMethodId();
	}
}
