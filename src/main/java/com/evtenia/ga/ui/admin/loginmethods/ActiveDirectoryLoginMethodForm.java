package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class ActiveDirectoryLoginMethodForm.
 */
public class ActiveDirectoryLoginMethodForm extends LoginMethodSettingForm implements Serializable 
{
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 3791121507002804003L;

	/** The domain. */
	private String domain = null;

	/** The url. */
	private String url = null;

	/**
	 * Instantiates a new active directory login method form.
	 */
	public ActiveDirectoryLoginMethodForm() {
	}

	/**
	 * Gets the domain.
	 *
	 * @return the domain
	 */
	public String getDomain() 
	{
		return domain;
	}
	
	/**
	 * Sets the domain.
	 *
	 * @param domain the new domain
	 */
	public void setDomain(String domain) 
	{
		this.domain = domain;
	}
	
	/**
	 * Gets the url.
	 *
	 * @return the url
	 */
	public String getUrl() 
	{
		return url;
	}

    /**
     * Sets the url.
     *
     * @param url the new url
     */
    public void setUrl(String url)
	{
		this.url = url;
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
			// Names are matched exactly and case-sensitively; unknown names are skipped, and a
			// field missing from the list keeps its earlier value.
			if( name.equals("url") )
				url = value;
			else if( name.equals("domain") )
				domain = value;
		}
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.loginmethods.LoginMethodSettingForm#getLoginMethodSetting()
	 */
    @Override
    public List<LoginMethodSettingVO> getLoginMethodSetting()
    {
        List<LoginMethodSettingVO> settingList = new ArrayList<LoginMethodSettingVO>(2);
        // Both entries are always written, even when a value is null, so a save stores url and
        // domain together.
        settingList.add( new LoginMethodSettingVO("url", url));
        settingList.add( new LoginMethodSettingVO("domain", domain));
        return settingList;
    }
}
