/*
 * Compares a new and an old login method. Name, description and type are compared directly. The
 * type-specific attribute settings go through a nested LoginMethodsSettingsComparator whose
 * results are appended. SAML creation filters are reported as a single remark. Settings lists
 * become maps keyed by a type prefix plus the attribute name, so settingsPrefix must be set from
 * the new type before either map is built. When the type changed, the old settings are replaced by
 * copies of the new ones with empty values, so every new setting is reported against an empty
 * baseline.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.saml.SAMLCreationFilterVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;

public class LoginMethodsComparator extends GenericComparator {
    private LoginMethodVO newLoginMethod = null;
    private LoginMethodVO oldLoginMethod = null;
    /**
     * Set by setSettingsPrefixByType and read by getLoginMethodSettingsMap, so both maps share the
     * new type's prefix.
     */
    private String settingsPrefix = "";
    private java.util.Locale locale = null;

    public LoginMethodsComparator(LoginMethodVO newLoginMethod, LoginMethodVO oldLoginMethod, Locale locale) {
        this.newLoginMethod = newLoginMethod;
        this.oldLoginMethod = oldLoginMethod;
        this.locale = locale;
    }

    @Override
    public List<DifferenceResult> compare() {
        // Compare name
        checkField("label.name", newLoginMethod.getName(), oldLoginMethod.getName());

        // Compare description
        checkField("label.description", newLoginMethod.getDescription(), oldLoginMethod.getDescription());

        // Compare login method type
        boolean loginMethodTypeChanged = checkField("label.type", getLoginMethodType(newLoginMethod.getType()), getLoginMethodType(oldLoginMethod.getType()));

        setSettingsPrefixByType(newLoginMethod.getType());

        LoginMethodsSettingsComparator loginMethodsSettingsComparator;
        if (loginMethodTypeChanged) {
            final List<LoginMethodSettingVO> settingsList = new ArrayList<>(newLoginMethod.getLoginMethodSetting().size());
            for (final LoginMethodSettingVO loginMethodSettingVO : newLoginMethod.getLoginMethodSetting()) {
                // Values are blanked on clones, so the new method's own setting objects keep their
                // values for the second map.
                final LoginMethodSettingVO clone = (LoginMethodSettingVO) loginMethodSettingVO.clone();
                clone.setAttributeValue("");
                settingsList.add(clone);
            }
            loginMethodsSettingsComparator =
                    new LoginMethodsSettingsComparator(getLoginMethodSettingsMap(settingsList), getLoginMethodSettingsMap(newLoginMethod.getLoginMethodSetting()), locale);
        } else {
            loginMethodsSettingsComparator =
                    new LoginMethodsSettingsComparator(getLoginMethodSettingsMap(oldLoginMethod.getLoginMethodSetting()), getLoginMethodSettingsMap(newLoginMethod.getLoginMethodSetting()), locale);
        }

        for (final DifferenceResult differenceResult : loginMethodsSettingsComparator.compare()) {
            compareResults.add(differenceResult);
        }
        // Filter differences are reported as one fixed label and remark rather than filter by
        // filter.
        if (checkSAMLFilters()) {
            this.result = new DifferenceResult(getBundleString("label.samlFilters"), getBundleString("remark.samlFilters"));
            compareResults.add(result);
        }

        return compareResults;
    }

    /**
     * Returns false at once unless the new method is SAML. Otherwise filters are matched by
     * position. A size difference counts as a change, as does any pair that differs in filter
     * type, name or pattern (both compared ignoring case) or pattern type. So the same filters in
     * a different order also count as changed.
     */
    public boolean checkSAMLFilters() {
        if (newLoginMethod.getType() != LoginMethodType.SAML) return false;

        List<SAMLCreationFilterVO> c1 = newLoginMethod.getSamlCreationFilterSettings().getCreationFilters();
        List<SAMLCreationFilterVO> c2 = oldLoginMethod.getSamlCreationFilterSettings().getCreationFilters();

        if (c1.size() != c2.size()) return true;

        Iterator<SAMLCreationFilterVO> c1I = c1.iterator();
        Iterator<SAMLCreationFilterVO> c2I = c2.iterator();

        while (c1I.hasNext()) {
            SAMLCreationFilterVO s1 = c1I.next();
            SAMLCreationFilterVO s2 = c2I.next();

            if (s1.getFilterType() != s2.getFilterType()) return true;

            // a parsed-username filter may have no name
            if (!StringUtils.equalsIgnoreCase(s1.getName(), s2.getName())) return true;

            if (!s1.getPattern().equalsIgnoreCase(s2.getPattern())) return true;

            if (s1.getPatternType() != s2.getPatternType()) return true;
        }

        return false;
    }

    /**
     * Only four types have labels; any other type, SAML included, maps to an empty string, so two
     * unlabeled types compare as the same text.
     */
    private String getLoginMethodType(LoginMethodType type) {
        switch (type) {
            case ACTIVE_DIRECTORY:
                return getBundleString("label.type.activeDirectory");
            case GENERIC_LDAP:
                return getBundleString("label.type.genericLDAP");
            case AS400:
                return getBundleString("label.type.as400");
            case RADIUS:
                return getBundleString("label.type.radius");
        }

        return "";
    }

    /**
     * Types without a case get an empty prefix, leaving the attribute names unprefixed.
     */
    private void setSettingsPrefixByType(LoginMethodType type) {
        switch (type) {
            case ACTIVE_DIRECTORY:
                settingsPrefix = "activeDirectory.";
                break;
            case GENERIC_LDAP:
                settingsPrefix = "generic.";
                break;
            case AS400:
                settingsPrefix = "as400Host.";
                break;
            case RADIUS:
                settingsPrefix = "radius.";
                break;
            default:
                settingsPrefix = "";
        }
    }

    /**
     * Keys are settingsPrefix plus the attribute name, so radius. plus sharedSecret gives
     * radius.sharedSecret; a repeated attribute name keeps the last value put.
     */
    private Map<String, String> getLoginMethodSettingsMap(List<LoginMethodSettingVO> loginMethodSettings) {
        Map<String, String> settingsMap = new HashMap<>(loginMethodSettings.size());

        for (LoginMethodSettingVO loginMethodSettingVO : loginMethodSettings) {
            settingsMap.put(settingsPrefix + loginMethodSettingVO.getAttributeName(), loginMethodSettingVO.getAttributeValue());
        }

        return settingsMap;
    }

    @Override
    public String getBundleString(String aKey) {
        return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.LoginMethodsComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(aKey);
    }
}
