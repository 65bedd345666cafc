/*
 * Writes SSH private keys as PEM and imports public key files into a vault. encodePrivateKey
 * writes either a plain or a password-encrypted PKCS#8 PEM object to a given Writer.
 * importPublicKey reads a whole public key file, parses it and fills an SSHKeyVO with help from
 * getFormat and adjustComments. It then inserts the key under a fresh id obtained while holding
 * the shared KMS unique-key lock. getFormat and adjustComments share one code scheme: 1 for SECSH
 * and 0 for OpenSSH.
 */
package com.evtenia.ga.core.kms.key.ssh;

import com.evtenia.commons.crypto.AsymmetricKeyType;
import com.evtenia.dpa.crypto.ssh.EncodingException;
import com.evtenia.dpa.crypto.ssh.PrivateKeyEncryptionAlgorithms;
import com.evtenia.dpa.crypto.ssh.PublicKeyFormat;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.kms.key.KMSUniqueIDWorker;
import com.evtenia.ga.data.db.kms.KeyVaultKeyType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyDAO;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.maverick.ssh.components.SshPublicKey;
import com.sshtools.publickey.OpenSSHPublicKeyFile;
import com.sshtools.publickey.SECSHPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFile;
import com.sshtools.publickey.SshPublicKeyFileFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.sql.Connection;
import java.util.concurrent.locks.Lock;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.DefaultSecretKeySizeProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

public class SSHKeyWorker
{
	public static void encodePrivateKey(PrivateKey key,PrivateKeyEncryptionAlgorithms algorithm,String password,Writer out) throws EncodingException
	{
		JcaPEMWriter writer=null;
		
		try
		{
			writer=new JcaPEMWriter(out);
			
			// A null or UNKNOWN algorithm writes the key unencrypted and ignores the password. Any
			// other algorithm needs a non-null password, because toCharArray is called on it.
			if(algorithm==null || algorithm==PrivateKeyEncryptionAlgorithms.UNKNOWN)
					writer.writeObject((Object)key);
			else
			{
				PKCS8EncryptedPrivateKeyInfoBuilder builder=new JcaPKCS8EncryptedPrivateKeyInfoBuilder(key);
				// The algorithm identifier selects the password-based encryption scheme, and the
				// provider named by SystemInfo supplies both the cipher and a SecureRandom named
				// DEFAULT.
				JcePKCSPBEOutputEncryptorBuilder encriptor=new JcePKCSPBEOutputEncryptorBuilder(algorithm.getIdentifier());
				
				encriptor.setProvider(SystemInfo.getProviderName());
				encriptor.setRandom(SecureRandom.getInstance("DEFAULT",SystemInfo.getProviderName()));
				encriptor.setKeySizeProvider(new DefaultSecretKeySizeProvider());
				writer.writeObject((Object)builder.build(encriptor.build(password.toCharArray())));
			}
		}
		catch(OperatorCreationException | IOException | NoSuchAlgorithmException | NoSuchProviderException ex)
		{
			// The four checked failures all come out as one EncodingException wrapping the cause.
			throw new EncodingException(ex);
		}
		finally
		{
			// Closing the PEM writer flushes its buffer into out and also closes out, so the
			// caller's Writer cannot be written to afterward; a failure while closing is ignored.
			if(writer!=null)
				try { writer.close(); }
				catch(IOException ex2) { }
		}
	}
	
	public static String importPublicKey(Connection cn,String vaultId,String name,String description,InputStream is,UserSession session) throws Exception
	{
		SSHKeyVO key=null;
		Lock lock=null;
		String keyId=null;
		
		try
		{
			key=new SSHKeyVO();
			byte[] array=IOUtils.toByteArray(is);
			
			SshPublicKeyFile pk=SshPublicKeyFileFactory.parse(array);
			SshPublicKey spk=pk.toPublicKey();
			String algo=spk.getAlgorithm();
			
			key.setVaultId(vaultId);
			key.setName(name);
			key.setDescription(description);
			key.setCreatedBy(session.getUserName());
			key.setModifiedBy(session.getUserName());
			key.setAsymmetricAlgorithmCode(AsymmetricKeyType.parseByDisplayType(algo).getCode());
			key.setSize(spk.getBitLength());
			// getFormat throws for any file that is neither SECSH nor OpenSSH, before the lock is
			// taken, so exactly one of the two format codes below gets set.
			int format=getFormat(pk);
			
			if(format==0)
				key.setPublicKeyFormatCode(PublicKeyFormat.OpenSSH.getCode());
			
			if(format==1)
				key.setPublicKeyFormatCode(PublicKeyFormat.SecureShell.getCode());
			
			key.setComments(adjustComments(format,pk.getComment()));
			key.setFingerprint(spk.getFingerprint());
			key.setKeyType(KeyVaultKeyType.PUBLIC);
			
			// The lock is held from id generation through the insert, so no other holder of the
			// same lock runs in between; finally releases it even when the insert fails.
			lock=KMSUniqueIDWorker.getUniqueKeyLock();
			lock.lock();
			keyId=KMSUniqueIDWorker.getUniqueUUID(cn);
			key.setKeyId(keyId);
			// Stores the original bytes read from the stream, not a re-encoded form of the key.
			SSHKeyDAO.insert(cn,key,array);
		}
		finally
		{
			if(lock!=null)
				lock.unlock();
			
			// The input stream is closed whether the import succeeds or not, so callers cannot
			// reuse it.
			IOUtils.closeQuietly(is);
		}
		
		return keyId;
	}
	
	// 1 for SECSH (SecureShell) files, 0 for OpenSSH files
	public static int getFormat(SshPublicKeyFile pk) throws IOException
	{
		if (pk instanceof SECSHPublicKeyFile)
			return 1;
		else if (pk instanceof OpenSSHPublicKeyFile)
			return 0;
		
		throw new IOException("Unsupported public key format");
	}
	
	// strips the surrounding double quotes from SECSH comments
	public static String adjustComments(int format,String comments)
	{
		String result=comments;
		
		if(format==1 && comments!=null)
		{
			int len=comments.length();
			
			// Example: with format 1, a comment wrapped in double quotes, such as "my key", comes
			// back as my key. A lone quote (length 1) and any OpenSSH comment come back unchanged,
			// and null stays null.
			if(len>=2 && comments.startsWith("\"") && comments.endsWith("\""))
				result=comments.substring(1,len-1);
		}
		
		return result;
	}
}
