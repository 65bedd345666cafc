package com.evtenia.ga.projects.tasks.pgp;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.projects.context.PGPKeyPairContext;
import com.evtenia.projects.context.ProjectContext;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyDataDecryptorFactoryBuilder;

/**
 * Decrypts OpenPGP files (binary or ASCII armored) with the secret key they were encrypted for:
 * found in the secret key ring file by the id the file names, or the key vault key named by a
 * &lt;secretKey/&gt; element. The password is the task's (or the element's). The integrity check
 * of protected data must pass.
 */
public class DecryptTask extends AbstractPGPTask
{
	private static final long serialVersionUID = -3839342693212391717L;

	public static final String TAG_NAME = "pgpDecrypt";
	public static final String FRIENDLY_NAME = "PGP Decrypt";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_PASSWORD_IS_ENCRYPTED = "passwordIsEncrypted";
	public static final String SECRET_KEY = "secretKey";

	private String passwordAttribute = null;
	private String passwordIsEncryptedAttribute = null;

	public DecryptTask(TaskContainer parent)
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

	public String getPasswordAttribute()
	{
		return this.passwordAttribute;
	}

	public void setPasswordAttribute(String value)
	{
		this.passwordAttribute = value;
	}

	public String getPasswordIsEncryptedAttribute()
	{
		return this.passwordIsEncryptedAttribute;
	}

	public void setPasswordIsEncryptedAttribute(String value)
	{
		this.passwordIsEncryptedAttribute = value;
	}

	public KeyElement createSecretKeyElement()
	{
		return new KeyElement(this, SECRET_KEY);
	}

	protected String getOutputName(BaseFile input)
	{
		return stripPGPExtension(input.getName());
	}

	protected TaskAuditInfo getTaskAuditInfo()
	{
		return TaskAuditInfo.PGP_DECRYPT;
	}

	protected void prepare() throws ExecutionException
	{
		// With key ring files, only the secret ring attribute is checked here; the key itself is
		// looked up per file by the id the file names.
		if (this.keyLocation == KeyLocation.FILE)
			keyRingFile(ATTR_SECRET_KEY_RING_FILE, getSecretKeyRingFileAttribute());
		else if (getKeys(SECRET_KEY).isEmpty())
			throw new ExecutionException(MessageFormat.format(EncryptTaskMessages.getString("error.keyVaultInfoRequired"), getLabel(),
					SECRET_KEY, KeyElement.ATTR_NAME));
	}

	/**
	 * The private key of the secret key with the id; null or an exception when the task has no
	 * such key.
	 */
	private PGPPrivateKey findPrivateKey(long keyId) throws ExecutionException, PGPException
	{
		PGPKeyPairContext context;
		if (this.keyLocation == KeyLocation.KEY_VAULT)
		{
			// Only the first secretKey element is used, whatever key id the file names.
			KeyElement k = getKeys(SECRET_KEY).get(0);
			String vault = getKeyVault();
			String name = ProjectUtilities.internalValidateString(k, SECRET_KEY, KeyElement.ATTR_NAME, k.getNameAttribute(), false);
			String password = password(k);
			try
			{
				context = ProjectContext.getInstance().getPGPSecretKeyPair(name, getDomainId(), vault, password);
			}
			catch (Exception e)
			{
				throw ProjectUtilities.getExecutionException(this, e);
			}
		}
		else
		{
			BaseFile ring = keyRingFile(ATTR_SECRET_KEY_RING_FILE, getSecretKeyRingFileAttribute());
			String hexId = ProjectContext.getInstance().getPGPUtilities().toHexKeyID(keyId);
			context = ProjectContext.getInstance().getProjectUtilities().internalValidateFileBasedPGPSecretKey(this, TAG_NAME, ring,
					KeyElement.ATTR_ID, hexId, KeyElement.ATTR_NAME, null, KeyElement.ATTR_EMAIL, null, ATTR_PASSWORD,
					this.passwordAttribute, ATTR_PASSWORD_IS_ENCRYPTED, this.passwordIsEncryptedAttribute);
		}
		// A key pair without a secret ring, or a ring without this id, yields null so the caller
		// can try the next recipient.
		PGPSecretKey secret = context.getKeyPair().getSkr() == null ? null : context.getKeyPair().getSkr().getSecretKey(keyId);
		if (secret == null)
			return null;
		String password = context.getPassword();
		// A null password is passed as an empty one.
		return secret.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder().setProvider(BC).build(
				password == null ? new char[0] : password.toCharArray()));
	}

	private String password(KeyElement k) throws ExecutionException
	{
		// The element's password wins over the task's; null when neither is set.
		if (k.getPasswordAttribute() != null)
			return ProjectUtilities.internalValidatePassword(k, SECRET_KEY, KeyElement.ATTR_PASSWORD, k.getPasswordAttribute(),
					isTrue(k.getPasswordIsEncryptedAttribute()), true);
		if (this.passwordAttribute != null)
			return ProjectUtilities.internalValidatePassword(this, TAG_NAME, ATTR_PASSWORD, this.passwordAttribute,
					isTrue(this.passwordIsEncryptedAttribute), true);
		return null;
	}

	protected void process(BaseFile input, InputStream in, OutputStream out) throws Exception
	{
		JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(in));
		Object o = factory.nextObject();
		// Another packet, such as a marker, may come first; the encrypted data list is then taken
		// as the next object.
		PGPEncryptedDataList list = o instanceof PGPEncryptedDataList ? (PGPEncryptedDataList) o : (PGPEncryptedDataList) factory
				.nextObject();
		PGPPublicKeyEncryptedData data = null;
		PGPPrivateKey key = null;
		ExecutionException lastError = null;
		// Stops at the first recipient whose key is found; entries that are not public key
		// encrypted are skipped.
		for (Iterator<?> it = list.getEncryptedDataObjects(); key == null && it.hasNext();)
		{
			Object d = it.next();
			if (!(d instanceof PGPPublicKeyEncryptedData))
				continue;
			data = (PGPPublicKeyEncryptedData) d;
			try
			{
				key = findPrivateKey(data.getKeyID());
			}
			catch (ExecutionException e)
			{
				// A lookup error for one recipient does not stop the search; it is rethrown only
				// when no recipient's key is found.
				lastError = e;
			}
		}
		if (key == null && lastError != null)
			throw lastError;
		if (key == null)
			throw new ExecutionException(MessageFormat.format(DecryptTaskMessages.getString("error.secretKeyNotFound"), getLabel(),
					input.getPath()));
		// Read through a buffer: the decrypted stream's single-byte read() ends early where a packet
		// of partial lengths inside it goes on to its next part.
		InputStream clear = new BufferedInputStream(data.getDataStream(new JcePublicKeyDataDecryptorFactoryBuilder().setProvider(BC)
				.build(key)));
		JcaPGPObjectFactory plain = new JcaPGPObjectFactory(clear);
		Object message = plain.nextObject();
		// Compressed data is unwrapped once, and its content is read through a new factory.
		if (message instanceof PGPCompressedData)
		{
			plain = new JcaPGPObjectFactory(((PGPCompressedData) message).getDataStream());
			message = plain.nextObject();
		}
		// A one-pass signature list is skipped so that the literal data follows; after the literal
		// data, only its signature list may come.
		if (message instanceof PGPOnePassSignatureList)
			message = plain.nextObject();
		if (!(message instanceof PGPLiteralData))
			throw new ExecutionException(MessageFormat.format(DecryptTaskMessages.getString("error.notEncryptedData"), getLabel(),
					input.getPath()));
		InputStream literal = ((PGPLiteralData) message).getInputStream();
		// A 65536-byte buffer; read returns -1 at the end, and a positive count otherwise, since
		// the buffer is not empty.
		byte[] buffer = new byte[1 << 16];
		for (int n; (n = literal.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		Object trailer = plain.nextObject();
		// Anything after the literal data other than nothing or a signature list means the file is
		// not a plain encrypted message.
		if (trailer != null && !(trailer instanceof PGPSignatureList))
			throw new ExecutionException(MessageFormat.format(DecryptTaskMessages.getString("error.notEncryptedData"), getLabel(),
					input.getPath()));
		// Can only run once the stream has been read to its end, so the output is already written
		// when it fails; data without integrity protection is not checked.
		if (data.isIntegrityProtected() && !data.verify())
			throw new ExecutionException(MessageFormat.format(DecryptTaskMessages.getString("error.integrityCheckFailed"), getLabel(),
					input.getPath()));
	}
}
