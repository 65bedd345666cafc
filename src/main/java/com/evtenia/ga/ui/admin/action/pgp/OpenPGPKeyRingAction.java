/*
 * Checks that the public and secret key ring paths name existing regular files, and marks the
 * response successful only if both do; nothing is read from the rings here.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;

public class OpenPGPKeyRingAction
    extends AbstractAdminClientPGPAction
{
  private String pubring = null;
  private String secring = null;

  public OpenPGPKeyRingAction(String pubring, String secring)
  {
    this.pubring = pubring;
    this.secring = secring;
  }

  @Override
  protected AdminClientResponse execute()
  {
    if(this.isValid() == false)
      return this.response;

    this.response.setSuccessful(true);
    return this.response;
  }

  /**
   * Both files are checked even when the first fails, so the user sees one error per missing ring.
   * The messages show the File returned by keyRingFile.
   */
  private boolean isValid()
  {
    boolean valid = true;

    File pubringFile = keyRingFile(this.pubring);
    File secringFile = keyRingFile(this.secring);

    if(!pubringFile.exists() || !pubringFile.isFile())
    {
      UIUtilities.addError(MessageFormat.format(this.getBundleString("openKeyRing.error.pkrNotFound"),
              pubringFile));
      valid = false;
    }

    if(!secringFile.exists() || !secringFile.isFile())
    {
      UIUtilities.addError(MessageFormat.format(this.getBundleString("openKeyRing.error.skrNotFound"),
          secringFile));
      valid = false;
    }

    return valid;
  }
}
