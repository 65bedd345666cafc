package com.evtenia.ga.projects.tasks.pgp;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.projects.context.PGPKeyPairContext;
import com.evtenia.projects.context.ProjectContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;

/**
 * Writes a detached OpenPGP signature for each file (named after it with ".sig", ".asc" when
 * armored), made with the secret key a &lt;secretKey/&gt; element names (or the only key of the
 * secret key ring).
 */
public class SignTask extends AbstractPGPTask
{
	private static final long serialVersionUID = -5104536519151624659L;

	public static final String TAG_NAME = "pgpSign";
	public static final String FRIENDLY_NAME = "PGP Sign";
	public static final String ATTR_ARMOR = "armor";
	public static final String ATTR_HASH_ALGORITHM = "hashAlgorithm";
	public static final String SECRET_KEY = "secretKey";

	private String armorAttribute = null;
	private String hashAlgorithmAttribute = null;

	/**
	 * These fields are derived from the attributes in prepare() and are transient, so they are
	 * rebuilt on each run and never serialized.
	 */
	private transient boolean armor = false;
	private transient PGPSecretKey secretKey = null;
	private transient PGPPrivateKey privateKey = null;
	private transient int hashAlgorithm = 0;

	public SignTask(TaskContainer parent)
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

	public String getHashAlgorithmAttribute()
	{
		return this.hashAlgorithmAttribute;
	}

	public void setHashAlgorithmAttribute(String value)
	{
		this.hashAlgorithmAttribute = value;
	}

	public KeyElement createSecretKeyElement()
	{
		return new KeyElement(this, SECRET_KEY);
	}

	protected String getOutputName(BaseFile input)
	{
		return input.getName() + (this.armor ? ".asc" : ".sig");
	}

	protected TaskAuditInfo getTaskAuditInfo()
	{
		return TaskAuditInfo.PGP_SIGN;
	}

	protected void prepare() throws ExecutionException
	{
		// Armor is off unless the attribute is given and parses as true.
		this.armor = this.armorAttribute != null && ProjectUtilities.internalValidateBoolean(this, TAG_NAME, ATTR_ARMOR, this.armorAttribute);
		List<KeyElement> keys = getKeys(SECRET_KEY);
		// Only the first secretKey element is used; any further ones are ignored.
		KeyElement k = keys.isEmpty() ? null : keys.get(0);
		PGPKeyPairContext context;
		if (this.keyLocation == KeyLocation.KEY_VAULT)
		{
			// A key vault can only be searched by name, so a secretKey element is required here.
			if (k == null)
				throw new ExecutionException(MessageFormat.format(EncryptTaskMessages.getString("error.keyVaultInfoRequired"), getLabel(),
						SECRET_KEY, KeyElement.ATTR_NAME));
			context = ProjectContext.getInstance().getProjectUtilities().internalValidateKMSBasedPGPSecretKey(this, TAG_NAME,
					ATTR_KEY_VAULT, getKeyVaultAttribute(), k, SECRET_KEY, KeyElement.ATTR_NAME, k.getNameAttribute(),
					KeyElement.ATTR_PASSWORD, k.getPasswordAttribute(), KeyElement.ATTR_PASSWORD_IS_ENCRYPTED,
					k.getPasswordIsEncryptedAttribute());
		}
		else
		{
			BaseFile ring = keyRingFile(ATTR_SECRET_KEY_RING_FILE, getSecretKeyRingFileAttribute());
			// With no secretKey element, the task itself is the component reported in errors and
			// every selector is null.
			context = ProjectContext.getInstance().getProjectUtilities().internalValidateFileBasedPGPSecretKey(k == null ? this : k,
					k == null ? TAG_NAME : SECRET_KEY, ring, KeyElement.ATTR_ID, k == null ? null : k.getIdAttribute(),
					KeyElement.ATTR_NAME, k == null ? null : k.getNameAttribute(), KeyElement.ATTR_EMAIL, k == null ? null : k
							.getEmailAttribute(), KeyElement.ATTR_PASSWORD, k == null ? null : k.getPasswordAttribute(),
					KeyElement.ATTR_PASSWORD_IS_ENCRYPTED, k == null ? null : k.getPasswordIsEncryptedAttribute());
		}
		// getSecretKey() with no id gives the ring's master key, and that key signs.
		this.secretKey = context.getKeyPair().getSkr().getSecretKey();
		try
		{
			String password = context.getPassword();
			// A null password becomes an empty char array so that keys without a passphrase can
			// still be unlocked.
			this.privateKey = this.secretKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider(BC).build(
					password == null ? new char[0] : password.toCharArray()));
		}
		catch (Exception e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
		// Without a hashAlgorithm attribute, the hash is chosen from the key's public half.
		// Otherwise the given name is turned into its OpenPGP code.
		this.hashAlgorithm = this.hashAlgorithmAttribute == null ? ProjectContext.getInstance().getPGPUtilities().getHashAlgorithm(
				this.secretKey.getPublicKey()) : ProjectContext.getInstance().getPGPUtilities().getHashAlgorithmCode(
				ProjectUtilities.internalValidateString(this, TAG_NAME, ATTR_HASH_ALGORITHM, this.hashAlgorithmAttribute, false));
	}

	protected void process(BaseFile input, InputStream in, OutputStream out) throws Exception
	{
		PGPSignatureGenerator generator = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(this.secretKey.getPublicKey()
				.getAlgorithm(), this.hashAlgorithm).setProvider(BC));
		// BINARY_DOCUMENT signs the bytes exactly as read, with no line-ending normalisation, so
		// the file must be verified byte for byte.
		generator.init(PGPSignature.BINARY_DOCUMENT, this.privateKey);
		// 1 << 16 gives a 65,536-byte read buffer.
		byte[] buffer = new byte[1 << 16];
		// read() returns -1 at end of stream. It returns 0 only for an empty buffer, which cannot
		// happen here, so "> 0" ends the loop only at end of input.
		for (int n; (n = in.read(buffer)) > 0;)
			generator.update(buffer, 0, n);
		// The armored wrapper is created only after hashing, so only the signature packet goes
		// into the output.
		OutputStream target = this.armor ? new ArmoredOutputStream(out) : out;
		BCPGOutputStream bcpg = new BCPGOutputStream(target);
		generator.generate().encode(bcpg);
		// The flush pushes the buffered packet bytes to the target before the armored stream is
		// closed.
		bcpg.flush();
		// Closing the armored stream writes its footer. In the binary case the stream is left
		// open, since out belongs to the caller.
		if (this.armor)
			target.close();
	}
}
