/*
 * Two-factor methods, each with a one-letter storage code; GOTP, TOTP and RADIUS report themselves
 * as authentication types, while EMAIL, SMS and EMAILORSMS do not.
 */
package com.evtenia.ga.data.auth;

public enum TwoFactorAuthType {
  RADIUS("R"), TOTP("T"), EMAIL("M"), SMS("S"), EMAILORSMS("E"), GOTP("G");

  private String code = null;

  TwoFactorAuthType(String code) {
    this.code = code;
  }

  public String getCode() {
    return this.code;
  }

  public boolean isAuthenticationType() {
    return this == GOTP || this == TOTP || this == RADIUS;
  }

  /**
   * Matches case-insensitively, so "t" gives TOTP; a null or unknown code throws
   * IllegalArgumentException.
   */
  public static TwoFactorAuthType parse(String code) {
    for (TwoFactorAuthType type : values()) {
      if (type.getCode().equalsIgnoreCase(code)) {
        return type;
      }
    }

    throw new IllegalArgumentException("Invalid Two Factor Authentication Type Code: " + code);
  }
  
  /**
   * Compares against the constant name, so "emailorsms" gives EMAILORSMS.
   */
  public static TwoFactorAuthType parseName(String name) {
    for (TwoFactorAuthType type : values()) {
      if (type.toString().equalsIgnoreCase(name)) {
        return type;
      }
    }

    throw new IllegalArgumentException("Invalid Two Factor Authentication Name: " + name);
  }
}
