/*
 * Exports the public rings of the selected keys. Each entry's key ID is looked up in a key ring
 * opened from both ring paths, and every public ring found is collected. PGPExportUtilities writes
 * the collection, and it is sent to the browser as "Exported PGP Key(s).asc". Errors go to
 * UIUtilities messages, and only a completed send marks the response successful.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportPGPPublicKeysAction
    extends AbstractAdminClientPGPAction
{
  private static Logger LOGGER = LoggerFactory.getLogger(ExportPGPPublicKeysAction.class);
  private String pubring = null;
  private String secring = null;
  private OpenPGPKeyEntry[] keys = null;

  public ExportPGPPublicKeysAction(String pubring, String secring, OpenPGPKeyEntry[] keys)
  {
    this.pubring = pubring;
    this.secring = secring;
    this.keys = keys;
  }

  @Override
  protected AdminClientResponse execute()
  {
    if(this.keys.length == 0)
    {
      UIUtilities.addError(getBundleString("error.keysRequired"));
      return this.response;
    }

    boolean errors = false;
    // Sized to the selection, since at most one public ring is added per entry.
    List publicRings = new ArrayList(this.keys.length);
    KeyRing ring = new KeyRing(new BasicBaseFile(this.pubring),
        new BasicBaseFile(this.secring));

    try
    {
      for(OpenPGPKeyEntry e : this.keys)
      {
        KeyPair pair = ring.findKeyPairByID(e.getKeyID());

        if(pair != null)
        {
          PGPPublicKeyRing pkr = pair.getPkr();
          if(pkr != null)
            publicRings.add(pkr);
          else
          {
            UIUtilities.addError(MessageFormat.format(getBundleString("error.publicKeyNotFound"), e.getKeyIDHex()));
            errors = true;
          }
        }
        else
        {
          UIUtilities.addError(MessageFormat.format(getBundleString("error.keyNotFound"), e.getKeyIDHex()));
          errors = true;
        }
      }

      // Any missing pair or public ring cancels the whole export, so the user never receives a
      // partial file. The loop has already reported each of these keys.
      if(errors)
        return this.response;

      JSFUtilities.sendBytes(PGPExportUtilities.exportPublicKeys(
          new PGPPublicKeyRingCollection(publicRings)), "Exported PGP Key(s).asc");
      this.response.setSuccessful(true);
    }
    catch(Throwable thr)
    {
      // Exceptions from the key ring, the export or the send are shown to the user and logged, and
      // the response stays unsuccessful.
      UIUtilities.addError(thr);
      LOGGER.error(thr.getMessage(), thr);
    }

    return this.response;
  }
}
