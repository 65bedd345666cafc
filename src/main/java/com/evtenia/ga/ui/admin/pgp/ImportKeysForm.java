/*
 * Backs the import-keys page. It holds the target ring paths and a source choice: either a file
 * uploaded from the user's machine ("pc", the default) or a path on the server. importKeys opens a
 * stream from the chosen source and passes it, with the rings, to AdminClientPGPActions. Any
 * problem opening the source adds an error and keeps the user on the page by returning null. A
 * successful import and cancel both return to the key ring manager for the same rings.
 */
package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.pgp.AdminClientPGPActions;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.primefaces.model.UploadedFile;

/**
 * The FORM backing object for import PGP keys.
 */
public class ImportKeysForm implements Serializable
{
  private static final long serialVersionUID = -853505702013082736L;
  private String pubring = null;
  private String secring = null;
  private String source = null;
  private UploadedFile pcFile = null;
  private String serverFile = null;

  /**
   * Creates the form for the given key rings.
   */
  public ImportKeysForm(String pubring,String secring)
  {
    this.pubring = pubring;
    this.secring = secring;
    this.source = "pc";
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
   * @return the source
   */
  public String getSource()
  {
    return source;
  }

  /**
   * @param source the source to set
   */
  public void setSource(String source)
  {
    this.source = source;
  }

  /**
   * @return the pcFile
   */
  public UploadedFile getPcFile()
  {
    return pcFile;
  }

  /**
   * @param pcFile the pcFile to set
   */
  public void setPcFile(UploadedFile pcFile)
  {
    this.pcFile = pcFile;
  }

  /**
   * @return the serverFile
   */
  public String getServerFile()
  {
    return serverFile;
  }

  /**
   * @param serverFile the serverFile to set
   */
  public void setServerFile(String serverFile)
  {
    this.serverFile = serverFile;
  }

  /**
   * Imports PGP keys.
   *
   * @return Navigation view
   */
  public String importKeys()
  {
    InputStream is = null;
    try
    {
      // Any source other than "pc" is treated as a server file; source must be non-null, and the
      // constructor sets "pc".
      if (source.equals("pc"))
      {
        // An upload of zero bytes counts as no file chosen and shows the required-file message
        // from this page's bundle.
        if (pcFile.getSize() == 0L)
        {
          UIUtilities.addError(getBundle().getString("error.inputFile.required"));
          return null;
        }
        
        is = new BufferedInputStream(pcFile.getInputstream());
      }
      else
      {
        // The server path is checked only when one is given; an empty name skips validation and
        // goes straight to resolution against the selected domains.
        if (!StringUtilities.isEmpty(serverFile))
        {
          if (!ResourcePathUtilities.validateFilePath("serverFile",serverFile))
          {
            String msg = CommonMessages.getUIString("error.resourceDir",
                                                    AdminClientUIUtilities
                                                               .getCurrentLanguage());
            // The rejected path fills the first placeholder of the localized resource-directory
            // message.
            msg = MessageFormat.format(msg,new Object[]{serverFile});
            UIUtilities.addError(msg);
            return null;
          }
        }
        
        is = FileSystemUtilities.resolveLocalFile(
                                              AdminClientUIUtilities
                                                         .getSelectedDomainIds(),
                                              serverFile).getInputStream();
      }
    }
    catch (Throwable t)
    {
      // Catching Throwable covers both upload stream failures and failures to resolve the server
      // path; the error goes to the page and the stack trace to standard error.
      UIUtilities.addError(t);
      t.printStackTrace();
      return null;
    }
    
    // The opened stream is handed to the action as it is; only a successful import leaves the
    // page.
    if (AdminClientPGPActions.importPGPKeys(pubring,secring,is).isSuccessful())
      return toKeyRingManager();
    
    return null;
  }

  /**
   * Cancels import.
   *
   * @return Navigation view
   */
  public String cancel()
  {
    return toKeyRingManager();
  }

  private String toKeyRingManager()
  {
    // The two-argument KeyRingManagerForm leaves loadFromPreferences false, so the manager lists
    // these rings rather than the rings in the PGP preferences.
    KeyRingManagerForm form = new KeyRingManagerForm(pubring,secring);
    UIUtilities.getRequest().setAttribute("keyRingManagerForm",form);
    return "managePGPKeyRing";
  }

  private static ResourceBundle getBundle()
  { 
    // The bundle is looked up on each call, in the current UI language.
    return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.keyman.pgp.ImportKeys",
                                    AdminClientUIUtilities.getCurrentLanguage());
  }
}
