/*
 * Tells whether a password is produced by the system or entered by hand, stored as S or M. parse
 * matches either case and throws IllegalArgumentException otherwise.
 */
package com.evtenia.dpa.packages;

public enum PasswordGeneration {

    SYSTEM("S"), MANUAL("M");

    private String code = null;

    private PasswordGeneration(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static PasswordGeneration parse(String code) {

        for (PasswordGeneration item : PasswordGeneration.values()) {

            if (item.getCode().equalsIgnoreCase(code)) {
                return item;
            }
        }

        throw new IllegalArgumentException("Invalid password generation code: " + code);

    }

}
