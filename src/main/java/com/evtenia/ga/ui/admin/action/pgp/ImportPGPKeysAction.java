/*
 * Reads OpenPGP key material from an uploaded stream and adds each public or secret ring not
 * already present to the key ring opened from the configured ring paths. execute delegates to
 * importKeys, which decodes the stream and walks its objects. It posts one message per ring,
 * saying whether it was imported or already present, then a final count, and it closes the stream
 * in every case. Any exception aborts the rest of the import and leaves the response unsuccessful.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.commons.file.BasicBaseFile;
import com.evtenia.dpa.crypto.pgp.KeyPair;
import com.evtenia.dpa.crypto.pgp.KeyRing;
import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;
import com.evtenia.dpa.crypto.pgp.PGPUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportPGPKeysAction
    extends AbstractAdminClientPGPAction
{
  private static Logger LOGGER = LoggerFactory.getLogger(ImportPGPKeysAction.class);
  private String pubring = null;
  private String secring = null;
  private InputStream inputStream = null;

  public ImportPGPKeysAction(String pubring, String secring,
      InputStream inputStream)
  {
    this.pubring = pubring;
    this.secring = secring;
    this.inputStream = inputStream;
  }

  @Override
  protected AdminClientResponse execute()
  {
    try
    {
      this.importKeys(this.inputStream);
      // Reached even when some rings were rejected as duplicates, because those only add error
      // messages.
      this.response.setSuccessful(true);
    }
    catch(Throwable thr)
    {
      UIUtilities.addError(thr);
      LOGGER.error(thr.getMessage(), thr);
    }

    return this.response;
  }

  private void importKeys(InputStream in)
      throws IOException, PGPException
  {
    try
    {
      in = PGPUtil.getDecoderStream(in);
      KeyRing ring = new KeyRing(new BasicBaseFile(this.pubring),
          new BasicBaseFile(this.secring));
      PGPObjectFactory factory;
      // Counts the objects the current factory produced; the outer loop uses it to decide whether
      // another pass over the stream is needed.
      int lastSize = 0;
      PGPPublicKeyRing pkr = null;
      PGPSecretKeyRing skr = null;
      int pkrCount = 0;
      int skrCount = 0;

      // Each pass creates a fresh factory on the same stream, so objects left after one factory
      // returns null can still be read. Passing stops at the first pass that yields nothing. For
      // example, if pass one yields two rings (lastSize 2) and pass two yields none, the loop ends
      // after two passes.
      do
      {
        lastSize = 0;
        factory = new PGPObjectFactory(in, new JcaKeyFingerprintCalculator());
        Object o;

        do
        {
          o = factory.nextObject();

          if(o != null)
          {
            lastSize++;

            // Objects that are neither ring type still count toward lastSize but are otherwise
            // ignored.
            if(o instanceof PGPPublicKeyRing)
            {
              pkr =(PGPPublicKeyRing)o;
              OpenPGPKeyEntry entry = PGPUtilities.toKeyEntry(pkr);

              // Duplicates are reported but not added or counted, and the remaining objects are
              // still processed.
              if(!PGPUtilities.keyExists(ring, pkr))
              {
                ring.addKeyPair(new KeyPair(pkr, null));
                UIUtilities.addInfo(MessageFormat.format(getBundleString("import.info.publicKeyImported"),
                    entry.getKeyIDHex(), entry.getUserID()));
                pkrCount++;
              }
              else
                UIUtilities.addError(MessageFormat.format(
                    getBundleString("import.error.publicKeyAlreadyExists"), entry.getKeyIDHex()));
            }
            else if(o instanceof PGPSecretKeyRing)
            {
              skr =(PGPSecretKeyRing)o;
              OpenPGPKeyEntry entry = PGPUtilities.toKeyEntry(skr);

              if(!PGPUtilities.keyExists(ring, skr))
              {
                ring.addKeyPair(new KeyPair(null, skr));
                UIUtilities.addInfo(MessageFormat.format(getBundleString("import.info.secretKeyImported"),
                    entry.getKeyIDHex(), entry.getUserID()));
                skrCount++;
              }
              else
                UIUtilities.addError(MessageFormat.format(
                    getBundleString("import.error.secretKeyAlreadyExists"), entry.getKeyIDHex()));
            }
          }
        }
        while(o != null);
      }
      while(lastSize >= 1);

      UIUtilities.addInfo(MessageFormat.format(getBundleString("import.info.imported"),
          pkrCount, skrCount));
    }
    finally
    {
      // The decoded stream is closed whether the import succeeds or fails. A failure to close is
      // only printed, so it cannot replace the original exception.
      if(in != null)
      {
        try
        {
          in.close();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
