package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.action.pgp.AdminClientPGPActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.datamodel.list.PGPKeyDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The FORM backing object for manage PGP key ring.
 */
public class KeyRingManagerForm implements Serializable
{
  private static final long serialVersionUID = -4297715332204086003L;
  /**
   * One logger is shared by every instance of the form.
   */
  private static Logger LOGGER = LoggerFactory.getLogger(KeyRingManagerForm.class);
  private String pubring = null;
  private String secring = null;
  private PGPKeyDataModel pgpDataModel = null;
  private OpenPGPKeyEntry selectedKey = null;
  private OpenPGPKeyEntry[] selectedKeys = null;
  private String error = null;
  /**
   * True only for the no-arg constructor; then the ring paths are read from preferences at render
   * time.
   */
  private boolean loadFromPreferences = false;

  /**
   * Default constructor; key rings are taken from the PGP preferences.
   */
  public KeyRingManagerForm()
  {
    // Paths stay null until preRenderView reads them from the current PGP preferences.
    this.loadFromPreferences = true;
  }

  /**
   * Creates the form for the given key rings.
   * 
   * @param pubring	Public keyring file name
   * @param secring	Secret keyring file name
   */
  public KeyRingManagerForm(String pubring,String secring)
  {
    this.pubring = pubring;
    this.secring = secring;
  }
  
  public void preRenderView()
  {
    if (loadFromPreferences)
    {
      PGPPreferences prefs = PGPPreferences.getCurrentPreferences();
      // Preference paths may be relative; they are resolved to absolute paths so later actions and
      // forms get full paths.
      this.pubring = GAFileUtilities.resolveFile(prefs.getPubring())
                                    .getAbsolutePath();
      this.secring = GAFileUtilities.resolveFile(prefs.getSecring())
                                    .getAbsolutePath();
    }
    
    // Runs on every render, but loadEntries only reads the rings while no model and no error
    // exist.
    loadEntries();
  }
  
  /**
   * @return the pubring
   */
  public String getPubring()
  {
    return pubring;
  }

  /**
   * @return the secring
   */
  public String getSecring()
  {
    return secring;
  }

  /**
   * Synchronized so concurrent requests on the same form do not both build the data model.
   */
  private synchronized void loadEntries()
  {
    try
    {
      // Once an error is recorded it is never cleared here, so a bad ring is not re-read on every
      // render.
      if (pgpDataModel == null && error == null)
      {
        KeyRing keyRing = new KeyRing(new BasicBaseFile(pubring),
                                      new BasicBaseFile(secring));
        // The raw list is sorted in place, so the entries must be Comparable or sort throws.
        List entries = keyRing.getAllEntries(false);
        Collections.sort(entries);
        pgpDataModel = new PGPKeyDataModel(entries);
      }      
    }
    catch (Throwable t)
    {
      // Some exceptions carry no message, so toString is used to keep error non-null and stop
      // further loads.
      error = t.getMessage(); 
      if (error == null)
        error = t.toString();
      
      UIUtilities.addError(t);
      LOGGER.error(t.getMessage(),t);
    }
  }

  /**
   * Navigates to new key view.
   * @return Navigation view
   */
  public String newKey()
  {
    CreateKeyForm form = new CreateKeyForm(pubring,secring);
    UIUtilities.getRequest().setAttribute("createPGPKeyForm",form);
    return "createPGPKey";
  }

  /**
   * Handles row clicked event.
   * 
   * @param event	Row click event
   */
  public void rowClicked(ActionEvent event)
  {
    // The clicked row becomes the target of the single-key actions that follow.
    selectedKey = (OpenPGPKeyEntry)TableUtilities.getSelectedRowObject(event);
  }

  /**
   * Navigates to view PGP key.
   * @return Navigation view
   */
  public String viewKey()
  {
    // Single-key actions assume a row was clicked first; a null selectedKey throws
    // NullPointerException here.
    ViewKeyForm form = new ViewKeyForm(pubring,secring,selectedKey.getKeyID());
    UIUtilities.getRequest().setAttribute("viewPGPKeyForm",form);
    return "viewPGPKey";
  }

  /**
   * Navigates to change key passphrase view.
   * @return Navigation view
   */
  public String changePassphrase()
  {
    ChangePassphraseForm form = new ChangePassphraseForm(pubring,secring,
                                                         selectedKey);
    UIUtilities.getRequest()
               .setAttribute("changePGPKeyPassphraseForm", form);
    return "changePGPKeyPassphrase";
  }

  /**
   * Handles export public key action.
   * 
   * @return Navigation view
   */
  public String exportPublicKey()
  {
    // Export actions return null to keep the current view; the export is handled inside the
    // action.
    AdminClientPGPActions.exportPGPPublicKeys(pubring,secring,
                                              new OpenPGPKeyEntry[]{selectedKey});
    return null;
  }
  
  /**
   * Handles export multiple public key action.
   * 
   * @return Navigation view
   */
  public String exportPublicKeys()
  {
    AdminClientPGPActions.exportPGPPublicKeys(pubring,secring,selectedKeys);
    return null;
  }
  
  /**
   * Handles export key pair action.
   * 
   * @return Navigation view
   */
  public String exportKeyPair()
  {
    AdminClientPGPActions.exportPGPKeyPairs(pubring,secring,
                                            new OpenPGPKeyEntry[]{selectedKey});
    return null;
  }
  
  /**
   * Handles export multiple key pairs action.
   * 
   * @return Navigation view
   */
  public String exportKeyPairs()
  {
    AdminClientPGPActions.exportPGPKeyPairs(pubring,secring,selectedKeys);
    return null;
  }
  
  /**
   * Delete PGP key.
   * 
   * @return Navigation view
   */
  public String deleteKey()
  {
    // A one-element list lets single and multiple delete share the same action.
    List<OpenPGPKeyEntry> entries = new ArrayList<>(1);
    entries.add(selectedKey);
    if (AdminClientPGPActions.deletePGPKeys(pubring,secring,entries).isSuccessful())
      refresh();

    // Returns to the manager view even when the delete fails, so its errors show there.
    return "managePGPKeyRing";
  }

  /**
   * Delete multiple PGP keys.
   * 
   * @return Navigation view
   */
  public String delete()
  {
    if (AdminClientPGPActions.deletePGPKeys(pubring,secring,
    		                                    Arrays.asList(selectedKeys)).isSuccessful())
      refresh();

    return "managePGPKeyRing";
  }

  /**
   * @return Navigation view
   */
  public String importKeys()
  {
    ImportKeysForm form = new ImportKeysForm(pubring,secring);
    UIUtilities.getRequest().setAttribute("importPGPKeysForm",form);
    return "importPGPKeys";
  }

  private void refresh()
  {
    // Clearing the model makes the next getPgpDataModel reload from disk; selections are dropped
    // because the deleted keys no longer exist.
    pgpDataModel = null;
    selectedKey = null;
    selectedKeys = null;
  }

  /**
   * @return the pgpDataModel
   */
  public PGPKeyDataModel getPgpDataModel()
  {
    // The model loads lazily, so a table shown before preRenderView still gets data.
    if (pgpDataModel == null)
      loadEntries();
    
    return pgpDataModel;
  }

  /**
   * @param pgpDataModel the pgpDataModel to set
   */
  public void setPgpDataModel(PGPKeyDataModel pgpDataModel)
  {
    this.pgpDataModel = pgpDataModel;
  }

  /**
   * @return the selectedKey
   */
  public OpenPGPKeyEntry getSelectedKey()
  {
    return selectedKey;
  }

  /**
   * @param selectedKey the selectedKey to set
   */
  public void setSelectedKey(OpenPGPKeyEntry selectedKey)
  {
    this.selectedKey = selectedKey;
  }

  /**
   * @return the selectedKeys
   */
  public OpenPGPKeyEntry[] getSelectedKeys()
  {
    return selectedKeys;
  }

  /**
   * @param selectedKeys the selectedKeys to set
   */
  public void setSelectedKeys(OpenPGPKeyEntry[] selectedKeys)
  {
    this.selectedKeys = selectedKeys;
  }
}
