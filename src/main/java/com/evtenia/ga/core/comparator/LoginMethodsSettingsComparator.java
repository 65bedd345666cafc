/*
 * Compares two login method settings maps key by key. Each key gets one of three treatments: the
 * plain inherited compare, a remark-only comparison for secrets, or a comparison after a Function
 * turns codes into readable labels. Keys are taken from whichever map has more entries, so a key
 * present only in the smaller map is never visited. Template keys and idp.hs1 are skipped. This
 * class's labels come from its bundle in the constructor locale, while SAML enum labels use the
 * system log locale.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.core.saml.AuthenticationComparisonTypes;
import com.evtenia.ga.core.saml.AuthenticationContextTypes;
import com.evtenia.ga.core.saml.SingleSignOnSettings;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;

public class LoginMethodsSettingsComparator extends AbstractSettingsComparator {
    public LoginMethodsSettingsComparator(Map<String, String> oldSettings, Map<String, String> newSettings, Locale locale) {
        super(oldSettings, newSettings, locale);
    }

    @Override
    public List<DifferenceResult> compare() {
        // Example: an old map with 5 keys and a new map with 7 iterates the new keys; equal sizes
        // iterate the old map.
        if (newSettings.size() > oldSettings.size()) {
            compareSettings(newSettings);
        } else {
            compareSettings(oldSettings);
        }

        return compareResults;
    }

    private void compareSettings(Map<String, String> settings) {
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            if ("template".equals(entry.getKey()) || "saml.template".equals(entry.getKey())) {
                continue;
            }

            switch (entry.getKey()) {
                case "sp.privateKeyPassword":
                case "password":
                    // Secret values go through compareWithRemarks with a fixed remark key instead
                    // of through the plain compare.
                    compareWithRemarks(entry.getKey(), "label.passwordChanged");
                    break;
                case "radius.sharedSecret":
                    // This key carries the radius. prefix that LoginMethodsComparator adds for
                    // RADIUS methods.
                    compareWithRemarks("radius.sharedSecret", "label.radius.sharedSecretChanged");
                    break;
                case "useUserMembership":
                    checkField(entry.getKey(), getUserMembershipString);
                    break;
                case "sp.privateKeyLocation":
                case "saml.wsTrust.privateKeyLocation":
                case "saml.wsTrust.certificateLocation":
                case "idp.trustCertificateLocation":
                    // Stored key location codes are compared as their KeyLocation labels.
                    checkField(entry.getKey(), s -> KeyLocation.parseByCode(s).getLabel());
                    break;
                case "binding":
                    checkField(entry.getKey(), getBindingString);
                    break;
                case "comparisonTypeCode":
                    checkField(entry.getKey(), s -> AuthenticationComparisonTypes.parse(s).getLabel(DPASettings.getCurrentSettings().getSystemLogLocale()));
                    break;
                case "contextTypeCode":
                    checkField(entry.getKey(), s -> AuthenticationContextTypes.parse(s).getLabel(DPASettings.getCurrentSettings().getSystemLogLocale()));
                    break;
                case "nameIDFormat":
                    checkField(entry.getKey(), s -> SingleSignOnSettings.NameIDFormat.parseByCode(s).getLabel(DPASettings.getCurrentSettings().getSystemLogLocale()));
                    break;
                case "usernameLocation":
                    checkField(entry.getKey(), getUserNameLocationString);
                    break;
                // Not compared
                case "idp.hs1":
                    break;
                default:
                    compare(entry.getKey());
            }
        }
    }

    /**
     * Boolean.parseBoolean maps only true, in any case, to the user option; anything else, null
     * included, maps to the group option.
     */
    private Function<String, String> getUserMembershipString = s -> {
        boolean isValue = Boolean.parseBoolean(s);
        if (isValue)
            return getBundleString("option.membership.user");

        return getBundleString("option.membership.group");
    };

    /**
     * Only the two flow bindings get labels; any other parsed value yields null.
     */
    private Function<String, String> getBindingString = s -> {
        SingleSignOnSettings.FlowBinding value = SingleSignOnSettings.FlowBinding.parseByCode(s);
        String _return = null;
        switch (value) {
            case HTTP_POST:
                _return = getBundleString("option.httpPost");
                break;
            case HTTP_REDIRECT:
                _return = getBundleString("option.httpRedirect");
                break;
        }
        return _return;
    };

    /**
     * Same pattern as the binding converter: attribute and NameID locations get labels, and any
     * other parsed value yields null.
     */
    private Function<String, String> getUserNameLocationString = s -> {
        SingleSignOnSettings.UsernameLocation value = SingleSignOnSettings.UsernameLocation.parseByCode(s);
        String _return = null;
        switch (value) {
            case ATTRIBUTE:
                _return = getBundleString("option.attribute");
                break;
            case NAMEID:
                _return = getBundleString("option.nameid");
                break;
        }
        return _return;
    };

    @Override
    public String getBundleString(String aKey) {
        // Uses the constructor locale, not the system log locale used for the SAML enum labels
        // above.
        return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.LoginMethodsSettingsComparator", locale).getString(aKey);
    }
}
