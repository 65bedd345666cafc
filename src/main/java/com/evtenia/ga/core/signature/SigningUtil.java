/*
 * Signs bytes with a private key and checks a signature with a public key, both through
 * java.security.Signature, with the algorithm named as a string. Each call gets a fresh Signature
 * object, so the two methods share no state.
 */
package com.evtenia.ga.core.signature;

public class SigningUtil {

    public static byte[] getSignature(byte[] data, java.security.PrivateKey key, String signingAlgorithm)
    throws java.security.NoSuchAlgorithmException, java.security.InvalidKeyException,
        java.security.SignatureException {

        java.security.Signature sig = java.security.Signature.getInstance(signingAlgorithm);
        sig.initSign(key);
        sig.update(data);
        return (sig.sign());
    }

    public static boolean validateSignature(byte[] data, java.security.PublicKey key, String signingAlgorithm, byte[] signature)
    throws java.security.NoSuchAlgorithmException, java.security.InvalidKeyException,
        java.security.SignatureException {
        boolean valid=true;
        java.security.Signature sig = java.security.Signature.getInstance(signingAlgorithm);
        // initVerify must run before update. verify returns false on a mismatch, but badly encoded
        // signature bytes can throw SignatureException instead.
        sig.initVerify(key);
        sig.update(data);
        if (!sig.verify(signature))
          {
             valid=false;
          }
        return (valid);
    }
}
