/*
 * Backs the change-passphrase page for one key. The constructor fills a ChangeKeyPassphraseRequest
 * with the ring paths and the key, the page binds the passphrase fields to that request, and
 * changePassphrase hands it to AdminClientPGPActions. On success a KeyRingManagerForm for the same
 * rings is put in the request for the manager page. saveRedirect wraps the same call for the
 * save-handler flow, using the navigateTo and changesMade state kept here.
 */
package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.ga.ui.admin.action.pgp.AdminClientPGPActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.io.Serializable;

/**
 * The FORM backing object for change PGP key passphrase.
 */
public class ChangePassphraseForm implements Serializable,SaveHandler
{
  private static final long serialVersionUID = 8762171133667722245L;
  private ChangeKeyPassphraseRequest request = null;
  private String navigateTo = null;
  private boolean changesMade = false;

  /**
   * Creates the form for the given key.
   */
  public ChangePassphraseForm(String pubring,String secring,
                              OpenPGPKeyEntry keyEntry)
  {
    request = new ChangeKeyPassphraseRequest();
    request.setPubring(pubring);
    request.setSecring(secring);
    request.setKeyEntry(keyEntry);
  }

  /**
   * @return the request
   */
  public ChangeKeyPassphraseRequest getRequest()
  {
    return request;
  }

  /**
   * @param request the request to set
   */
  public void setRequest(ChangeKeyPassphraseRequest request)
  {
    this.request = request;
  }

  /**
   * Changes key passphrase. 
   * 
   * @return Navigation view
   */
  public String changePassphrase()
  {
    // A failed action returns null, so JSF stays on this page and shows the messages the action
    // added.
    if (AdminClientPGPActions.changePGPKeyPassphrase(request).isSuccessful())
    {
      KeyRingManagerForm form = new KeyRingManagerForm(request.getPubring(),
                                                       request.getSecring());
      UIUtilities.getRequest().setAttribute("keyRingManagerForm",form);
      // A navigateTo set through the save handler takes precedence over the usual manager page.
      if (!StringUtilities.isEmpty(navigateTo))
        return SaveHandlerUtilities.getReturnPath(navigateTo);
      return "managePGPKeyRing";
    }    
    return null;
  }
  
  /**
   * Cancels change passphrase.
   *
   * @return Navigation view
   */
  public String cancel()
  {
    // Unlike changePassphrase, cancel ignores navigateTo and always returns to the manager page
    // for the same rings.
    KeyRingManagerForm form = new KeyRingManagerForm(request.getPubring(),
                                                     request.getSecring());
    UIUtilities.getRequest().setAttribute("keyRingManagerForm",form);
    return "managePGPKeyRing";
  }

  /**
   * @return true if changes were made on form.
   */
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
    return navigateTo;
  }

  @Override
  public String saveRedirect()
  {
    String nav = this.changePassphrase();
    // nav is non-null only after a successful change; the messages are then moved to the session
    // so they outlive the navigation, and continueNav is sent to the client as a callback
    // parameter.
    boolean continueNav = nav != null;
    if (continueNav)
    {
      SaveHandlerUtilities.addMessagesToSession();
      UIUtilities.addCallbackParam("continueNav",continueNav);
      return "changePGPKeyPassphrase";
    }
    
    // On failure the changePGPKeyPassphraseForm component is re-rendered, and returning null keeps
    // the current view.
    UIUtilities.update("changePGPKeyPassphraseForm");
    return null;
  }
}
