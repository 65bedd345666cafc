/*
 * Mutable holder for one directory user: its DN, username and four profile values, each profile
 * value paired with a flag recording whether it was mapped. The sync code overwrites the stored
 * email only when isEmailMapped is true.
 */
package com.evtenia.dpa.ldap;

public class LDAPUser
{
  /**
   * Each string starts empty and each flag starts false, so an unset value reads as "" rather than
   * null. The setters accept null.
   */
  private String distinquishedName = "";
  private String username = "";
  private String firstName = "";
  private boolean firstNameMapped = false;
  private String lastName = "";
  private boolean lastNameMapped = false;
  private String email = "";
  /**
   * When this stays false, LDAPSyncByAdminUser skips the email comparison, and the stored address
   * is left as it is even if it differs.
   */
  private boolean emailMapped = false;
  private String telephone = "";
  private boolean telephoneMapped = false;

  public String getDistinquishedName() {
    return this.distinquishedName;
  }

  public void setDistinquishedName(String distinquishedName) {
    this.distinquishedName = distinquishedName;
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getFirstName() {
    return this.firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public boolean isFirstNameMapped() {
    return this.firstNameMapped;
  }

  public void setFirstNameMapped(boolean firstNameMapped) {
    this.firstNameMapped = firstNameMapped;
  }

  public String getLastName() {
    return this.lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public boolean isLastNameMapped() {
    return this.lastNameMapped;
  }

  public void setLastNameMapped(boolean lastNameMapped) {
    this.lastNameMapped = lastNameMapped;
  }

  public String getEmail() {
    return this.email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public boolean isEmailMapped() {
    return this.emailMapped;
  }

  public void setEmailMapped(boolean emailMapped) {
    this.emailMapped = emailMapped;
  }

  public String getTelephone() {
    return this.telephone;
  }

  public void setTelephone(String telephone) {
    this.telephone = telephone;
  }

  public boolean isTelephoneMapped() {
    return this.telephoneMapped;
  }

  public void setTelephoneMapped(boolean telephoneMapped) {
    this.telephoneMapped = telephoneMapped;
  }
}
