/*
 * Backs the page that creates or opens a pair of key rings. The page binds the public and secret
 * ring paths, and create and open validate them before calling the matching AdminClientPGPActions
 * method. On success the key ring manager is pointed at the chosen rings. saveRedirect runs create
 * for the save-handler flow, and a navigateTo, when set, sends a successful create to that return
 * path instead of the manager.
 */
package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.pgp.AdminClientPGPActions;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * The FORM backing object for creates new PGP key ring.
 */
public class KeyRingForm implements Serializable,SaveHandler
{
  private static final long serialVersionUID = 7628736579637747537L;
  private String pubring = null;
  private String secring = null;
  private String navigateTo = null;
  private boolean changesMade = false;

  /**
   * Default constructor
   */
  public KeyRingForm()
  {
  }

  public String getPubring()
  {
    return pubring;
  }

  public void setPubring(String pubring)
  {
    this.pubring = pubring;
  }

  public String getSecring()
  {
    return secring;
  }

  public void setSecring(String secring)
  {
    this.secring = secring;
  }

  /**
   * Creates new PGP key ring
   *
   * @return Navigation view
   */
  public String create()
  {
    // Validation runs before either ring file is touched; each failure has already added its own
    // message.
    if (!validate())
      return null;

    if (AdminClientPGPActions.createPGPKeyRing(pubring,secring).isSuccessful())
    {
      // Only create consults navigateTo; open always goes to the manager after success.
      if (!StringUtilities.isEmpty(navigateTo))
        return SaveHandlerUtilities.getReturnPath(navigateTo);
      
      return switchToSelectedKeyRing();
    } 

    return null;
  }
  
  /**
   * Opens PGP key ring
   *
   * @return Navigation view
   */
  public String open()
  {
    if (!validate())
      return null;

    // Opening uses the same validation as create, but no save-handler redirect follows.
    if (AdminClientPGPActions.openPGPKeyRing(pubring,secring).isSuccessful())
      return switchToSelectedKeyRing();

    return null;
  }

  /**
   * Validates directories of PGP key ring.
   *
   * @return true if valid.
   */
  private boolean validate()
  {
    // Both paths are checked even when the first fails, so one submit can show two messages; an
    // empty path is not checked here at all.
    boolean valid = true;
    if (!StringUtilities.isEmpty(pubring) && 
        !ResourcePathUtilities.validateFilePath("pubring",pubring))
    {
      String msg = CommonMessages.getUIString("error.resourceDir",
                                              AdminClientUIUtilities
                                                         .getCurrentLanguage());
      // The rejected path fills the first placeholder of the localized resource-directory message.
      msg = MessageFormat.format(msg,new Object[]{pubring});
      UIUtilities.addError(msg);
      valid = false;
    }

    if (!StringUtilities.isEmpty(secring) &&
        !ResourcePathUtilities.validateFilePath("secring",secring))
    {
      String msg = CommonMessages.getUIString("error.resourceDir",
                                               AdminClientUIUtilities
                                                          .getCurrentLanguage());
      msg = MessageFormat.format(msg,new Object[]{secring});
      // Only the message is added; the failure reaches the caller through the returned flag.
      UIUtilities.addError(msg);
      valid = false;
    }
    
    return valid;
  }
  
  private String switchToSelectedKeyRing()
  {
    // The chosen rings are passed by name, so the manager opens them instead of the rings from
    // preferences; relative names are resolved as the preferences' rings are.
    KeyRingManagerForm form = new KeyRingManagerForm(GAFileUtilities.resolveFile(pubring).getAbsolutePath(),
                                                     GAFileUtilities.resolveFile(secring).getAbsolutePath());
    // It is stored under the same attribute name the other PGP forms use before returning
    // managePGPKeyRing.
    UIUtilities.getRequest().setAttribute("keyRingManagerForm", form);
    return "managePGPKeyRing";
  }

  @Override
  public boolean isChangesMade()
  {
    return changesMade;
  }

  @Override
  public void changesMade()
  {
    changesMade = true;
  }

  @Override
  public void setNavigateTo(String navigateTo)
  {
    this.navigateTo = navigateTo;
  }

  @Override
  public String getNavigateTo()
  {
    return this.navigateTo;
  }

  @Override
  public String saveRedirect()
  {
    String nav = this.create();
    // nav is non-null only after a successful create; the messages move to the session and
    // continueNav goes to the client as a callback parameter.
    boolean continueNav = nav != null;
    if (continueNav)
    {
      SaveHandlerUtilities.addMessagesToSession();
      UIUtilities.addCallbackParam("continueNav",continueNav);
      return "createKeyRing";
    }
    
    // On failure the createKeyRingForm component is re-rendered, and null keeps the current view.
    UIUtilities.update("createKeyRingForm");
    return null;
  }
}
