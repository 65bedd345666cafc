package com.evtenia.ga.ui.admin.pgp;

import com.evtenia.dpa.crypto.pgp.OpenPGPKeyEntry;

/**
 * The FORM backing object for change PGP key passphrase.
 */
public class ChangeKeyPassphraseRequest
{
  /**
   * The two key ring paths travel with the request so the caller can reopen the same rings after
   * the passphrase change.
   */
  private String pubring = null;
  private String secring = null;
  /**
   * The key whose passphrase is changed; set once by ChangePassphraseForm from the key chosen in
   * the key ring manager.
   */
  private OpenPGPKeyEntry keyEntry = null;
  private String currentPassphrase = null;
  private String newPassphrase = null;
  /**
   * Second entry of the new passphrase, kept alongside the first so the two can be compared;
   * nothing here checks that they match.
   */
  private String newPassphrase2 = null;

  /**
   * Default constructor
   */
  public ChangeKeyPassphraseRequest()
  {
  }

  /**
   * @return the pubring
   */
  public String getPubring()
  {
    return pubring;
  }

  /**
   * @param pubring the pubring to set
   */
  public void setPubring(String pubring)
  {
    this.pubring = pubring;
  }

  /**
   * @return the secring
   */
  public String getSecring()
  {
    return secring;
  }

  /**
   * @param secring the secring to set
   */
  public void setSecring(String secring)
  {
    this.secring = secring;
  }

  /**
   * @return the keyEntry
   */
  public OpenPGPKeyEntry getKeyEntry()
  {
    return keyEntry;
  }

  /**
   * @param key the keyEntry to set
   */
  public void setKeyEntry(OpenPGPKeyEntry key)
  {
    keyEntry = key;
  }

  /**
   * @return the currentPassphrase
   */
  public String getCurrentPassphrase()
  {
    return currentPassphrase;
  }

  /**
   * @param currentPassphrase the currentPassphrase to set
   */
  public void setCurrentPassphrase(String currentPassphrase)
  {
    this.currentPassphrase = currentPassphrase;
  }

  /**
   * @return the newPassphrase
   */
  public String getNewPassphrase()
  {
    return newPassphrase;
  }

  /**
   * @param newPassphrase the newPassphrase to set
   */
  public void setNewPassphrase(String newPassphrase)
  {
    this.newPassphrase = newPassphrase;
  }

  /**
   * @return the newPassphrase2
   */
  public String getNewPassphrase2()
  {
    return newPassphrase2;
  }

  /**
   * @param newPassphrase2 the newPassphrase2 to set
   */
  public void setNewPassphrase2(String newPassphrase2)
  {
    this.newPassphrase2 = newPassphrase2;
  }
}
