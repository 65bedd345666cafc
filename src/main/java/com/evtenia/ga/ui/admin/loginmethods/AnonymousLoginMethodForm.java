/*
 * Holds the anonymous login method's settings for editing. The constructor loads enabled, the
 * password validation method and the regex pattern from the given LoginMethodVO's setting list.
 * validate checks the pattern when REGEX validation is chosen; save does not call it. save writes
 * the values back into the same VO and stores it. cachedEnabled holds the last loaded or saved
 * enabled value, so save can tell whether enabled was just switched on or off and set the matching
 * flag. save only ever sets those flags to true; they are cleared only through their setters or,
 * for the on flag, the constructor.
 */
package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.AnonymousLoginMethod;
import com.evtenia.dpa.security.PolicyException;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnonymousLoginMethodForm extends LoginMethodSettingForm
{
    private static final long serialVersionUID = 7012211494302618938L;

    private static Logger LOGGER = LoggerFactory.getLogger(EditLoginMethodForm.class);

    /** The login method vo. */
    private LoginMethodVO vo = null;
    
    /**
     * Becomes true when save sees enabled go from false to true since the last load or save.
     */
    private boolean enabledJustToggledOn = false;
    
    /**
     * Becomes true when save sees enabled go from true to false since the last load or save.
     */
    private boolean enabledJustToggledOff = false;
    
    /**
     * The enabled value as last loaded or saved. save compares it with enabled to detect a toggle.
     */
    private boolean cachedEnabled = false;
    
    private boolean enabled = false;
    
    /**
     * Kept as the enum. The page reads and writes its code string through getPasswordValidation
     * and setPasswordValidation.
     */
    private AnonymousLoginMethod.PasswordValidationMethod passwordValidation = null;
    
    private String regexPattern = null;
    
    public AnonymousLoginMethodForm(LoginMethodVO vo)
    {
        this.vo = vo;
        // The default is set before the settings are read, so a stored passwordValidation replaces
        // it. A list without that key keeps BLANKS_ALLOWED.
        this.passwordValidation = AnonymousLoginMethod.PasswordValidationMethod.BLANKS_ALLOWED;
        this.enabledJustToggledOn = false;
        this.setLoginMethodSetting(vo.getLoginMethodSetting());
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }
    
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public boolean isEnabledJustToggledOn()
    {
        return enabledJustToggledOn;
    }
    
    public void setEnabledJustToggledOn(boolean enabledJustToggledOn)
    {
        this.enabledJustToggledOn = enabledJustToggledOn;
    }
    
    public boolean isEnabledJustToggledOff()
    {
        return enabledJustToggledOff;
    }
    
    public void setEnabledJustToggledOff(boolean enabledJustToggledOff)
    {
        this.enabledJustToggledOff = enabledJustToggledOff;
    }
    
    public String getPasswordValidation()
    {
        return passwordValidation.getCode();
    }
    
    public void setPasswordValidation(String validationMethod)
    {
        this.passwordValidation = AnonymousLoginMethod.PasswordValidationMethod.parse(validationMethod);
    }
    
    public String getRegexPattern()
    {
        return regexPattern;
    }
    
    public void setRegexPattern(String regexPattern)
    {
        this.regexPattern = regexPattern;
    }

    @Override
    public void setLoginMethodSetting(List<LoginMethodSettingVO> settingList)
    {
        // Unknown names are ignored and a later duplicate overwrites an earlier one. parseBoolean
        // gives true only for "true" in any case, so any other enabled value means false.
        for (LoginMethodSettingVO setting : settingList)
        {
            String name = setting.getAttributeName();
            String value = setting.getAttributeValue();
            if (name.equals("enabled"))
            {
                this.enabled = Boolean.parseBoolean(value);
                // cachedEnabled follows every loaded enabled value, so each load resets the
                // baseline for toggle detection.
                this.cachedEnabled = enabled;
            }
            else if (name.equals("passwordValidation"))
                this.passwordValidation = AnonymousLoginMethod.PasswordValidationMethod.parse(value);
            else if (name.equals("regexPattern"))
                this.regexPattern = value;
        }
    }

    @Override
    public List<LoginMethodSettingVO> getLoginMethodSetting()
    {
        // enabled and passwordValidation are always written. regexPattern is written only when it
        // is non-empty, so an empty pattern drops the setting instead of storing a blank.
        List<LoginMethodSettingVO> settingList = new ArrayList<LoginMethodSettingVO>(4);
        settingList.add(new LoginMethodSettingVO("enabled", String.valueOf(enabled)));
        settingList.add(new LoginMethodSettingVO("passwordValidation", this.passwordValidation.getCode()));
        if(!StringUtilities.isEmpty(regexPattern))
            settingList.add(new LoginMethodSettingVO("regexPattern", regexPattern));
        
        return settingList;
    }    
    
    public void save() throws DAOException
    {
        // Example: enabled is loaded as false and the user sets it to true, so save sets
        // enabledJustToggledOn. A second save with no change adds nothing, because cachedEnabled
        // is then true.
        if(!cachedEnabled && enabled)
        {
            enabledJustToggledOn = true;
        }
        else if(cachedEnabled && !enabled)
        {
            enabledJustToggledOff = true;
        }    
        // The baseline moves before the store is attempted, so it is updated even if the save
        // below fails.
        this.cachedEnabled = enabled;
        vo.setLoginMethodSetting(this.getLoginMethodSetting());
        try
        {
            // Validation failures become page messages and other exceptions go to the
            // unexpected-error handler. Despite its throws clause, save reports these failures
            // without throwing them.
            LoginMethodAPI.save(AdminClientUIUtilities.getAdminUserSession(), vo, null);
        }
        catch(BasicValidationException e)
        {
            UIUtilities.addError(e.getMessage());
        }
        catch(Exception e)
        {
            LOGGER.error("Errogin saving Anonymous Login Method", e);
            AdminClientActions.handleUnexpectedError();
        }
    }
    
    public void validate() throws PolicyException
    {
        // Only REGEX needs a pattern, and it must be non-empty and compile with java.util.regex.
        // Pattern "[a-" fails because its character class is never closed, and the parser's
        // message is rethrown as a PolicyException.
        if(this.passwordValidation == AnonymousLoginMethod.PasswordValidationMethod.REGEX)
        {
            if(StringUtilities.isEmpty(this.regexPattern))
                throw new PolicyException(getBundleString("error.regexPatternRequired"));
            else
            {
                try
                {
                    Pattern.compile(this.regexPattern);
                }
                catch(PatternSyntaxException e)
                {
                    throw new PolicyException(e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * Gets the bundle string.
     *
     * @param key {@link String} the key
     * @return the bundle string
     */
    private static String getBundleString(String key)
    {
        Locale locale= AdminClientUIUtilities.getCurrentLanguage();
        // Messages come from the LoginMethodMessages bundle in the admin client's current
        // language.
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.loginmethods.LoginMethodMessages", locale);
        return bundle.getString(key);
    }        
}
