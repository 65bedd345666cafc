/*
 * Holds fixed SSH algorithm tables and attribute key strings, with no methods, for a server built
 * on the imported Maverick components. Each algorithm family (key exchange, cipher, MAC, public
 * key) comes as a names array paired index by index with a classes array, so entry i of the names
 * is implemented by entry i of the classes. Three tiers appear: a full non-FIPS set, an RSA FIPS
 * subset and a smaller BCFIPS subset. Each subset has a REMOVE_FOR list naming exactly the
 * non-FIPS entries it drops, so editing one array means editing its partner and the matching
 * removal list too.
 */
package com.evtenia.dpa.gsftp;

import com.maverick.ssh.components.jce.AES128Cbc;
import com.maverick.ssh.components.jce.AES128Ctr;
import com.maverick.ssh.components.jce.AES128Gcm;
import com.maverick.ssh.components.jce.AES192Cbc;
import com.maverick.ssh.components.jce.AES192Ctr;
import com.maverick.ssh.components.jce.AES256Cbc;
import com.maverick.ssh.components.jce.AES256Ctr;
import com.maverick.ssh.components.jce.AES256Gcm;
import com.maverick.ssh.components.jce.BlowfishCbc;
import com.maverick.ssh.components.jce.HmacMD5;
import com.maverick.ssh.components.jce.HmacMD596;
import com.maverick.ssh.components.jce.HmacMD5ETM;
import com.maverick.ssh.components.jce.HmacRipeMd160;
import com.maverick.ssh.components.jce.HmacRipeMd160ETM;
import com.maverick.ssh.components.jce.HmacSha1;
import com.maverick.ssh.components.jce.HmacSha196;
import com.maverick.ssh.components.jce.HmacSha1ETM;
import com.maverick.ssh.components.jce.HmacSha256;
import com.maverick.ssh.components.jce.HmacSha256ETM;
import com.maverick.ssh.components.jce.HmacSha512;
import com.maverick.ssh.components.jce.HmacSha512ETM;
import com.maverick.ssh.components.jce.OpenSshDsaCertificate;
import com.maverick.ssh.components.jce.OpenSshEcdsaSha2Nist256Certificate;
import com.maverick.ssh.components.jce.OpenSshEcdsaSha2Nist384Certificate;
import com.maverick.ssh.components.jce.OpenSshEcdsaSha2Nist521Certificate;
import com.maverick.ssh.components.jce.OpenSshRsaCertificate;
import com.maverick.ssh.components.jce.Ssh2DsaPublicKey;
import com.maverick.ssh.components.jce.Ssh2EcdsaSha2Nist256PublicKey;
import com.maverick.ssh.components.jce.Ssh2EcdsaSha2Nist384PublicKey;
import com.maverick.ssh.components.jce.Ssh2EcdsaSha2Nist521PublicKey;
import com.maverick.ssh.components.jce.Ssh2RsaPublicKey;
import com.maverick.ssh.components.jce.Ssh2RsaPublicKeySHA256;
import com.maverick.ssh.components.jce.Ssh2RsaPublicKeySHA512;
import com.maverick.ssh.components.jce.SshX509DsaPublicKey;
import com.maverick.ssh.components.jce.SshX509DsaPublicKeyRfc6187;
import com.maverick.ssh.components.jce.SshX509EcdsaSha2Nist256Rfc6187;
import com.maverick.ssh.components.jce.SshX509EcdsaSha2Nist384Rfc6187;
import com.maverick.ssh.components.jce.SshX509EcdsaSha2Nist521Rfc6187;
import com.maverick.ssh.components.jce.SshX509Rsa2048Sha256Rfc6187;
import com.maverick.ssh.components.jce.SshX509RsaPublicKey;
import com.maverick.ssh.components.jce.SshX509RsaPublicKeyRfc6187;
import com.maverick.ssh.components.jce.SshX509RsaSha1PublicKey;
import com.maverick.ssh.components.jce.TripleDesCbc;
import com.maverick.sshd.components.jce.server.DiffieHellmanEcdhNistp256;
import com.maverick.sshd.components.jce.server.DiffieHellmanEcdhNistp384;
import com.maverick.sshd.components.jce.server.DiffieHellmanEcdhNistp521;
import com.maverick.sshd.components.jce.server.DiffieHellmanGroup14Sha1JCE;
import com.maverick.sshd.components.jce.server.DiffieHellmanGroup14Sha256JCE;
import com.maverick.sshd.components.jce.server.DiffieHellmanGroup16Sha512JCE;
import com.maverick.sshd.components.jce.server.DiffieHellmanGroup18Sha512JCE;
import com.maverick.sshd.components.jce.server.DiffieHellmanGroup1Sha1JCE;
import com.maverick.sshd.components.jce.server.DiffieHellmanGroupExchangeSha1JCE;
import com.maverick.sshd.components.jce.server.DiffieHellmanGroupExchangeSha256JCE;

import javax.faces.model.SelectItem;

public class GSFTPConstants
{
	/**
	 * The four ATTR_ values are plain string keys under a shared dotted prefix; code that stores
	 * an attribute and code that reads it must use the same constant, since any mismatch gives a
	 * different key.
	 */
	public final static String ATTR_WEB_USER="com.evtenia.dpa.services.webuser";
	public final static String ATTR_LOGIN_FINGERPRINT="com.evtenia.dpa.services.loginFingerprint";
	public final static String ATTR_WEB_USER_AUTH_TYPE="com.evtenia.dpa.services.webuser.authtype";
	public final static String ATTR_LOGIN_EXCEPTION="com.evtenia.dpa.loginException";
	
	/**
	 * Each SelectItem uses the same string as value and label, so the selected value is the text
	 * shown, e.g. "2048"; values are strings, not numbers, so a reader must parse them. The
	 * trailing comma adds no fifth entry.
	 */
	public final static SelectItem[] KEY_EXCHANGE_KEY_SIZES=new SelectItem[]{
		new SelectItem("1024", "1024"), 
		new SelectItem("2048", "2048"), 
		new SelectItem("4096", "4096"), 
		new SelectItem("8192", "8192"), 
	};
	
	/**
	 * Position matters here, because NON_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_CLASSES must hold the
	 * class for each of these ten names at the same index.
	 */
	public static String[] NON_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES={
		"diffie-hellman-group1-sha1", 
		"diffie-hellman-group14-sha1",
		"diffie-hellman-group14-sha256",
		"diffie-hellman-group16-sha512",
		"diffie-hellman-group18-sha512",
		"diffie-hellman-group-exchange-sha1",
		"diffie-hellman-group-exchange-sha256",
		"ecdh-sha2-nistp256",
		"ecdh-sha2-nistp384",
		"ecdh-sha2-nistp521"
	};
	
	/**
	 * Index 0 "diffie-hellman-group1-sha1" pairs with DiffieHellmanGroup1Sha1JCE and index 9
	 * "ecdh-sha2-nistp521" with DiffieHellmanEcdhNistp521; inserting a class without its name
	 * shifts every later pair.
	 */
	public static Class[] NON_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_CLASSES={
		DiffieHellmanGroup1Sha1JCE.class,
		DiffieHellmanGroup14Sha1JCE.class,
		DiffieHellmanGroup14Sha256JCE.class,
		DiffieHellmanGroup16Sha512JCE.class,
		DiffieHellmanGroup18Sha512JCE.class,
		DiffieHellmanGroupExchangeSha1JCE.class,
		DiffieHellmanGroupExchangeSha256JCE.class,
		DiffieHellmanEcdhNistp256.class,
		DiffieHellmanEcdhNistp384.class,
		DiffieHellmanEcdhNistp521.class
	};
	
	/**
	 * The non-FIPS list without the group16 and group18 entries, leaving eight names in the same
	 * relative order.
	 */
	public static String[] RSA_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES={
		"diffie-hellman-group1-sha1",
		"diffie-hellman-group14-sha1",
		"diffie-hellman-group14-sha256",
		"diffie-hellman-group-exchange-sha1",
		"diffie-hellman-group-exchange-sha256",
		"ecdh-sha2-nistp256",
		"ecdh-sha2-nistp384",
		"ecdh-sha2-nistp521"
	};
	
	/**
	 * The trailing comma after the last class is legal Java and adds no element, so this still has
	 * eight entries matching the eight names above.
	 */
	public static Class[] RSA_FIPS_MODE_KEY_EXCHANGE_ALGORITHM_CLASSES={
		DiffieHellmanGroup1Sha1JCE.class,
		DiffieHellmanGroup14Sha1JCE.class,
		DiffieHellmanGroup14Sha256JCE.class,
		DiffieHellmanGroupExchangeSha1JCE.class,
		DiffieHellmanGroupExchangeSha256JCE.class,
		DiffieHellmanEcdhNistp256.class,
		DiffieHellmanEcdhNistp384.class,
		DiffieHellmanEcdhNistp521.class,
	};
	
	/**
	 * Exactly the difference between the non-FIPS and RSA FIPS key exchange names: 10 minus 8
	 * leaves these 2.
	 */
	public static String[] REMOVE_FOR_RSA_FIPS_KEY_EXCHANGE={
		"diffie-hellman-group16-sha512",
		"diffie-hellman-group18-sha512",
	};
	
	/**
	 * Four names kept from the non-FIPS list: one finite-field group plus the three ECDH curves,
	 * paired by index with the classes below.
	 */
	public static String[] BCFIPS_MODE_KEY_EXCHANGE_ALGORITHM_NAMES={
		"diffie-hellman-group14-sha1",
		"ecdh-sha2-nistp256",
		"ecdh-sha2-nistp384",
		"ecdh-sha2-nistp521"
	};
	
	public static Class[] BCFIPS_MODE_KEY_EXCHANGE_ALGORITHM_CLASSES={
		DiffieHellmanGroup14Sha1JCE.class,
		DiffieHellmanEcdhNistp256.class,
		DiffieHellmanEcdhNistp384.class,
		DiffieHellmanEcdhNistp521.class
	};
	
	/**
	 * Six names, the complement of the BCFIPS list within the ten non-FIPS ones (10 minus 4);
	 * their order differs from the source list and pairs with no class array.
	 */
	public static String[] REMOVE_FOR_BCFIPS_KEY_EXCHANGE={
		"diffie-hellman-group16-sha512",
		"diffie-hellman-group18-sha512",
		"diffie-hellman-group-exchange-sha1",
		"diffie-hellman-group14-sha256",
		"diffie-hellman-group-exchange-sha256",
		"diffie-hellman-group1-sha1"
	};
	
	/**
	 * Ten cipher names paired by index with NON_FIPS_MODE_CIPHER_CLASSES; "3des-cbc" at index 3
	 * matches TripleDesCbc and "blowfish-cbc" at index 7 matches BlowfishCbc.
	 */
	public static String[] NON_FIPS_MODE_CIPHER_NAMES={
		"aes128-ctr", 
		"aes192-ctr", 
		"aes256-ctr", 
		"3des-cbc", 
		"aes128-cbc", 
		"aes192-cbc", 
		"aes256-cbc", 
		"blowfish-cbc", 
		"aes128-gcm@openssh.com", 
		"aes256-gcm@openssh.com"
	};
	
	public static Class[] NON_FIPS_MODE_CIPHER_CLASSES={
		AES128Ctr.class,
		AES192Ctr.class,
		AES256Ctr.class,
		TripleDesCbc.class, 
		AES128Cbc.class, 
		AES192Cbc.class, 
		AES256Cbc.class, 
		BlowfishCbc.class,
		AES128Gcm.class, 
		AES256Gcm.class
	};

	/**
	 * Six AES names, CTR and CBC at each of the three key sizes, with their classes at matching
	 * indexes in RSA_FIPS_MODE_CIPHER_CLASSES.
	 */
	public static String[] RSA_FIPS_MODE_CIPHER_NAMES={
		"aes128-ctr", 
		"aes192-ctr", 
		"aes256-ctr", 
		"aes128-cbc", 
		"aes192-cbc", 
		"aes256-cbc"
	};
	
	public static Class[] RSA_FIPS_MODE_CIPHER_CLASSES={
		AES128Ctr.class,
		AES192Ctr.class,
		AES256Ctr.class,
		AES128Cbc.class, 
		AES192Cbc.class, 
		AES256Cbc.class
	};
	
	/**
	 * The four non-FIPS ciphers absent from RSA_FIPS_MODE_CIPHER_NAMES: 10 minus 6.
	 */
	public static String[] REMOVE_FOR_RSA_FIPS_CIPHERS={
		"blowfish-cbc",
		"3des-cbc",
		"aes128-gcm@openssh.com", 
		"aes256-gcm@openssh.com"
	};
	
	/**
	 * Only the 128- and 256-bit AES modes remain; the trailing comma adds no element, so four
	 * names match four classes.
	 */
	public static String[] BCFIPS_MODE_CIPHER_NAMES={
		"aes128-ctr", 
		"aes256-ctr", 
		"aes128-cbc", 
		"aes256-cbc",
	};
	
	public static Class[] BCFIPS_MODE_CIPHER_CLASSES={
		AES128Ctr.class,
		AES256Ctr.class,
		AES128Cbc.class, 
		AES256Cbc.class
	};
	
	/**
	 * Six entries, 10 minus 4: the RSA FIPS removals plus both 192-bit AES modes.
	 */
	public static String[] REMOVE_FOR_BCFIPS_CIPHERS={
		"blowfish-cbc",
		"3des-cbc",
		"aes128-gcm@openssh.com", 
		"aes256-gcm@openssh.com",
		"aes192-ctr", 
		"aes192-cbc"
	};
	
	/**
	 * Twelve MAC names paired by index with NON_FIPS_MODE_HMAC_CLASSES; the trailing comma adds
	 * nothing.
	 */
	public static String[] NON_FIPS_MODE_HMAC_NAMES={
		"hmac-sha2-512", 
		"hmac-sha2-256", 
		"hmac-sha1-96", 
		"hmac-sha1", 
		"hmac-md5", 
		"hmac-md5-96", 
		"hmac-ripemd160", 
		"hmac-sha1-etm@openssh.com", 
		"hmac-sha2-256-etm@openssh.com", 
		"hmac-sha2-512-etm@openssh.com", 
		"hmac-md5-etm@openssh.com", 
		"hmac-ripemd160-etm@openssh.com",
	};
	
	/**
	 * "hmac-sha1-96" at index 2 pairs with HmacSha196 and "hmac-md5-96" at index 5 with HmacMD596,
	 * so keeping the two arrays in step matters most around these similar names.
	 */
	public static Class[] NON_FIPS_MODE_HMAC_CLASSES={
		HmacSha512.class,
		HmacSha256.class,
		HmacSha196.class,
		HmacSha1.class,
		HmacMD5.class,
		HmacMD596.class,
		HmacRipeMd160.class,
		HmacSha1ETM.class,
		HmacSha256ETM.class,
		HmacSha512ETM.class,
		HmacMD5ETM.class,
		HmacRipeMd160ETM.class
	};
	
	public static String[] RSA_FIPS_MODE_HMAC_NAMES={
		"hmac-sha2-512", 
		"hmac-sha2-256", 
		"hmac-sha1",
		"hmac-sha1-etm@openssh.com", 
		"hmac-sha2-256-etm@openssh.com", 
		"hmac-sha2-512-etm@openssh.com", 
	};
	
	public static Class[] RSA_FIPS_MODE_HMAC_CLASSES={
		HmacSha512.class,
		HmacSha256.class,
		HmacSha1.class,
		HmacSha1ETM.class,
		HmacSha256ETM.class,
		HmacSha512ETM.class
	};
	
	/**
	 * The six non-FIPS MACs missing from the RSA FIPS list, 12 minus 6, in a different order from
	 * the source list.
	 */
	public static String[] REMOVE_FOR_RSA_FIPS_HMACS={
		"hmac-sha1-96",
		"hmac-ripemd160-etm@openssh.com",
		"hmac-ripemd160",
		"hmac-md5", 
		"hmac-md5-96", 
		"hmac-md5-etm@openssh.com"
	};
	
	public static String[] BCFIPS_MODE_HMAC_NAMES={
		"hmac-sha2-512", 
		"hmac-sha2-256", 
		"hmac-sha1"
	};
	
	public static Class[] BCFIPS_MODE_HMAC_CLASSES={
		HmacSha512.class,
		HmacSha256.class,
		HmacSha1.class
	};
	
	public static String[] REMOVE_FOR_BCFIPS_HMACS={
		"hmac-sha1-96",
		"hmac-ripemd160-etm@openssh.com",
		"hmac-ripemd160",
		"hmac-md5", 
		"hmac-md5-96", 
		"hmac-md5-etm@openssh.com",
		"hmac-sha1-etm@openssh.com", 
		"hmac-sha2-256-etm@openssh.com", 
		"hmac-sha2-512-etm@openssh.com", 
	};

	public static String[] NON_FIPS_MODE_PUBLIC_KEYS={
		"ssh-dss",
		"ssh-rsa",
		"rsa-sha2-256",
		"rsa-sha2-512",
		"x509v3-sign-rsa",
		"x509v3-sign-dss",
		"x509v3-sign-rsa-sha1",
		"x509v3-ssh-rsa",
		"x509v3-ssh-dss",
		"x509v3-ecdsa-sha2-nistp256",
		"x509v3-ecdsa-sha2-nistp384",
		"x509v3-ecdsa-sha2-nistp521",
		"ecdsa-sha2-nistp256",
		"ecdsa-sha2-nistp384",
		"ecdsa-sha2-nistp521",
		"x509v3-rsa2048-sha256",
		"ssh-rsa-cert-v01@openssh.com",
		"ssh-dss-cert-v01@openssh.com",
		"ecdsa-sha2-nistp256-cert-v01@openssh.com",
		"ecdsa-sha2-nistp384-cert-v01@openssh.com",
		"ecdsa-sha2-nistp521-cert-v01@openssh.com",
	};
	
	public static Class[] NON_FIPS_MODE_PUBLIC_KEYS_CLASSES={
		Ssh2DsaPublicKey.class,
		Ssh2RsaPublicKey.class,
		Ssh2RsaPublicKeySHA256.class,
		Ssh2RsaPublicKeySHA512.class,
		SshX509RsaPublicKey.class,
		SshX509DsaPublicKey.class,
		SshX509RsaSha1PublicKey.class,
		SshX509RsaPublicKeyRfc6187.class,
		SshX509DsaPublicKeyRfc6187.class,
		SshX509EcdsaSha2Nist256Rfc6187.class,
		SshX509EcdsaSha2Nist384Rfc6187.class,
		SshX509EcdsaSha2Nist521Rfc6187.class,
		Ssh2EcdsaSha2Nist256PublicKey.class,
		Ssh2EcdsaSha2Nist384PublicKey.class,
		Ssh2EcdsaSha2Nist521PublicKey.class,
		SshX509Rsa2048Sha256Rfc6187.class,
		OpenSshRsaCertificate.class,
		OpenSshDsaCertificate.class,
		OpenSshEcdsaSha2Nist256Certificate.class,
		OpenSshEcdsaSha2Nist384Certificate.class,
		OpenSshEcdsaSha2Nist521Certificate.class,
	};
	
	/**
	 * Seven plain key names with no X.509 or OpenSSH certificate forms, paired by index with
	 * BCFIPS_MODE_PUBLIC_KEYS_CLASSES.
	 */
	public static String[] BCFIPS_MODE_PUBLIC_KEYS={
		"ssh-dss",
		"ssh-rsa",
		"rsa-sha2-256",
		"rsa-sha2-512",
		"ecdsa-sha2-nistp256",
		"ecdsa-sha2-nistp384",
		"ecdsa-sha2-nistp521"
	};
	
	public static Class[] BCFIPS_MODE_PUBLIC_KEYS_CLASSES={
		Ssh2DsaPublicKey.class,
		Ssh2RsaPublicKey.class, 
		Ssh2RsaPublicKeySHA256.class, 
		Ssh2RsaPublicKeySHA512.class, 
		Ssh2EcdsaSha2Nist256PublicKey.class, 
		Ssh2EcdsaSha2Nist384PublicKey.class, 
		Ssh2EcdsaSha2Nist521PublicKey.class,
	};
	
	/**
	 * The fourteen X.509 and certificate names, 21 minus 7, that the BCFIPS list leaves out.
	 */
	public static String[] REMOVE_FOR_BCFIPS_MODE_PUBLIC_KEYS={
		"x509v3-sign-rsa",
		"x509v3-sign-dss",
		"x509v3-sign-rsa-sha1",
		"x509v3-ssh-rsa",
		"x509v3-ssh-dss",
		"x509v3-ecdsa-sha2-nistp256",
		"x509v3-ecdsa-sha2-nistp384",
		"x509v3-ecdsa-sha2-nistp521",
		"x509v3-rsa2048-sha256",
		"ssh-rsa-cert-v01@openssh.com",
		"ssh-dss-cert-v01@openssh.com",
		"ecdsa-sha2-nistp256-cert-v01@openssh.com",
		"ecdsa-sha2-nistp384-cert-v01@openssh.com",
		"ecdsa-sha2-nistp521-cert-v01@openssh.com",
	};
	
	/**
	 * Equals the first entry of both public key lists.
	 */
	public static String DSA_HOST_KEY_ALGORITHM="ssh-dss";
	/**
	 * The names under which an RSA key can sign, ssh-rsa with SHA-1 and the two rsa-sha2 variants;
	 * each appears in both NON_FIPS_MODE_PUBLIC_KEYS and BCFIPS_MODE_PUBLIC_KEYS.
	 */
	public static String[] RSA_HOST_KEY_ALGORITHMS={
		"ssh-rsa",
		"rsa-sha2-256",
		"rsa-sha2-512"
	};
	/**
	 * One name per NIST curve, each also present in both public key lists.
	 */
	public static String[] ECDSA_HOST_KEY_ALGORITHMS={
		"ecdsa-sha2-nistp256",
		"ecdsa-sha2-nistp384",
		"ecdsa-sha2-nistp521"
	};
}
