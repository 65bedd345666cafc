/*
 * Wraps a UserVO as a row for the user listing: it passes fields through, formats the last login
 * time for display, keeps the raw timestamp for sorting, and reports certificate-only
 * authentication.
 */
package com.evtenia.ga.ui.admin.users;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.auth.AdminUserAuthType;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Timestamp;

public class AdminUserUI
{
    private UserVO vo = null;
    
    public AdminUserUI(UserVO vo) {
         this.vo = vo;
    }
    
    public UserVO getVo() {
        return vo;
    }
    
    public int getId()
    {
        return vo.getId();
    }
    
    public String getName()
    {
        return vo.getName();
    }
    
    public String getDescription() {
        return vo.getDescription();
    }
    
    public String getEmail()
    {
        return vo.getEmail();
    } 
    
    /**
     * Null when the user has never logged in. Otherwise the time is formatted with the timestamp
     * format from the current DPA settings.
     */
    public String getLastLoginDate()
    {
        String result = null;
        
        Timestamp tmp = vo.getLastLoginDate();
        
        if(tmp != null) {
            result = DPASettings.getCurrentSettings().getTimestampFormat().format(tmp);
        }
        
        return result;
    } 
    
    /**
     * Gives the table the raw timestamp to sort on, since the formatted text need not sort in time
     * order.
     */
    public Timestamp getLastLoginDateSort()
    {
        return vo.getLastLoginDate();
    }
    
    public int getLoginMethod() {
        return vo.getLoginMethod();
    }
    
    public boolean isAdmin()
    {
        return vo.isAdmin();
    }
    
    public boolean isEnabled()
    {
        return vo.isEnabled();
    }
    
    public boolean isLoginMethodInternal()
    {
    	return vo.isLoginMethodInternal();
    }
    
    /**
     * True only for the CERTIFICATE auth type, the same case in which AddUserForm stores no
     * password.
     */
    public boolean isCertificateAuthOnly()
    {
    	return vo.getAuthType()==AdminUserAuthType.CERTIFICATE;
    }
}
