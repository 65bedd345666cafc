/*
 * Wraps one fetched API key record in its UI object when the form is built; the view page reads
 * that object through getApiKey.
 */
package com.evtenia.ga.ui.admin.users.apikeys;

import com.evtenia.ga.data.db.user.apikey.AdminUserAPIKeyVO;

public class ViewAdminUserAPIKeyForm{
    public static final String FORM_ID = "viewAdminUserAPIKeyForm";
    public static final String NAVIGATION_ID = "viewAdminUserAPIKey";

    private AdminUserAPIKeyUI apiKey = null;

    public ViewAdminUserAPIKeyForm(AdminUserAPIKeyVO vo){
        apiKey = new AdminUserAPIKeyUI(vo);
    }

    public AdminUserAPIKeyUI getApiKey(){
        return apiKey;
    }

}
