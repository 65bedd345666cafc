/*
 * Lists the digest algorithms available for AS2 signing, each with four names. These are a
 * lowercase AS code, the Bouncy Castle S/MIME digest identifier, a base name used to build JCA
 * signature algorithm names, and a display label. parse turns any of three of these names back
 * into a constant, and getApiSignatureAlgorithm combines the base name with a key type.
 */
package com.evtenia.dpa.ghttps.as;

import com.evtenia.commons.crypto.AsymmetricKeyType;

import org.bouncycastle.mail.smime.SMIMESignedGenerator;

public enum DigestAlgorithm {
    SHA1 ("sha1",
          SMIMESignedGenerator.DIGEST_SHA1,
          "SHA1",
          "SHA-1"),

    SHA224 ("sha224",
            SMIMESignedGenerator.DIGEST_SHA224,
            "SHA224",
            "SHA-224"),

    SHA256 ("sha256",
            SMIMESignedGenerator.DIGEST_SHA256,
            "SHA256",
            "SHA-256"),

    SHA384 ("sha384",
            SMIMESignedGenerator.DIGEST_SHA384,
            "SHA384",
            "SHA-384"),

    SHA512 ("sha512",
            SMIMESignedGenerator.DIGEST_SHA512,
            "SHA512",
            "SHA-512"),

    MD5 ("md5",
          SMIMESignedGenerator.DIGEST_MD5,
          "MD5",
          "MD5");

    private String asCode = null;
    private String apiCode = null;
    private String apiName = null;
    private String label = null;

    private DigestAlgorithm(String asCode,
                                String apiCode,
                                String apiName,
                                String label) {
        this.asCode = asCode;
        this.apiCode = apiCode;
        this.apiName = apiName;
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public String getAsCode() {
        return this.asCode;
    }

    public String getApiCode() {
        return this.apiCode;
    }

    public String getApiName() {
        return this.apiName;
    }

    /**
     * Appends a key-type suffix to the base name, so SHA256 with an RSA key gives "SHA256WITHRSA".
     * Any other key type, or null, gives the base name alone.
     */
    public String getApiSignatureAlgorithm(AsymmetricKeyType keyType) {
        StringBuffer sb = new StringBuffer(this.apiName);

        if (keyType == AsymmetricKeyType.DSA) {
            sb.append("WITHDSA");
        } else if (keyType == AsymmetricKeyType.RSA) {
            sb.append("WITHRSA");
        } else if (keyType == AsymmetricKeyType.ECDSA) {
            sb.append("WITHECDSA");
        }

        return sb.toString();
    }

    /**
     * Compares the AS code, identifier and label without case, and the first declared match wins,
     * so "SHA-256" and "sha256" both give SHA256. An unknown name, or null, throws
     * IllegalArgumentException.
     */
    public static DigestAlgorithm parse(String digestName) {
        DigestAlgorithm[] values = values();
        for (int index = 0; index < values.length; index++) {
            if (values[index].asCode.equalsIgnoreCase(digestName)
                    || values[index].apiCode.equalsIgnoreCase(digestName) ||
                    values[index].label.equalsIgnoreCase(digestName)) {
                return values[index];
            }
        }
        throw new IllegalArgumentException("Unknown or unsupported digest algorithm: " + digestName);
    }

    /**
     * Prints the label, which parse accepts back.
     */
    public String toString() {
        return this.label;
    }
}
