/*
 * Holds the choices for sending a list of add-ons to another server, and performs the send. The
 * constructor seeds the target server and user from the user's promotion preferences. The page
 * then sets server, user, password and the replace flag through the setters before it calls
 * promote. promote writes server and user back to preferences, then builds one command client and
 * one import action and reuses both for every add-on, swapping in each add-on's XML and type
 * before each send. A failure for one add-on is reported as a page message and does not stop the
 * loop.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportCloudConnectorAction;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.prefs.PromotionPreferences;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteAddonsForm implements Serializable

  {

    private static final long serialVersionUID = 8859851622141525676L;

    private static final Logger LOGGER = LoggerFactory.getLogger(PromoteAddonsForm.class);

    /**
     * Add-ons to send, promoted in list order; the list size is also the total in the summary
     * message.
     */
    private List<AddonBE> addons = null;

    private PromotionPreferences preferences = null;

    private String targetServer = null;

    private String targetUser = null;

    private String targetPassword = null;

    private boolean replaceAddons = false;


    public PromoteAddonsForm(List<AddonBE> addons)
      {
      this.addons = addons;
      // The preferences object is kept so promote can store the server and user that were actually
      // used.
      preferences = AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();
      String temp = preferences.getServerElement();
      // An empty stored server becomes null, so the field starts blank. An empty stored user falls
      // back to the logged-in user.
      targetServer = StringUtilities.isEmpty(temp) ? null : temp;
      temp = preferences.getUserElement();
      targetUser = StringUtilities.isEmpty(temp) ? AdminClientUIUtilities.getCurrentUser() : temp;
      }


    public String getTargetServer()
      {
      return targetServer;
      }


    public void setTargetServer(String targetServer)
      {
      this.targetServer = targetServer;
      }


    public String getTargetUser()
      {
      return targetUser;
      }


    public void setTargetUser(String targetUser)
      {
      this.targetUser = targetUser;
      }


    public String getTargetPassword()
      {
      return targetPassword;
      }


    public void setTargetPassword(String targetPassword)
      {
      this.targetPassword = targetPassword;
      }


    public boolean isReplaceAddons()
      {
      return replaceAddons;
      }


    public void setReplaceAddons(boolean replaceAddons)
      {
      this.replaceAddons = replaceAddons;
      }


    public List<AddonBE> getAddons()
      {
      return addons;
      }


    /**
     * Returns "listAddons" only when every add-on was read, sent and reported with status "0". Any
     * failure makes it return null, even if other add-ons succeeded.
     */
    public String promote()
      {
      int success = 0;
      boolean error = false;
      // Saved before any send, so these entries are remembered even if every add-on then fails.
      preferences.setServerElement(targetServer);
      preferences.setUserElement(targetUser);
      SupportedCommand command = SupportedCommand.IMPORT_CLOUD_CONNECTOR;
      CommandCenterClient client = new CommandCenterClient();
      client.setURL(targetServer);
      client.setUser(targetUser);
      client.setPassword(targetPassword);
      client.setCommand(command.getCommand());
      client.setCommandVersion(command.getVersion());
      ImportCloudConnectorAction action = new ImportCloudConnectorAction();
      // One action is shared by all add-ons. Compile errors are ignored, and the replace flag
      // comes from the form.
      action.setIgnoreCompileErrors(true);
      action.setReplaceConnector(replaceAddons);
      for (AddonBE temp : addons)
        {
        String addonName = temp.getName();
        try
          {
          // If reading the add-on data fails, the error is shown and the add-on is skipped.
          action.setAddonXML(AddonAPI.getAddonDataString(temp));
          }
        catch (DAOException e)
          {
          String msg = MessageFormat.format(getBundleString("error.failedGettingData"), addonName);
          UIUtilities.addError(msg);
          LOGGER.error(msg, e);
          error = true;
          continue;
          }
        action.setAddonType(temp.getType());
        // Set again on each pass, after the XML and type for this add-on have been placed in the
        // shared action.
        client.setAction(action);
        String msg = null;
        try
          {
          Properties result = client.sendAction();
          // a status of "0" means the target server accepted the add-on
          if ("0".equals(result.getProperty("status")))
            {
            success++;
            msg = MessageFormat.format(getBundleString("info.logPromote"), addonName, targetServer, AdminClientUIUtilities.getCurrentUser());
            LOGGER.info(msg);
            }
          else
            {
            msg = result.getProperty("message");
            String logMsg = MessageFormat.format(getBundleString("error.logPromote"), addonName, targetServer, AdminClientUIUtilities.getCurrentUser(), msg);
            LOGGER.error(logMsg);
            UIUtilities.addError(MessageFormat.format(getBundleString("error.promote"), addonName, msg));
            error = true;
            }
          }
        catch (Throwable e)
          {
          // Any throwable from the send, runtime errors included, is reported for this add-on
          // only, and the loop goes on to the next one.
          LOGGER.error("Error promoting Add-on", e);
          UIUtilities.addError(e);
          error = true;
          }
        }
      // With 3 add-ons of which 2 were accepted, the "many" message is shown with 2 and 3. A
      // single add-on that was accepted gets the message that names it. When none succeed, no info
      // message is added.
      if (success > 0)
        {
        if (success == 1 && addons.size() == 1)
          UIUtilities.addInfo(MessageFormat.format(getBundleString("info.promote"), addons.get(0).getName()));
        else
          UIUtilities.addInfo(MessageFormat.format(getBundleString("info.promote.many"), success, addons.size()));
        }
      return error ? null : "listAddons";
      }


    /**
     * Loads the bundle for the current user's language on every call, so messages follow the
     * language in effect at that moment.
     */
    private static String getBundleString(String key)
      {
      return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addon.AddonMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
      }

  }
