/*
 * Creates and checks HMAC-SHA256 tags that bind a run user to a job number and a project location.
 * Both sides build the same message: the lowercased user, job number, location and domain id
 * joined by underscores. It is signed with the run user's key through a Mac from the configured
 * provider, and every failure is reported as a JobFailedException carrying the job number.
 */
package com.evtenia.ga.projects.runtime;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.projects.ProjectLocation;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.text.MessageFormat;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.util.Arrays;

public class JobRunUtil {
	private static final String SECRET_KEY_ALGORITHM = "HmacSHA256";
	private static final String MAC_ALGORITHM = "HmacSHA256";

	public static String createJobRunMac(RunUserInfo runUserInfo, long jobNumber, ProjectLocation pLoc) throws JobFailedException {
		String jobRunMac = "";
		try {
			// Without a key, the result is an empty string rather than a tag.
			if (runUserInfo.isSecretKeyDefined()) {
				byte[] decryptedSecretKey = runUserInfo.getDecryptedSecretKey();
				SecretKey secretKey = new SecretKeySpec(decryptedSecretKey, SECRET_KEY_ALGORITHM);
				byte[] macData = createMacData(runUserInfo.getUsername(), jobNumber, pLoc);
				byte[] generatedMac = createMac(secretKey, macData);
				jobRunMac = Base64.encodeBase64String(generatedMac);
			}
			return jobRunMac;
		} catch (Exception e) {
			// MessageFormat formats the long with locale grouping, for example 1234567 as
			// "1,234,567" in an English locale.
			String msg = MessageFormat.format(RuntimeMessages.getSystemString("error.job.createMac"),
					jobNumber);
			throw new JobFailedException(jobNumber, msg, e);
		}
	}

	public static void verifyJobRunMac(String mac, String runuser, byte[] secretKey, long jobNumber, ProjectLocation pLoc)
			throws JobFailedException {
		try {
			byte[] macBytes = Base64.decodeBase64(mac);
			SecretKey jobRunKey = new SecretKeySpec(secretKey, SECRET_KEY_ALGORITHM);
			byte[] macData = createMacData(runuser, jobNumber, pLoc);
			byte[] computedMac = createMac(jobRunKey, macData);
			// constantTimeAreEqual compares every byte instead of stopping at the first
			// difference.
			if (!Arrays.constantTimeAreEqual(macBytes, computedMac)) {
				String msg = MessageFormat
						.format(RuntimeMessages.getSystemString("error.job.verifyMac"), jobNumber);
				throw new JobFailedException(jobNumber, msg);
			}
		} catch (Throwable t) {
			String msg = MessageFormat.format(RuntimeMessages.getSystemString("error.job.verifyMac"),
					Long.toString(jobNumber));
			throw new JobFailedException(jobNumber, msg, t);
		}
	}

	private static byte[] createMacData(String runuser, long jobNumber, ProjectLocation pLoc) {
		StringBuilder strBuilder = new StringBuilder();
		// For example, user "Ops", job 42, location "/p" and domain id 7 give "ops_42_/p_7";
		// lowercasing makes the tag ignore the case of the user name.
		strBuilder.append(runuser.toLowerCase()).append("_");
		strBuilder.append(jobNumber).append("_");
		strBuilder.append(pLoc.getLocation()).append("_");
		strBuilder.append(pLoc.getDomain().getId());
		return strBuilder.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] createMac(SecretKey secretKey, byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException {
		// A new Mac is made on each call from the provider that SystemInfo names, and it is
		// initialized with the key before doFinal.
		Mac macInstance = Mac.getInstance(MAC_ALGORITHM, SystemInfo.getProviderName());
		macInstance.init(secretKey);
		return macInstance.doFinal(data);
	}
}
