/*
 * Validates and stores the PGP preferences: the default public and secret ring paths plus the
 * preferred encryption, hash and compression algorithm lists. execute runs isValid first, then
 * writes five settings in a single SettingDAO update. It then posts a confirmation and asks
 * SystemWorkerDispatcher to refresh the PGP preferences cache. Any exception after validation is
 * shown to the user and logged, leaving the response unsuccessful.
 */
package com.evtenia.ga.ui.admin.action.pgp;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.crypto.pgp.PGPHashAlgorithms;
import com.evtenia.dpa.crypto.pgp.PGPSymmetricAlgorithms;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.SettingDAO;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavePGPPreferencesAction
    extends AbstractAdminClientPGPAction
{
  private static Logger LOGGER = LoggerFactory.getLogger(SavePGPPreferencesAction.class);
  private String defaultPublicKeyRing = null;
  private String defaultSecretKeyRing = null;
  private List<String> encryptionAlgorithms = null;
  private List<String> hashAlgorithms = null;
  private List<String> compressionAlgorithms = null;

  public SavePGPPreferencesAction(String defaultPublicKeyRing, String defaultSecretKeyRing,
      List<String> encryptionAlgorithms, List<String> hashAlgorithms,
      List<String> compressionAlgorithms)
  {
    this.defaultPublicKeyRing = defaultPublicKeyRing;
    this.defaultSecretKeyRing = defaultSecretKeyRing;
    this.encryptionAlgorithms = encryptionAlgorithms;
    this.hashAlgorithms = hashAlgorithms;
    this.compressionAlgorithms = compressionAlgorithms;
  }

  @Override
  protected AdminClientResponse execute()
  {
    if(this.isValid() == false)
      return this.response;

    try
    {
      SettingDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSettingDAO();
      // Each algorithm list is stored as one string built by listToCSV under its own setting key,
      // next to the two ring paths.
      List settings = new ArrayList(5);

      settings.add(new SettingVO("pgp.pubring", this.defaultPublicKeyRing));
      settings.add(new SettingVO("pgp.secring", this.defaultSecretKeyRing));
      settings.add(new SettingVO("pgp.encryptionAlgorithms",
          CollectionsUtilities.listToCSV(this.encryptionAlgorithms)));
      settings.add(new SettingVO("pgp.hashAlgorithms",
          CollectionsUtilities.listToCSV(this.hashAlgorithms)));
      settings.add(new SettingVO("pgp.compressionAlgorithms",
          CollectionsUtilities.listToCSV(this.compressionAlgorithms)));

      dao.update(settings);
      UIUtilities.addInfo(this.getBundleString("preferences.info.saved"));
      // The refresh comes after the update, so it is requested only once the settings were written
      // without an exception.
      SystemWorkerDispatcher.refreshCache(CacheType.PGP_PREFERENCES);
      this.response.setSuccessful(true);
    }
    catch(Throwable thr)
    {
      UIUtilities.addError(thr);
      LOGGER.error(thr.getMessage(), thr);
    }

    return this.response;
  }

  /**
   * Every check runs and adds its own error, so one submission reports all problems at once
   * instead of stopping at the first.
   */
  private boolean isValid()
  {
    boolean valid = true;
    // The path is resolved through GAFileUtilities and must be an existing, readable regular file.
    // The error message quotes the path as entered, not the resolved one.
    File ring = GAFileUtilities.resolveFile(this.defaultPublicKeyRing);

    if(!ring.exists() || !ring.isFile() || !ring.canRead())
    {
      UIUtilities.addError(MessageFormat.format(this.getBundleString("preferences.error.publicKeyRing"),
          this.defaultPublicKeyRing));
      valid = false;
    }

    ring = GAFileUtilities.resolveFile(this.defaultSecretKeyRing);
    if(!ring.exists() || !ring.isFile() || !ring.canRead())
    {
      UIUtilities.addError(MessageFormat.format(this.getBundleString("preferences.error.secretKeyRing"),
          this.defaultSecretKeyRing));
      valid = false;
    }

    if((this.encryptionAlgorithms == null) || this.encryptionAlgorithms.isEmpty())
    {
      UIUtilities.addError(this.getBundleString("preferences.error.encryptionAlgorithmsRequired"));
      valid = false;
    }
    else
    {
      // Algorithm names are checked only in FIPS mode; outside it any non-empty list is accepted.
      if(SystemInfo.isFipsMode())
      {
        List invalids = new ArrayList();
        // A key tag of -1 marks a name the FIPS-mode lookup does not accept. All such names are
        // gathered and reported together, so if two of three names are rejected, one message lists
        // both.
        for(String name : this.encryptionAlgorithms)
          if(PGPSymmetricAlgorithms.getAlgorithmKeyTag(SystemInfo.isFipsMode(), name) == -1)
            invalids.add(name);
        if(invalids.size() > 0)
        {
          String algorithms = CollectionsUtilities.listToCSV(invalids);
          UIUtilities.addError(MessageFormat.format(this.getBundleString(
              "preferences.error.encryptionAlgorithmsInvalid"), algorithms));
          valid = false;
        }
      }
    }

    if((this.hashAlgorithms == null) || this.hashAlgorithms.isEmpty())
    {
      UIUtilities.addError(this.getBundleString("preferences.error.hashAlgorithmsRequired"));
      valid = false;
    }
    else
    {
      if(SystemInfo.isFipsMode())
      {
        List invalids = new ArrayList();
        // Same rule for hash algorithms, using the hash algorithm lookup.
        for(String name : this.hashAlgorithms)
          if(PGPHashAlgorithms.getAlgorithmKeyTag(SystemInfo.isFipsMode(), name) == -1)
            invalids.add(name);

        if(invalids.size() > 0)
        {
          String algorithms = CollectionsUtilities.listToCSV(invalids);
          UIUtilities.addError(MessageFormat.format(this.getBundleString(
              "preferences.error.hashAlgorithmsInvalid"), algorithms));
          valid = false;
        }
      }
    }

    // Compression algorithms only need to be present; they are never checked against FIPS mode.
    if((this.compressionAlgorithms == null) || this.compressionAlgorithms.isEmpty())
    {
      UIUtilities.addError(this.getBundleString("preferences.error.compressionAlgorithmsRequired"));
      valid = false;
    }

    return valid;
  }
}
