package com.evtenia.ga.ui.admin.settings;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.security.PolicyException;
import com.evtenia.ga.core.hs1.HS1API;
import com.evtenia.ga.core.resource.ResourcePermissions;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.ContentSecurityPolicyType;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for managing the admin security settings form. It is responsible for retrieving the admin
 * security settings and then saving them back at the user's request. The values are validated
 * before they are saved.
 * 
 */
public class AdminSecuritySettingsForm implements Serializable, SaveHandler
{

   private static final long         serialVersionUID    = -4903289076878043734L;
   private static final Logger       LOGGER              = LoggerFactory
                                                               .getLogger(AdminSecuritySettingsForm.class);
   private AdminSecuritySettings     settings            = null;
   private boolean                   changesMade         = false;
   private String                    navigateTo          = null;
   private String[]                  defaultResourcePermissions = null;
   private int                       expirationNotification1    = 0;
   private int                       expirationNotification2    = 0;
   private int                       expirationNotification3    = 0;
   private boolean                   render2ndNotification      = false;
   private boolean                   render3rdNotification      = false;

   /** create a new instance **/
   public AdminSecuritySettingsForm()
   {
      // Works on a clone so edits made through the form never touch the shared settings until
      // save() hands them to SettingsAPI; a cancelled or failed form leaves the live settings as
      // they were.
      settings = (AdminSecuritySettings) SettingsAPI.getAdminSecuritySettings().clone();
      defaultResourcePermissions = ResourcePermissions.decode(settings.getDefaultResourcePermissions());
      List<Integer> expirationNotificationsAsList = 
           settings.getExpirationNotificationsAsList(true);
      // Assumes the list from getExpirationNotificationsAsList(true) always holds at least three
      // entries; a shorter list throws IndexOutOfBoundsException here and the form cannot be
      // built.
      expirationNotification1 = expirationNotificationsAsList.get(0);
      expirationNotification2 = expirationNotificationsAsList.get(1);
      expirationNotification3 = expirationNotificationsAsList.get(2);
      // The second row is shown when either later slot is set, so a third value with an empty
      // second slot still stays visible and editable.
      render2ndNotification = expirationNotification2 != 0 || expirationNotification3 != 0;
      render3rdNotification = expirationNotification3 != 0;
   }// end AdminSecuritySettingsForm()

   /** saves the settings **/
   public String save()
   {
      try
      {
         // valid() reports its messages itself, so a null return keeps the user on the page with
         // those errors; saveRedirect() also reads null as failure.
         if (!valid())
         {
            return null;
         }// end if()
          // store the current settings to use later in the method
         AdminSecuritySettings temp = (AdminSecuritySettings) AdminSecuritySettings.getInstance()
                  .clone();
         int[] notifications = new int[3];
         notifications[0] = expirationNotification1;
         notifications[1] = expirationNotification2;
         notifications[2] = expirationNotification3;
         // The three fields are only copied into settings here, not in their setters, so a
         // notification edit reaches the store only through save().
         settings.setExpirationNotifications(
              notifications[0], notifications[1], notifications[2]);
         // warn once if the same non-zero notification is selected more than once
         outer:
         for (int i : notifications)
         {
            // removeElement drops just the first match of i, so any j still equal to i means the
            // value appears at least twice. For {5, 5, 0}, i = 5 leaves {5, 0} and the warning
            // fires. Zero means an unused slot and never counts as a duplicate.
            for (int j : ArrayUtils.removeElement(notifications, i))
            {
               if(i != 0 && i == j)
               {
                  UIUtilities.addWarn(getBundleString("warn.duplicateNotifications"));
                  break outer;
               }// end if()
            }// end for()
         }// end for()
         // Recomputed from the saved values so the rows shown after a save match what was stored,
         // not the last toggle state.
         render2ndNotification = expirationNotification2 != 0 || expirationNotification3 != 0;
         render3rdNotification = expirationNotification3 != 0;
         // save the settings
         SettingsAPI.saveAdminSecuritySettings(AdminClientUIUtilities.getCurrentUserVO(),
                  settings, AdminClientUIUtilities.getAdminUserSession());
         UIUtilities.addInfo(getBundleString("info.settingsUpdated"));
         // Warns when the maximum key age changed or never-expiring keys were just disallowed,
         // since either change can shorten the life of keys already issued.
         if((temp.getMaximumApiKeyAge() != settings.getMaximumApiKeyAge()) ||
              (temp.isAllowApiKeysNeverExpire() && !settings.isAllowApiKeysNeverExpire()))
         {
            UIUtilities.addWarn(getBundleString("warn.newMaxKeyAge"));
         }// end if()
         // refresh the settings
         settings = (AdminSecuritySettings) SettingsAPI.getAdminSecuritySettings().clone();
      }
      catch (Throwable e)
      {
         // Catches Throwable, including the PolicyException from valid(), so every failure becomes
         // a page error and a null return rather than an unhandled exception.
         UIUtilities.addError(e);
         LOGGER.error(e.getMessage(), e);
         return null;
      }// end try/catch
       // after successful save, reset the changes made flag
      changesMade = false;
      // A pending navigation target set through setNavigateTo takes priority over staying on this
      // page.
      if (!StringUtilities.isEmpty(navigateTo))
      {
         return SaveHandlerUtilities.getReturnPath(navigateTo);
      }// end if()
      FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
      return "adminSecuritySettings";
   }// end save()

   /** make sure the settings are valid **/
   private boolean valid() throws PolicyException
   {
      // Collects every error before returning, so the user sees all problems at once. The password
      // age check is the exception: it throws and ends validation.
      boolean result = true;
      // if the session timeout is set to something other than zero but
      // it is less than 60, give an error
      if (settings.getSessionTimeout() > 0 && settings.getSessionTimeout() < 60)
      {
         UIUtilities.addError(getBundleString("error.sessiontoolow"));
         result = false;
      }// end if()
       // if the required complexity of a password will need more characters
       // than the minimum length then return an error since we cannot enforce
       // this rule
      int requiredCharacters = settings.getPasswordPolicy().getMinimumUpperCaseLetters()
               + settings.getPasswordPolicy().getMinimumLowerCaseLetters()
               + settings.getPasswordPolicy().getMinimumDigits()
               + settings.getPasswordPolicy().getMinimumSpecialCharacters();
      // Example: 2 upper, 2 lower, 2 digits and 2 special need 8 characters, so a minimum length
      // of 6 cannot be met and is refused.
      if (settings.getPasswordPolicy().getMinimumLength() < requiredCharacters)
      {
         UIUtilities.addError(MessageFormat.format(getBundleString("error.additionalValidation"),
                  settings.getPasswordPolicy().getMinimumLength(), requiredCharacters));
         result = false;
      }// end if()
       // check the list of allowable special characters for any alpha-numerics.
      for (char c : settings.getPasswordPolicy().getAllowableSpecialCharacters().toCharArray())
      {
         boolean isOK = true;
         if ((c >= 'A') && (c <= 'Z'))
         {
            isOK = false;
         }// end if()
          // check lower case
         else if ((c >= 'a') && (c <= 'z'))
         {
            isOK = false;
         }// end else if()
          // check number
         else if ((c >= '0') && (c <= '9'))
         {
            isOK = false;
         }// end else if()

         if (!isOK)
         {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.specialChar"), c));
            result = false;
         }// end if()
      }// end for()
       // the minimum password age cannot be larger than the expiration interval
      // unless that interval is zero
      if ((settings.getPasswordPolicy().getPasswordExpirationInterval() != 0)
               && (settings.getPasswordPolicy().getPasswordExpirationInterval() < settings
                        .getPasswordPolicy().getMinimumPasswordAge()))
      {
         String bundleString = getBundleString("error.maxLessThanMin");
         // Thrown rather than added as a message, so errors already added above still show, and
         // save() reports this one through its catch block.
         throw new PolicyException(MessageFormat.format(bundleString, settings.getPasswordPolicy()
                  .getPasswordExpirationInterval(), settings.getPasswordPolicy()
                  .getMinimumPasswordAge()));
      }// end if()
      return result;
   }// end valid()

   /**
    * Returns the content security policy type
    * 
    * @return The content security policy type
    */
   public String getContentSecurityPolicyType()
   {
      return settings.getContentSecurityPolicyType().getValue();
   }// end getContentSecurityPolicyType()

   /**
    * Sets the content security policy type
    * 
    * @param type The content security policy type to set
    */
   public void setContentSecurityPolicyType(String type)
   {
      // Stores the parsed type; how an unknown string is handled depends on
      // ContentSecurityPolicyType.parse.
      settings.setContentSecurityPolicyType(ContentSecurityPolicyType.parse(type));
   }// end setContentSecurityPolicyType()

   /**
    * @return the settings
    */
   public AdminSecuritySettings getSettings()
   {
      return settings;
   }// end getSettings()

   /**
    * get the default resource permissions
    * 
    * @return the defaultResourcePermissions
    */
   public String[] getDefaultResourcePermissions()
   {
      return defaultResourcePermissions;
   }// end getDefaultResourcePermissions()

   /**
    * set the default resource permissions.
    * 
    * @param defaultResourcePermissions the defaultResourcePermissions to set
    */
   public void setDefaultResourcePermissions(String[] defaultResourcePermissions)
   {
      // Keeps the decoded array for the view and the encoded form in settings in step, so both
      // hold the same selection.
      this.defaultResourcePermissions = defaultResourcePermissions;
      settings.setDefaultResourcePermissions(ResourcePermissions.encode(
           defaultResourcePermissions));
   }// end setDefaultResourcePermissions()

   /** returns the first expiration notification value. */
   public int getExpirationNotification1()
   {
      return expirationNotification1;
   }// end getExpirationNotification1()

   /** sets the first expiration notification value */
   public void setExpirationNotification1(int expirationNotification1)
   {
      this.expirationNotification1 = expirationNotification1;
   }// end setExpirationNotification1()

   /** returns the second expiration notification value. */
   public int getExpirationNotification2()
   {
      return expirationNotification2;
   }// end getExpirationNotification2()

   /** sets the second expiration notification value */
   public void setExpirationNotification2(int expirationNotification2)
   {
      this.expirationNotification2 = expirationNotification2;
   }// end setExpirationNotification2()

   /** returns the third expiration notification value. */
   public int getExpirationNotification3()
   {
      return expirationNotification3;
   }// end getExpirationNotification3()

   /** sets the third expiration notification value */
   public void setExpirationNotification3(int expirationNotification3)
   {
      this.expirationNotification3 = expirationNotification3;
   }// end setExpirationNotification3()

   /** indicates if the second notification dialog should be rendered */
   public boolean isRender2ndNotification()
   {
      return render2ndNotification;
   }// end isRender2ndNotification()
   
   /** indicates if the third notification dialog should be rendered */
   public boolean isRender3rdNotification()
   {
      return render3rdNotification;
   }// end isRender3rdNotification()

   /** toggles the render 2nd notification property */
   public void toggleRender2ndNotification(ActionEvent event)
   {
      // Only changes what is shown; the notification value stays as it is and is still saved.
      render2ndNotification = !render2ndNotification;
   }// end toggleRender2ndNotification()

   /** toggles the render 3rd notification property */
   public void toggleRender3rdNotification(ActionEvent event)
   {
      render3rdNotification = !render3rdNotification;
   }// end toggleRender3rdNotification()
   
   /** cancels inclusion of the header */
   public void cancelHstsIncludeHeader()
   {
      settings.setHstsIncludeHeader(false);
   }//end cancelHstsIncludeHeader()
   
   /* (non-Javadoc)
    * @see com.evtenia.ga.ui.core.forms.SaveHandler#isChangesMade()
    */
   @Override
   public boolean isChangesMade()
   {
      return changesMade;
   }// end isChangesMade()

   /* (non-Javadoc)
    * @see com.evtenia.ga.ui.core.forms.SaveHandler#changesMade()
    */
   @Override
   public void changesMade()
   {
      changesMade = true;
   }// end changesMade()

   /* (non-Javadoc)
    * @see com.evtenia.ga.ui.core.forms.SaveHandler#setNavigateTo(java.lang.String)
    */
   @Override
   public void setNavigateTo(String navigateTo)
   {
      this.navigateTo = navigateTo;
   }// end setNavigateTo()

   /* (non-Javadoc)
    * @see com.evtenia.ga.ui.core.forms.SaveHandler#getNavigateTo()
    */
   @Override
   public String getNavigateTo()
   {
      return navigateTo;
   }// end getNavigateTo()

   /* (non-Javadoc)
    * @see com.evtenia.ga.ui.core.forms.SaveHandler#saveRedirect()
    */
   @Override
   public String saveRedirect()
   {
      // save the changes. A null value indicates the save failed
      boolean saved = save() != null;
      // Messages are moved to the session only on success because the page then navigates away; on
      // failure the form is refreshed in place so its errors show.
      if (saved)
      {
         // add any messages to the session so they can be displayed on the target page
         SaveHandlerUtilities.addMessagesToSession();
      }// end if()
      else
      {
         // the save failed. Update the component so any validation messages
         // are displayed.
         UIUtilities.update("AdminSecuritySettingsForm");
      }// end else
      // Tells the client whether to continue its pending navigation.
      UIUtilities.addCallbackParam("continueNav", saved);
      return "adminSecuritySettings";
   }// end saveRedirect()
   
   /** returns whether application is configured to display in HS1 mode */
   public boolean isHS1DisplayMode()
   {
      return HS1API.isHS1Mode();
   }// end isHS1DisplayMode()
   
   /** returns whether the the interface is allowed to be embedded in an iframe */
   public boolean isAllowInterfaceEmbeddedInIFrame()
   {
      // HS1 mode always reports embedding as allowed, whatever is stored.
      return settings.isAllowInterfaceEmbeddedInIFrame() || HS1API.isHS1Mode();
   }// end isAllowInterfaceEmbeddedInIFrame()
   
   /** sets whether the the interface is allowed to be embedded in an iframe */
   public void setAllowInterfaceEmbeddedInIFrame(boolean allow)
   {
      // Ignored in HS1 mode so the stored flag is not changed by a value the view always shows as
      // true.
      if (!HS1API.isHS1Mode())
      {
         settings.setAllowInterfaceEmbeddedInIFrame(allow);
      }//end if()
   }//end setAllowInterfaceEmbeddedInIFrame()

   /** returns the specified bundle string */
   private static String getBundleString(String key)
   {
      // Looked up on each call with the current user's language, so messages follow a language
      // change during the session.
      return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.settings.AdminSecuritySettings",
               AdminClientUIUtilities.getCurrentLanguage()).getString(key);
   }// end getBundleString()
}// end AdminSecuritySettingsForm
