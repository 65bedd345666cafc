package com.evtenia.ga.projects.tasks.pgp;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.core.event.TaskAuditInfo;
import com.evtenia.ga.projects.LogLevel;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.projects.context.PGPKeyPairContext;
import com.evtenia.projects.context.ProjectContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;

/**
 * Checks the detached OpenPGP signature of each file (the file named by signatureFile, else the
 * file's name with ".sig", then ".asc") against the public key it names; fails on the first bad
 * or missing signature.
 */
public class VerifyTask extends AbstractPGPTask
{
	private static final long serialVersionUID = 4413426436108347217L;

	public static final String TAG_NAME = "pgpVerify";
	public static final String FRIENDLY_NAME = "PGP Verify";
	public static final String ATTR_SIGNATURE_FILE = "signatureFile";
	public static final String PUBLIC_KEY = "publicKey";

	private String signatureFileAttribute = null;

	public VerifyTask(TaskContainer parent)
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

	public String getSignatureFileAttribute()
	{
		return this.signatureFileAttribute;
	}

	public void setSignatureFileAttribute(String value)
	{
		this.signatureFileAttribute = value;
	}

	public KeyElement createPublicKeyElement()
	{
		return new KeyElement(this, PUBLIC_KEY);
	}

	@Override
	protected boolean hasOutput()
	{
		return false;
	}

	protected String getOutputName(BaseFile input)
	{
		return input.getName();
	}

	protected TaskAuditInfo getTaskAuditInfo()
	{
		return TaskAuditInfo.PGP_VERIFY;
	}

	protected void prepare() throws ExecutionException
	{
		if (this.keyLocation == KeyLocation.FILE)
			keyRingFile(ATTR_PUBLIC_KEY_RING_FILE, getPublicKeyRingFileAttribute());
	}

	private PGPPublicKey findPublicKey(long keyId) throws ExecutionException
	{
		PGPKeyPairContext context;
		if (this.keyLocation == KeyLocation.KEY_VAULT)
		{
			List<KeyElement> keys = getKeys(PUBLIC_KEY);
			if (keys.isEmpty())
				throw new ExecutionException(MessageFormat.format(EncryptTaskMessages.getString("error.keyVaultInfoRequired"), getLabel(),
						PUBLIC_KEY, KeyElement.ATTR_NAME));
			KeyElement k = keys.get(0);
			context = ProjectContext.getInstance().getProjectUtilities().internalValidateKMSBasedPGPPublicKey(this, TAG_NAME,
					ATTR_KEY_VAULT, getKeyVaultAttribute(), k, PUBLIC_KEY, KeyElement.ATTR_NAME, k.getNameAttribute());
		}
		else
		{
			BaseFile ring = keyRingFile(ATTR_PUBLIC_KEY_RING_FILE, getPublicKeyRingFileAttribute());
			List<KeyElement> keys = getKeys(PUBLIC_KEY);
			KeyElement k = keys.isEmpty() ? null : keys.get(0);
			boolean named = k != null && (k.getIdAttribute() != null || k.getNameAttribute() != null || k.getEmailAttribute() != null);
			context = ProjectContext.getInstance().getProjectUtilities().internalValidateFileBasedPGPPublicKey(this, TAG_NAME, ring,
					KeyElement.ATTR_ID, named ? k.getIdAttribute() : ProjectContext.getInstance().getPGPUtilities().toHexKeyID(keyId),
					KeyElement.ATTR_NAME, named ? k.getNameAttribute() : null, KeyElement.ATTR_EMAIL, named ? k.getEmailAttribute() : null);
		}
		PGPPublicKey key = context.getKeyPair().getPkr().getPublicKey(keyId);
		return key != null ? key : context.getKeyPair().getPkr().getPublicKey();
	}

	private BaseFile signatureFile(BaseFile input) throws Exception
	{
		if (this.signatureFileAttribute != null)
			return ProjectUtilities.internalValidateLocalOrNetworkFile(this, TAG_NAME, ATTR_SIGNATURE_FILE, this.signatureFileAttribute);
		BaseFile sig = input.getParentFile().resolve(input.getName() + ".sig");
		return sig.exists() ? sig : input.getParentFile().resolve(input.getName() + ".asc");
	}

	protected void process(BaseFile input, InputStream in, OutputStream out) throws Exception
	{
		BaseFile sigFile = signatureFile(input);
		PGPSignature signature;
		try (InputStream sigIn = project.getInputStream(sigFile))
		{
			JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(sigIn));
			Object o = factory.nextObject();
			if (!(o instanceof PGPSignatureList) || ((PGPSignatureList) o).isEmpty())
				throw new ExecutionException(MessageFormat.format(DecryptTaskMessages.getString("error.notSignature"), getLabel(),
						sigFile.getPath()));
			signature = ((PGPSignatureList) o).get(0);
		}
		PGPPublicKey key = findPublicKey(signature.getKeyID());
		signature.init(new JcaPGPContentVerifierBuilderProvider().setProvider(BC), key);
		byte[] buffer = new byte[1 << 16];
		for (int n; (n = in.read(buffer)) > 0;)
			signature.update(buffer, 0, n);
		if (!signature.verify())
			throw new ExecutionException(MessageFormat.format(DecryptTaskMessages.getString("error.signatureInvalid"), getLabel(),
					input.getPath()));
		if (this.logLevel.compareTo(LogLevel.VERBOSE) >= 0)
			fireInfo(this, MessageFormat.format(DecryptTaskMessages.getString("info.signatureVerified"), input.getPath(), ProjectContext
					.getInstance().getPGPUtilities().toHexKeyID(signature.getKeyID())));
	}
}
