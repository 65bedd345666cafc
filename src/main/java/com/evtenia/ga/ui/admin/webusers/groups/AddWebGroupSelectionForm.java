/*
 * Backs the first step of adding a web group, where an LDAP login method and one of its groups can
 * be picked before the group is configured. The login method list is loaded lazily and also fills
 * ldapLoginMethodMap, which the group lookup and proceed() later read by the selected method ID,
 * so the method list must be loaded before a method is chosen. Changing the method reloads the
 * group list from that method's LDAP server. proceed() puts a prepared WebGroupForm into the
 * request and moves to the configure page.
 */
package com.evtenia.ga.ui.admin.webusers.groups;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.ldap.LDAPGroup;
import com.evtenia.dpa.ldap.LDAPGroupSelectionImpl;
import com.evtenia.dpa.services.triggers.SelectItemComparator;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddWebGroupSelectionForm implements Serializable
{

    private static final long serialVersionUID = -4297922236917477763L;
    private static Logger LOGGER = LoggerFactory.getLogger(AddWebGroupSelectionForm.class);

    /**
     * -1 means no login method is chosen; it matches the value of the blank first entry in the
     * method list.
     */
    private int selectedLoginMethodID = -1;
    /**
     * 1 marks an LDAP group in proceed(); any other value skips the LDAP fields.
     */
    private int groupType = 0;
    private String selectedLDAPGroup = null;

    private List<SelectItem> ldapLoginMethods = null;
    private Map<Integer, LoginMethodVO> ldapLoginMethodMap = null;

    private List<SelectItem> loginMethodGroups = null;

    private DomainVO domain = null;

    /**
     * Rebuilds both the dropdown items and the ID-to-method map from scratch, keeping only methods
     * of type LDAP_SERVER.
     */
    @SuppressWarnings("unchecked")
    public void loadLoginMethods()
    {
        // The blank entry with value -1 lets the dropdown start with no method chosen.
        ldapLoginMethods = new ArrayList<SelectItem>();
        SelectItem item = new SelectItem();
        item.setLabel("");
        item.setValue(-1);
        ldapLoginMethods.add(item);

        ldapLoginMethodMap = new HashMap<Integer, LoginMethodVO>();

        try
        {
            for (LoginMethodVO vo : LoginMethodAPI.getWebUserLoginMethods())
            {
                if (vo.getType() == LoginMethodType.LDAP_SERVER)
                {
                    item = new SelectItem();
                    item.setLabel(vo.getName());
                    item.setValue(vo.getMethodId());
                    ldapLoginMethods.add(item);
                    ldapLoginMethodMap.put(vo.getMethodId(), vo);
                }
            }
        }
        catch (DAOException e)
        {
            // On a lookup failure the list keeps the blank entry and any methods added before the
            // failure, and the page shows the error.
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
        }

        SelectItemComparator comp = new SelectItemComparator();
        Collections.sort(ldapLoginMethods, comp);
    }

    /**
     * Loads on first access only; later calls return the cached list.
     */
    public List<SelectItem> getLoginMethods()
    {
        if (ldapLoginMethods == null)
            loadLoginMethods();

        return ldapLoginMethods;
    }

    public List<SelectItem> getLoginMethodGroups()
    {
        if (loginMethodGroups == null)
            loadLoginMethodGroups();

        return loginMethodGroups;
    }

    /**
     * Rebuilds the group list so it always shows the groups of the method now selected.
     */
    public void loginMethodChanged()
    {
        loadLoginMethodGroups();
    }

    /**
     * Resolves the selected ID through ldapLoginMethodMap and asks that method's LDAP server for
     * its groups.
     */
    @SuppressWarnings("unchecked")
    public void loadLoginMethodGroups()
    {
        // Starting from an empty list means a cleared selection (-1) leaves the group list empty.
        loginMethodGroups = new ArrayList<SelectItem>();

        if (selectedLoginMethodID == -1)
            return;

        try
        {
            LoginMethodVO lm = ldapLoginMethodMap.get(selectedLoginMethodID);
            LDAPGroupSelectionImpl lgs = new LDAPGroupSelectionImpl(lm);

            List groups = lgs.getLDAPGroups();
            if (groups != null)
            {
                for (LDAPGroup group : (List<LDAPGroup>) groups)
                {
                    SelectItem item = new SelectItem();
                    item.setLabel(group.getName());
                    // The distinguished name becomes the submitted value, which is stored in
                    // selectedLDAPGroup.
                    item.setValue(group.getDistinguishedName());
                    loginMethodGroups.add(item);
                }

                SelectItemComparator comp = new SelectItemComparator();
                Collections.sort(loginMethodGroups, comp);
            }
        }
        catch (Exception e)
        {
            // Any failure, including an LDAP lookup error, is logged and shown, and the list stays
            // as filled so far.
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e.getMessage());
        }
    }

    public String proceed()
    {
        WebGroupForm form = new WebGroupForm();
        form.setDomain(domain);
        // group type 1 is an LDAP group
        if (groupType == 1)
        {
            // For an LDAP group a login method is required; returning null keeps the user on this
            // page with the error.
            if (selectedLoginMethodID == -1)
            {
                UIUtilities.addError(getBundleString("error.nologinmethod"));
                return null;
            }

            // The method name is resolved from the map filled when the method list was loaded.
            form.setLoginMethodName(ldapLoginMethodMap.get(selectedLoginMethodID).getName());
            form.getGroup().setLoginMethodID(selectedLoginMethodID);
            form.getGroup().setLdapGroupDN(selectedLDAPGroup);
        }

        // The configure page picks the prepared form up from this request attribute.
        UIUtilities.getRequest().setAttribute("webGroupForm", form);
        return "configureWebGroup";
    }

    public int getSelectedLoginMethodID()
    {
        return selectedLoginMethodID;
    }

    public void setSelectedLoginMethodID(int selectedLoginMethodID)
    {
        this.selectedLoginMethodID = selectedLoginMethodID;
    }

    public String getSelectedLDAPGroup()
    {
        return selectedLDAPGroup;
    }

    public void setSelectedLDAPGroup(String selectedLDAPGroup)
    {
        this.selectedLDAPGroup = selectedLDAPGroup;
    }

    public int getGroupType()
    {
        return groupType;
    }

    public void setGroupType(int groupType)
    {
        this.groupType = groupType;
    }

    public void setDomain(DomainVO domain)
    {
        this.domain = domain;
    }

    /**
     * Messages come from this page's own bundle in the admin's current language.
     */
    public static String getBundleString(String key)
    {
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.groups.AddWebGroupMessages", AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }
}
