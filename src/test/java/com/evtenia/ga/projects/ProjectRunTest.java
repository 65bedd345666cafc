package com.evtenia.ga.projects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.logging.FileLogger;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.addons.ExecutionContext;
import com.evtenia.ga.projects.compiler.CompilerType;
import com.evtenia.ga.projects.impl.GoAnywhereProjectContextConfig;
import com.evtenia.projects.context.ProjectAPIFileAuditor;
import com.evtenia.projects.context.ProjectContext;
import com.evtenia.projects.context.ProjectContextConfiguration;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Locale;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.operator.PGPDigestCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPDigestCalculatorProviderBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPKeyPair;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyEncryptorBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A small project runs through the compiler and the engine the way a job runs it: a variable, a
 * loop with a condition that skips one pass, PGP encryption of the files of the other passes with a
 * key ring file, then decryption of one of them, signed and the signature verified. The job log is
 * written by a file logger listening to the project, as the job's logger does.
 */
class ProjectRunTest
{
	@TempDir
	Path dir;

	/**
	 * The compiler finds the task classes through the task registry of a new database.
	 */
	@BeforeAll
	static void database() throws Exception
	{
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void loopConditionAndPgpRoundTripLeaveFilesAndJobLog() throws Exception
	{
		writeKeyRings(dir);
		for (int i = 1; i <= 3; i++)
			Files.writeString(dir.resolve("in" + i + ".txt"), "payload " + i + "\n", StandardCharsets.UTF_8);

		configure();

		String d = dir.toString().replace('\\', '/');
		String xml = "<project name=\"Round trip\" mainModule=\"Main\" version=\"2.0\" logLevel=\"verbose\">"
				+ "<variable name=\"dir\" value=\"" + d + "\"/>"
				+ "<module name=\"Main\">"
				+ "<forLoop beginIndex=\"1\" endIndex=\"3\" currentIndexVariable=\"i\">"
				+ "<if condition=\"${i != 2}\">"
				+ "<pgpEncrypt label=\"Encrypt\" inputFile=\"${dir}/in${i}.txt\" outputFile=\"${dir}/in${i}.txt.pgp\""
				+ " publicKeyRingFile=\"${dir}/pubring.pkr\"/>"
				+ "</if></forLoop>"
				+ "<pgpDecrypt label=\"Decrypt first\" inputFile=\"${dir}/in1.txt.pgp\" outputFile=\"${dir}/out1.txt\""
				+ " secretKeyRingFile=\"${dir}/secring.skr\" password=\"secret\"/>"
				+ "<pgpSign label=\"Sign\" inputFile=\"${dir}/out1.txt\" secretKeyRingFile=\"${dir}/secring.skr\">"
				+ "<secretKey password=\"secret\"/></pgpSign>"
				+ "<pgpVerify label=\"Verify\" inputFile=\"${dir}/out1.txt\" publicKeyRingFile=\"${dir}/pubring.pkr\"/>"
				+ "</module></project>";
		Project project = compile(xml);
		Path jobLog = dir.resolve("job.log");
		FileLogger logger = new FileLogger(jobLog.toFile());
		logger.open();
		project.addLogListener(logger);
		try
		{
			project.execute();
		}
		finally
		{
			logger.close();
		}

		assertTrue(Files.exists(dir.resolve("in1.txt.pgp")));
		assertFalse(Files.exists(dir.resolve("in2.txt.pgp")), "the condition skips the second pass");
		assertTrue(Files.exists(dir.resolve("in3.txt.pgp")));
		assertFalse(Files.readString(dir.resolve("in1.txt.pgp"), StandardCharsets.ISO_8859_1).contains("payload"));
		assertArrayEquals(Files.readAllBytes(dir.resolve("in1.txt")), Files.readAllBytes(dir.resolve("out1.txt")));
		String log = Files.readString(jobLog, StandardCharsets.UTF_8);
		assertTrue(log.contains("Round trip"), log);
		assertTrue(log.contains("Decrypt first"), log);
		assertTrue(Files.exists(dir.resolve("out1.txt.sig")));
		assertTrue(log.contains("Verify"), log);
	}

	@Test
	void signatureByAnotherKeyOfTheRingFailsTheNamedKey() throws Exception
	{
		writeKeyRings(Files.createDirectories(dir.resolve("alice")), "Alice <alice@example.com>");
		writeKeyRings(Files.createDirectories(dir.resolve("bob")), "Bob <bob@example.com>");
		Files.write(dir.resolve("both.pkr"), Files.readAllBytes(dir.resolve("alice/pubring.pkr")));
		Files.write(dir.resolve("both.pkr"), Files.readAllBytes(dir.resolve("bob/pubring.pkr")), StandardOpenOption.APPEND);
		Files.writeString(dir.resolve("in.txt"), "payload\n", StandardCharsets.UTF_8);
		configure();

		String d = dir.toString().replace('\\', '/');
		String xml = "<project name=\"Named key\" mainModule=\"Main\" version=\"2.0\"><module name=\"Main\">"
				+ "<pgpSign label=\"Sign\" inputFile=\"" + d + "/in.txt\" secretKeyRingFile=\"" + d + "/bob/secring.skr\">"
				+ "<secretKey password=\"secret\"/></pgpSign>"
				+ "<pgpVerify label=\"Verify\" inputFile=\"" + d + "/in.txt\" publicKeyRingFile=\"" + d + "/both.pkr\">"
				+ "<publicKey name=\"Alice\"/></pgpVerify>"
				+ "</module></project>";
		Project project = compile(xml);

		assertThrows(ExecutionException.class, project::execute);
		assertTrue(Files.exists(dir.resolve("in.txt.sig")));
	}

	/**
	 * The project compiled for the run in domain 1, in the server's project context.
	 */
	private static Project compile(String xml) throws Exception
	{
		DefaultCompiler compiler = new DefaultCompiler(CompilerType.RUNTIME, 0, Locale.ENGLISH);
		DomainVO domain = new DomainVO();
		domain.setId(1);
		compiler.setDomain(domain);
		Project project = compiler.compile(xml, null);
		assertFalse(compiler.hasErrors(), () -> String.valueOf(compiler.getErrors()));
		project.setContext(localContext());
		return project;
	}

	/**
	 * The project context of the server, with an English locale and no job to audit file events under.
	 */
	private void configure()
	{
		ProjectContextConfiguration real = new GoAnywhereProjectContextConfig();
		ProjectContext.getInstance().setConfiguration((ProjectContextConfiguration) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ProjectContextConfiguration.class }, (proxy, method, args) -> {
					if (method.getName().endsWith("Locale"))
						return Locale.ENGLISH;
					// run outside a job, the project has no job to record its file events under
					if (method.getName().equals("getJobFileAuditor"))
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProjectAPIFileAuditor.class },
								(auditor, event, eventArgs) -> null);
					try
					{
						return method.invoke(real, args);
					}
					catch (InvocationTargetException e)
					{
						throw e.getCause();
					}
				}));
	}

	/**
	 * The run's context reads and writes plain local files.
	 */
	private static ExecutionContext localContext()
	{
		return (ExecutionContext) Proxy.newProxyInstance(ProjectRunTest.class.getClassLoader(), new Class<?>[] { ExecutionContext.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
						case "getInputStream":
							return new FileInputStream(((BaseFile) args[0]).getPath());
						case "getOutputStream":
							return new FileOutputStream(((BaseFile) args[0]).getPath());
						case "resolveLocalFile":
							return new LocalFile(0, (String) args[0]);
						case "checkForBreakPoint":
							return Boolean.TRUE;
						case "getJobNumber":
							return Long.valueOf(1);
						default:
							return null;
					}
				});
	}

	/**
	 * Writes pubring.pkr and secring.skr into the folder: one RSA key pair whose secret key has
	 * the password "secret".
	 */
	static void writeKeyRings(Path dir) throws Exception
	{
		writeKeyRings(dir, "Round Trip <rt@example.com>");
	}

	static void writeKeyRings(Path dir, String userId) throws Exception
	{
		BouncyCastleProvider bc = new BouncyCastleProvider();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		PGPKeyPair master = new JcaPGPKeyPair(PGPPublicKey.RSA_GENERAL, generator.generateKeyPair(), new Date());
		PGPDigestCalculator sha1 = new JcaPGPDigestCalculatorProviderBuilder().build().get(HashAlgorithmTags.SHA1);
		PGPKeyRingGenerator rings = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, master, userId,
				sha1, null, null, new JcaPGPContentSignerBuilder(master.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256),
				new JcePBESecretKeyEncryptorBuilder(PGPEncryptedData.AES_256, sha1).setProvider(bc).build("secret".toCharArray()));
		Files.write(dir.resolve("pubring.pkr"), rings.generatePublicKeyRing().getEncoded());
		Files.write(dir.resolve("secring.skr"), rings.generateSecretKeyRing().getEncoded());
	}
}
