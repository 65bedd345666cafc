/*
 * Holds one password-history entry, a hashed password and the algorithm that produced it, as
 * getPasswords fills it in the history DAO.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.commons.crypto.PasswordHashAlgorithm;

public class UserPasswordHistoryVO
{
  private String hashedPassword=null;
  private PasswordHashAlgorithm passwordHashAlgorithm=null;

  public String getHashedPassword()
  {return hashedPassword;}

  public void setHashedPassword(String hashedPassword)
  {this.hashedPassword=hashedPassword;}

  public PasswordHashAlgorithm getPasswordHashAlgorithm()
  {return passwordHashAlgorithm;}

  public void setPasswordHashAlgorithm(PasswordHashAlgorithm passwordHashAlgorithm)
  {this.passwordHashAlgorithm =passwordHashAlgorithm;}

}
