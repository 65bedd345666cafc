package com.evtenia.ga.projects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.TestProjects;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PGP tasks of a project as the program runs it: a file larger than the encryption's 64 KiB
 * packets, encrypted and decrypted again, comes back with the same bytes.
 */
class PgpTasksIT {

	@TempDir
	Path dir;

	@Test
	void fileOverOnePacketIsDecryptedToItsBytes() throws Exception {
		AdminSession.signedIn();
		ProjectRunTest.writeKeyRings(dir);
		byte[] payroll = new byte[150 * 1024];
		Random random = new Random(41);
		for (int i = 0; i < payroll.length; i++) {
			payroll[i] = (byte) ('A' + random.nextInt(26));
		}
		Files.write(dir.resolve("payroll.txt"), payroll);
		String d = dir.toString().replace('\\', '/');
		String project = TestProjects.add("/Pgp" + System.currentTimeMillis(), "RoundTrip", "<project name=\"RoundTrip\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><pgpEncrypt inputFile=\"" + d + "/payroll.txt\" outputFile=\"" + d + "/payroll.txt.pgp\" publicKeyRingFile=\""
			+ d + "/pubring.pkr\"/><pgpDecrypt inputFile=\"" + d + "/payroll.txt.pgp\" outputFile=\"" + d + "/payroll.out\" secretKeyRingFile=\""
			+ d + "/secring.skr\" password=\"secret\"/></module></project>");
		assertEquals("Successful", TestProjects.run(project));
		assertArrayEquals(payroll, Files.readAllBytes(dir.resolve("payroll.out")));
	}
}
