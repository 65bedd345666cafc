/*
 * Wraps a list of SSH keys for a selectable PrimeFaces table, using each key's id as the row key.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.ga.ui.admin.kms.ssh.SSHKeyUI;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class WebUserSSHKeyDataModel extends ListDataModel<SSHKeyUI> implements SelectableDataModel<SSHKeyUI>
{
	public WebUserSSHKeyDataModel(List<SSHKeyUI> keysList)
	{
		super(keysList);
	}
	
	@Override
	public SSHKeyUI getRowData(String rowKey)
	{
		List<SSHKeyUI> itemList = (List<SSHKeyUI>)getWrappedData();

		for(SSHKeyUI user: itemList)
		{
			// Compares the string form of the key id with the row key; returns null when no key
			// matches.
			if(String.valueOf(user.getKeyId()).equals(rowKey))
				return user;
		}

		return null;
	}

	@Override
	public Object getRowKey(SSHKeyUI key)
	{
		return key.getKeyId();
	}
}
