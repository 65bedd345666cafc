/*
 * Wraps a role list as a selectable PrimeFaces data model whose row key is the role id: getRowKey
 * emits it and getRowData maps it back.
 */
package com.evtenia.ga.ui.admin.users.roles;

import com.evtenia.ga.data.db.user.RoleVO;

import java.util.List;

import javax.faces.model.ListDataModel;

import org.primefaces.model.SelectableDataModel;

public class RoleDataModel extends ListDataModel<RoleVO> implements SelectableDataModel<RoleVO>
{

    public RoleDataModel(List<RoleVO> data)
    {
        super(data);
    }

    @Override
    public RoleVO getRowData(String rowKey)
    {
        @SuppressWarnings("unchecked")
        List<RoleVO> roles = (List<RoleVO>) getWrappedData();
        // A key that isn't a decimal integer throws NumberFormatException, and a key matching no
        // role yields null after a linear scan.
        int id = Integer.parseInt(rowKey);
        for (RoleVO role : roles)
        {
            if (role.getId() == id)
            {
                return role;
            }
        }
        return null;
    }

    @Override
    public Object getRowKey(RoleVO role)
    {
        return role.getId();
    }

}
