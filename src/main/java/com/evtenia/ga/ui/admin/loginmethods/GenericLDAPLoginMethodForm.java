/*
 * Holds the url and dnPattern settings of a generic LDAP login method and converts them to and
 * from the name/value LoginMethodSettingVO list that a login method stores.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GenericLDAPLoginMethodForm extends LoginMethodSettingForm
        implements Serializable {
    private static final long serialVersionUID = -7471996131178968732L;
    private String dnPattern = null;
    private String url = null;

    /**
     * @return the dnPattern
     */
    public String getDnPattern() {
        return dnPattern;
    }

    /**
     * @param dnPattern the dnPattern to set
     */
    public void setDnPattern(String dnPattern) {
        this.dnPattern = dnPattern;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Attribute names are matched exactly and other names are ignored. A field missing from the
     * list keeps its current value, which is null on a new form.
     */
    public void setLoginMethodSetting(List<LoginMethodSettingVO> settings) {
        for (Iterator<LoginMethodSettingVO> i = settings.iterator(); i.hasNext(); ) {
            LoginMethodSettingVO vo = i.next();
            String attributeName = vo.getAttributeName();
            String attributeValue = vo.getAttributeValue();
            if (attributeName.equals("url")) { //$NON-NLS-1$
                url = attributeValue;
            } else if (attributeName.equals("dnPattern")) { //$NON-NLS-1$
                dnPattern = attributeValue;
            }
        }
    }

    /**
     * Always returns two entries, url then dnPattern, including null values, so a list read back
     * by setLoginMethodSetting restores both fields.
     */
    public List<LoginMethodSettingVO> getLoginMethodSetting() {
        List<LoginMethodSettingVO> list = new ArrayList<LoginMethodSettingVO>(3);
        list.add(new LoginMethodSettingVO("url", url)); //$NON-NLS-1$
        list.add(new LoginMethodSettingVO("dnPattern", dnPattern)); //$NON-NLS-1$
        return list;
    }

}
