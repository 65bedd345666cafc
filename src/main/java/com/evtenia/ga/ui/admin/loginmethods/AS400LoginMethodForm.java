package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class AS400LoginMethodForm.
 */
public class AS400LoginMethodForm extends LoginMethodSettingForm implements Serializable 
{
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -7516746403082248267L;

    /** The host. */
    private String host = null;

    /**
     * Instantiates a new AS400 login method form.
     */
    public AS400LoginMethodForm() {
    }

    /**
     * Gets the host.
     *
     * @return the host
     */
    public String getHost()
    {
        return host;
    }
    
    /**
     * Sets the host.
     *
     * @param host the new host
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /* (non-Javadoc)
     * @see com.evtenia.ga.ui.admin.loginmethods.LoginMethodSettingForm#setLoginMethodSetting(java.util.List)
     */
    @Override
    public void setLoginMethodSetting(List<LoginMethodSettingVO> settingList)
    {
        for( LoginMethodSettingVO vo : settingList )
        {
            String name = vo.getAttributeName();
            String value = vo.getAttributeValue();
            // Settings with any other name are ignored, and host keeps its earlier value when no
            // "host" entry is present.
            if (name.equals("host"))
                host = value;
        }
    }

    /* (non-Javadoc)
     * @see com.evtenia.ga.ui.admin.loginmethods.LoginMethodSettingForm#getLoginMethodSetting()
     */
    @Override
    public List<LoginMethodSettingVO> getLoginMethodSetting()
    {
        List<LoginMethodSettingVO> settingList = new ArrayList<LoginMethodSettingVO>(2);
        // Only the host is written; a null host is still added as an entry.
        settingList.add( new LoginMethodSettingVO("host", host));
        return settingList;
    }

}
