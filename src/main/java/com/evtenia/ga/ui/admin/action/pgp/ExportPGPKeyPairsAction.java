/*
 * Exports the selected OpenPGP key pairs. Each entry's key ID is looked up in a key ring opened
 * from the public and secret ring paths, and the matching secret and public rings are gathered
 * into two collections. PGPExportUtilities turns both collections into one byte stream, which is
 * sent to the browser as "Exported PGP Key(s).asc". Every problem is reported through UIUtilities
 * messages, and the response is marked successful only after the bytes have been sent.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyPair;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.crypto.pgp.PGPExportUtilities;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportPGPKeyPairsAction
    extends AbstractAdminClientPGPAction
{
  private static Logger LOGGER = LoggerFactory.getLogger(ExportPGPKeyPairsAction.class);
  private String pubring = null;
  private String secring = null;
  private OpenPGPKeyEntry[] keys = null;

  public ExportPGPKeyPairsAction(String pubring, String secring, OpenPGPKeyEntry[] keys)
  {
    this.pubring = pubring;
    this.secring = secring;
    this.keys = keys;
  }

  @Override
  protected AdminClientResponse execute()
  {
    // An empty selection stops here with an error and an unsuccessful response, before any ring
    // file is opened.
    if(this.keys.length == 0)
    {
      UIUtilities.addError(getBundleString("error.keysRequired"));
      return this.response;
    }

    List secretRings = new ArrayList(this.keys.length);
    List publicRings = new ArrayList(this.keys.length);
    // Set when any selected entry has no pair or no secret ring. Lookup continues so that every
    // missing key gets its own message before the export is abandoned.
    boolean errors = false;
    KeyRing ring = new KeyRing(new BasicBaseFile(this.pubring),
        new BasicBaseFile(this.secring));

    try
    {
      for(OpenPGPKeyEntry e : this.keys)
      {
        KeyPair pair = ring.findKeyPairByID(e.getKeyID());

        if(pair != null)
        {
          PGPSecretKeyRing skr = pair.getSkr();

          if(skr != null)
            secretRings.add(skr);
          else
          {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.secretKeyNotFound"), e.getKeyIDHex()));
            errors = true;
          }

          // A missing public ring is skipped without an error, so a pair with only a secret ring
          // is still exported.
          PGPPublicKeyRing pkr = pair.getPkr();
          if(pkr != null)
            publicRings.add(pkr);
        }
        else
        {
          UIUtilities.addError(MessageFormat.format(getBundleString("error.keyNotFound"), e.getKeyIDHex()));
          errors = true;
        }
      }

      if(errors)
        return this.response;

      // These collections are built only when every selected key resolved to a pair with a secret
      // ring.
      JSFUtilities.sendBytes(PGPExportUtilities.exportKeyPairs(
          new PGPSecretKeyRingCollection(secretRings),
          new PGPPublicKeyRingCollection(publicRings)), "Exported PGP Key(s).asc");
      this.response.setSuccessful(true);
    }
    catch(Throwable thr)
    {
      UIUtilities.addError(thr);
      LOGGER.error(thr.getMessage(), thr);
    }

    return this.response;
  }
}
