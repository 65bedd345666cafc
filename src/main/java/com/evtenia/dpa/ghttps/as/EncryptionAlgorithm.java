/*
 * Lists the content encryption algorithms for S/MIME enveloping, pairing a label with an algorithm
 * identifier. Most identifiers come from Bouncy Castle's SMIMEEnvelopedGenerator; CAST5 and IDEA
 * give theirs as literal strings.
 */
package com.evtenia.dpa.ghttps.as;

import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;

public enum EncryptionAlgorithm {
    AES128_CBC ("AES-128", SMIMEEnvelopedGenerator.AES128_CBC),

    AES128_WRAP ("AES-128", SMIMEEnvelopedGenerator.AES128_WRAP),

    AES192_CBC ("AES-192", SMIMEEnvelopedGenerator.AES192_CBC),

    AES256_CBC ("AES-256", SMIMEEnvelopedGenerator.AES256_CBC),

    AES256_WRAP ("AES-256", SMIMEEnvelopedGenerator.AES256_WRAP),

    TRIPLE_DES_CBC ("TRIPLE-DES", SMIMEEnvelopedGenerator.DES_EDE3_CBC),

    TRIPLE_DES_WRAP ("TRIPLE-DES", SMIMEEnvelopedGenerator.DES_EDE3_WRAP),

    CAST5 ("CAST5", "1.2.840.113533.7.66.10"),

    IDEA ("IDEA", "1.3.6.1.4.1.188.7.1.1.2"),

    RC2 ("RC2", SMIMEEnvelopedGenerator.RC2_CBC);

    String label = null;
    private String apiCode = null;

    private EncryptionAlgorithm(String label, String apiCode) {
        this.label = label;
        this.apiCode = apiCode;
    }

    public String getApiCode() {
        return this.apiCode;
    }

    /**
     * Compares identifier and label without case, and the first declared match wins. CBC and WRAP
     * variants share a label, so "AES-128" gives AES128_CBC and a WRAP value is reached only by
     * its identifier. Unknown input, or null, throws.
     */
    public static EncryptionAlgorithm parse(String encryptionName) {
        EncryptionAlgorithm[] values = values();
        for (int index = 0; index < values.length; index++) {
            if (values[index].apiCode.equalsIgnoreCase(encryptionName)
                    || values[index].label.equalsIgnoreCase(encryptionName)) {
                return values[index];
            }
        }
        throw new IllegalArgumentException("Unknown or unsupported encryption algorithm: " + encryptionName);
    }

    /**
     * WRAP values print the same label as their CBC counterparts.
     */
    public String toString() {
        return this.label;
    }
}
