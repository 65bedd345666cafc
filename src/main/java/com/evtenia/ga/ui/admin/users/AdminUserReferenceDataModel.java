/*
 * Wraps a list of user references as a JSF ListDataModel so a table can iterate and count its
 * rows.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.ga.data.db.user.AdminUserReferenceVO;

import java.util.List;

import javax.faces.model.ListDataModel;

public class AdminUserReferenceDataModel extends ListDataModel<AdminUserReferenceVO>
{
    public AdminUserReferenceDataModel(List<AdminUserReferenceVO> data)
    {
        super(data);
    }
}
