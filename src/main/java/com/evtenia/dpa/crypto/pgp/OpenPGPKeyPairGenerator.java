package com.evtenia.dpa.crypto.pgp;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.bcpg.sig.Features;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.crypto.agreement.DHStandardGroups;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.jce.spec.ElGamalParameterSpec;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.operator.PBESecretKeyEncryptor;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;

/**
 * Creates OpenPGP keys: a master key that certifies and signs, with one encryption sub key, both
 * protected by a passphrase (AES-256), the user ID "name &lt;email&gt;" and the algorithm
 * preferences stated in the self signature.
 */
public final class OpenPGPKeyPairGenerator
{
	private static final OpenPGPKeyPairGenerator INSTANCE = new OpenPGPKeyPairGenerator();

	private OpenPGPKeyPairGenerator()
	{
	}

	public static OpenPGPKeyPairGenerator getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @param masterKeyAlgorithm OpenPGP tag of the master key algorithm (RSA, DSA, ECDSA)
	 * @param subKeyAlgorithm OpenPGP tag of the sub key algorithm (RSA, ElGamal, ECDH)
	 * @param masterKeySize bits (curve size for EC: 256, 384, 521)
	 * @param subKeySize bits (curve size for EC)
	 * @param digestAlgorithm OpenPGP tag of the hash used for the self signatures
	 * @param name the user's name, may be empty
	 * @param email the user's e-mail address, may be empty
	 * @param passphrase protects the secret keys; empty leaves them unprotected
	 * @param expirationSeconds seconds after creation that the keys expire, 0 or less for never
	 * @param symmetricAlgorithms preferred symmetric algorithms (tags), may be null or empty
	 * @param hashAlgorithms preferred hash algorithms (tags), may be null or empty
	 * @param compressionAlgorithms preferred compression algorithms (tags), may be null or empty
	 * @return the new public and secret key rings
	 */
	public KeyPair generateKeyringPair(int masterKeyAlgorithm, int subKeyAlgorithm, int masterKeySize, int subKeySize,
		int digestAlgorithm, String name, String email, char[] passphrase, long expirationSeconds, int[] symmetricAlgorithms,
		int[] hashAlgorithms, int[] compressionAlgorithms) throws PGPException, GeneralSecurityException
	{
		// Both keys take this one creation time, and the expiry seconds set below count from it.
		Date now = new Date();
		PGPKeyPair master = new JcaPGPKeyPair(masterKeyAlgorithm, generateKeyPair(masterKeyAlgorithm, masterKeySize), now);
		PGPKeyPair sub = new JcaPGPKeyPair(subKeyAlgorithm, generateKeyPair(subKeyAlgorithm, subKeySize), now);

		PGPSignatureSubpacketGenerator masterPackets = new PGPSignatureSubpacketGenerator();
		// The false flags mark every subpacket as non-critical. The master key only certifies and
		// signs; encryption is left to the sub key.
		masterPackets.setKeyFlags(false, KeyFlags.CERTIFY_OTHER | KeyFlags.SIGN_DATA);
		// A null or empty list leaves the subpacket out. getPreferences in PGPUtilities then finds
		// none for this key, and its defaults apply.
		if (symmetricAlgorithms != null && symmetricAlgorithms.length > 0)
			masterPackets.setPreferredSymmetricAlgorithms(false, symmetricAlgorithms);
		if (hashAlgorithms != null && hashAlgorithms.length > 0)
			masterPackets.setPreferredHashAlgorithms(false, hashAlgorithms);
		if (compressionAlgorithms != null && compressionAlgorithms.length > 0)
			masterPackets.setPreferredCompressionAlgorithms(false, compressionAlgorithms);
		// Tells senders that this key can receive messages with modification detection.
		masterPackets.setFeature(false, Features.FEATURE_MODIFICATION_DETECTION);
		// The value is in seconds after the key's creation time. With 0 or less no subpacket is
		// written, and getExpirationDate then reports that the key never expires.
		if (expirationSeconds > 0)
			masterPackets.setKeyExpirationTime(false, expirationSeconds);

		PGPSignatureSubpacketGenerator subPackets = new PGPSignatureSubpacketGenerator();
		subPackets.setKeyFlags(false, KeyFlags.ENCRYPT_COMMS | KeyFlags.ENCRYPT_STORAGE);
		// The sub key gets the same lifetime, counted from the same creation time.
		if (expirationSeconds > 0)
			subPackets.setKeyExpirationTime(false, expirationSeconds);

		// SHA-1 here is only the secret key checksum and the digest for deriving the passphrase
		// key. The signature hash is digestAlgorithm.
		PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().setProvider(PGPUtilities.getProvider()).build()
			.get(HashAlgorithmTags.SHA1);
		// A null encryptor stores both secret keys unprotected. This is what a null or empty
		// passphrase gives.
		PBESecretKeyEncryptor encryptor = null;
		if (passphrase != null && passphrase.length > 0)
			encryptor = new JcePBESecretKeyEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256, sha1)
				.setProvider(PGPUtilities.getProvider()).build(passphrase);

		// The master key signs the user ID with a positive certification. masterPackets becomes
		// the hashed area and the null leaves the unhashed area empty. The signature uses the
		// master key's own algorithm with digestAlgorithm.
		PGPKeyRingGenerator generator = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, master,
			toUserID(name, email), sha1, masterPackets.generate(), null,
			new JcaPGPContentSignerBuilder(master.getPublicKey().getAlgorithm(), digestAlgorithm)
				.setProvider(PGPUtilities.getProvider()), encryptor);
		// The master key makes the binding signature, and subPackets goes in its hashed area.
		generator.addSubKey(sub, subPackets.generate(), null);
		// Both rings come from the same generator, so they hold the same two keys.
		return new KeyPair(generator.generatePublicKeyRing(), generator.generateSecretKeyRing());
	}

	/**
	 * @return "name &lt;email&gt;", or just the one that is given
	 */
	static String toUserID(String name, String email)
	{
		// Null and blank count as missing, and both missing gives an empty user ID.
		String n = name == null ? "" : name.trim();
		String e = email == null ? "" : email.trim();
		if (e.isEmpty())
			return n;
		if (n.isEmpty())
			return "<" + e + ">";
		return n + " <" + e + ">";
	}

	/**
	 * Generates the JCA key pair for an OpenPGP algorithm. EC sizes pick the NIST curve; ElGamal
	 * uses the standard (RFC 2409/3526) groups where there is one of the size.
	 */
	static java.security.KeyPair generateKeyPair(int algorithm, int size)
		throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
	{
		KeyPairGenerator kpg;
		switch (algorithm)
		{
			case PublicKeyAlgorithmTags.RSA_GENERAL:
			case PublicKeyAlgorithmTags.RSA_ENCRYPT:
			case PublicKeyAlgorithmTags.RSA_SIGN:
				// RSA and DSA take the size in bits from the first registered provider offering
				// them. Only ElGamal is requested from PGPUtilities.getProvider().
				kpg = KeyPairGenerator.getInstance("RSA");
				kpg.initialize(size);
				break;
			case PublicKeyAlgorithmTags.DSA:
				kpg = KeyPairGenerator.getInstance("DSA");
				kpg.initialize(size);
				break;
			case PublicKeyAlgorithmTags.ECDSA:
			case PublicKeyAlgorithmTags.ECDH:
				kpg = KeyPairGenerator.getInstance("EC");
				// The size only picks the curve, through curveName.
				kpg.initialize(new ECGenParameterSpec(curveName(size)));
				break;
			case PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT:
			case PublicKeyAlgorithmTags.ELGAMAL_GENERAL:
				kpg = KeyPairGenerator.getInstance("ElGamal", PGPUtilities.getProvider());
				// A size without a standard group makes the provider generate a new group of that
				// size.
				DHParameters group = elGamalGroup(size);
				if (group != null)
					kpg.initialize(new ElGamalParameterSpec(group.getP(), group.getG()));
				else
					kpg.initialize(size);
				break;
			default:
				// Tags that are not listed here fail with their display name, for example "EdDSA".
				throw new NoSuchAlgorithmException(PGPAsymmetricAlgorithms.getAlgorithmName(algorithm));
		}
		return kpg.generateKeyPair();
	}

	static String curveName(int size)
	{
		// Rounds up to the next curve: 255 gives P-256, 300 gives P-384, and anything above 384
		// gives P-521. Zero or a negative size gives P-256.
		if (size <= 256)
			return "secp256r1";
		if (size <= 384)
			return "secp384r1";
		return "secp521r1";
	}

	private static DHParameters elGamalGroup(int size)
	{
		// Only these exact sizes have a group. 512, for example, returns null.
		switch (size)
		{
			case 1024:
				return DHStandardGroups.rfc2409_1024;
			case 1536:
				return DHStandardGroups.rfc3526_1536;
			case 2048:
				return DHStandardGroups.rfc3526_2048;
			case 3072:
				return DHStandardGroups.rfc3526_3072;
			case 4096:
				return DHStandardGroups.rfc3526_4096;
			default:
				return null;
		}
	}
}
