package com.evtenia.ga.projects.tasks.pgp;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.projects.context.PGPKeyPairContext;
import com.evtenia.projects.context.ProjectAPIPGPUtilities;
import com.evtenia.projects.context.ProjectAPIUtilities;
import com.evtenia.projects.context.ProjectContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

/**
 * Encrypts files with OpenPGP for one or more recipients (&lt;publicKey/&gt; elements, or the
 * only key of the public key ring). The result is binary, or ASCII armored when armor is true; it
 * is named after the input with ".pgp" (".asc" when armored) added.
 */
public class EncryptTask extends AbstractPGPTask
{
	private static final long serialVersionUID = 7797127225136574567L;

	public static final String TAG_NAME = "pgpEncrypt";
	public static final String FRIENDLY_NAME = "PGP Encrypt";
	public static final String ATTR_ARMOR = "armor";
	public static final String ATTR_ENCRYPTION_ALGORITHM = "encryptionAlgorithm";
	public static final String ATTR_COMPRESSION_ALGORITHM = "compressionAlgorithm";
	public static final String ATTR_INTEGRITY_CHECK = "integrityCheck";
	public static final String PUBLIC_KEY = "publicKey";

	private String armorAttribute = null;
	private String encryptionAlgorithmAttribute = null;
	private String compressionAlgorithmAttribute = null;
	private String integrityCheckAttribute = null;

	/**
	 * Resolved by prepare for each run and read by process and getOutputName; transient, so not
	 * kept with the task.
	 */
	private transient List<PGPPublicKey> recipients = null;
	private transient boolean armor = false;
	private transient int encryptionAlgorithm = 0;
	private transient int compressionAlgorithm = 0;
	private transient boolean integrityCheck = true;

	public EncryptTask(TaskContainer parent)
	{
		super(parent);
		this.label = FRIENDLY_NAME;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}

	public String getArmorAttribute()
	{
		return this.armorAttribute;
	}

	public void setArmorAttribute(String value)
	{
		this.armorAttribute = value;
	}

	public String getEncryptionAlgorithmAttribute()
	{
		return this.encryptionAlgorithmAttribute;
	}

	public void setEncryptionAlgorithmAttribute(String value)
	{
		this.encryptionAlgorithmAttribute = value;
	}

	public String getCompressionAlgorithmAttribute()
	{
		return this.compressionAlgorithmAttribute;
	}

	public void setCompressionAlgorithmAttribute(String value)
	{
		this.compressionAlgorithmAttribute = value;
	}

	public String getIntegrityCheckAttribute()
	{
		return this.integrityCheckAttribute;
	}

	public void setIntegrityCheckAttribute(String value)
	{
		this.integrityCheckAttribute = value;
	}

	public KeyElement createPublicKeyElement()
	{
		return new KeyElement(this, PUBLIC_KEY);
	}

	protected String getOutputName(BaseFile input)
	{
		// Depends on armor, which prepare sets; for example "a.txt" becomes "a.txt.asc" when
		// armored, else "a.txt.pgp".
		return input.getName() + (this.armor ? ".asc" : ".pgp");
	}

	protected TaskAuditInfo getTaskAuditInfo()
	{
		return TaskAuditInfo.PGP_ENCRYPT;
	}

	protected void prepare() throws ExecutionException
	{
		// armor defaults to false and integrityCheck to true when the attributes are absent.
		this.armor = this.armorAttribute != null && ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_ARMOR, this.armorAttribute);
		this.integrityCheck = this.integrityCheckAttribute == null
				|| ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_INTEGRITY_CHECK, this.integrityCheckAttribute);
		this.recipients = new ArrayList<PGPPublicKey>();
		ProjectAPIUtilities utils = ProjectContext.getInstance().getProjectUtilities();
		List<KeyElement> keys = getKeys(PUBLIC_KEY);
		if (this.keyLocation == KeyLocation.KEY_VAULT)
		{
			// A vault needs at least one publicKey element, and each element adds one recipient.
			if (keys.isEmpty())
				throw new ExecutionException(MessageFormat.format(EncryptTaskMessages.getString("error.keyVaultInfoRequired"), getLabel(),
						PUBLIC_KEY, KeyElement.ATTR_NAME));
			for (KeyElement k : keys)
				addRecipient(utils.internalValidateKMSBasedPGPPublicKey(this, TAG_NAME, ATTR_KEY_VAULT, getKeyVaultAttribute(), k,
						PUBLIC_KEY, KeyElement.ATTR_NAME, k.getNameAttribute()));
		}
		else
		{
			BaseFile ring = keyRingFile(ATTR_PUBLIC_KEY_RING_FILE, getPublicKeyRingFileAttribute());
			// Without publicKey elements, the ring's key is chosen with no id, name or email to
			// select by.
			if (keys.isEmpty())
				addRecipient(utils.internalValidateFileBasedPGPPublicKey(this, TAG_NAME, ring, KeyElement.ATTR_ID, null,
						KeyElement.ATTR_NAME, null, KeyElement.ATTR_EMAIL, null));
			for (KeyElement k : keys)
				addRecipient(utils.internalValidateFileBasedPGPPublicKey(k, PUBLIC_KEY, ring, KeyElement.ATTR_ID, k.getIdAttribute(),
						KeyElement.ATTR_NAME, k.getNameAttribute(), KeyElement.ATTR_EMAIL, k.getEmailAttribute()));
		}
		ProjectAPIPGPUtilities pgp = ProjectContext.getInstance().getPGPUtilities();
		// Never empty here, since each branch adds a recipient or throws. The first recipient's
		// preferred algorithms are the defaults.
		PGPPublicKey first = this.recipients.get(0);
		this.encryptionAlgorithm = this.encryptionAlgorithmAttribute == null ? pgp.getSymmetricAlgorithm(first) : pgp
				.getEncryptionAlgorithmCode(ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_ENCRYPTION_ALGORITHM,
						this.encryptionAlgorithmAttribute, false));
		this.compressionAlgorithm = this.compressionAlgorithmAttribute == null ? pgp.getCompressionAlgorithm(first) : pgp
				.getCompressionAlgorithmCode(ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_COMPRESSION_ALGORITHM,
						this.compressionAlgorithmAttribute, false));
	}

	/**
	 * Adds the encryption key of the key pair: its first key that can encrypt, sub keys before the
	 * master key.
	 */
	private void addRecipient(PGPKeyPairContext context) throws ExecutionException
	{
		PGPPublicKeyRing ring = context.getKeyPair().getPkr();
		PGPPublicKey found = null;
		// A later key replaces found only while found is the master key, so the first usable sub
		// key wins: a master, sub1 and sub2 that can all encrypt gives sub1.
		for (Iterator<PGPPublicKey> it = ring.getPublicKeys(); it.hasNext();)
		{
			PGPPublicKey k = it.next();
			if (k.isEncryptionKey() && !k.hasRevocation() && (found == null || found.isMasterKey()))
				found = k;
		}
		// The error names the ring's master key id.
		if (found == null)
			throw new ExecutionException(MessageFormat.format(EncryptTaskMessages.getString("error.noEncryptionKey"), getLabel(),
					ProjectContext.getInstance().getPGPUtilities().toHexKeyID(ring.getPublicKey().getKeyID())));
		this.recipients.add(found);
	}

	protected void process(BaseFile input, InputStream in, OutputStream out) throws Exception
	{
		OutputStream target = this.armor ? new ArmoredOutputStream(out) : out;
		// A new SecureRandom per file for the session key; each recipient gets the session key
		// encrypted with its own public key.
		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(this.encryptionAlgorithm)
				.setWithIntegrityPacket(this.integrityCheck).setSecureRandom(new SecureRandom()).setProvider(BC));
		for (PGPPublicKey key : this.recipients)
			generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(key).setProvider(BC));
		// The 65536-byte buffer makes the generator write packets of partial lengths, so the input
		// size need not be known in advance.
		OutputStream encrypted = generator.open(target, new byte[1 << 16]);
		PGPCompressedDataGenerator compressor = null;
		OutputStream literalTarget = encrypted;
		if (this.compressionAlgorithm != CompressionAlgorithmTags.UNCOMPRESSED)
		{
			compressor = new PGPCompressedDataGenerator(this.compressionAlgorithm);
			literalTarget = compressor.open(encrypted, new byte[1 << 16]);
		}
		PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
		// BINARY keeps the bytes unchanged; the packet carries the input's name and last-modified
		// time.
		OutputStream data = literal.open(literalTarget, PGPLiteralData.BINARY, input.getName(), new Date(input.getLastModifiedMillis()),
				new byte[1 << 16]);
		byte[] buffer = new byte[1 << 16];
		for (int n; (n = in.read(buffer)) > 0;)
			data.write(buffer, 0, n);
		// Closed innermost first: each close writes its packet's end into the stream beneath, so
		// another order corrupts the message.
		literal.close();
		if (compressor != null)
			compressor.close();
		generator.close();
		// The armored wrapper is closed to write its footer; out itself is left to the caller.
		if (this.armor)
			target.close();
	}
}
