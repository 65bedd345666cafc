package com.evtenia.ga.projects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;
import com.evtenia.ga.ui.admin.AdminSession;
import com.evtenia.ga.ui.admin.TestProjects;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Random;

import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PGP tasks of a project as the program runs it: a file larger than the encryption's 64 KiB
 * packets, encrypted and decrypted again, comes back with the same bytes. The File Activity of the
 * project's second job lists the file each task read and wrote, and none of the first job's.
 */
class PgpTasksIT {

	@TempDir
	Path dir;

	@Test
	void fileOverOnePacketIsDecryptedToItsBytes() throws Exception {
		AdminSession.signedIn();
		ProjectRunTest.writeKeyRings(dir);
		// 150 KiB spans more than two 64 KiB packets.
		byte[] payroll = new byte[150 * 1024];
		// A fixed seed gives the same bytes on each run, capital letters only.
		Random random = new Random(41);
		for (int i = 0; i < payroll.length; i++) {
			payroll[i] = (byte) ('A' + random.nextInt(26));
		}
		Files.write(dir.resolve("payroll.txt"), payroll);
		// Forward slashes so Windows paths also work inside the project XML.
		String d = dir.toString().replace('\\', '/');
		String folder = "/Pgp" + System.currentTimeMillis();
		String project = TestProjects.add(folder, "RoundTrip", "<project name=\"RoundTrip\" mainModule=\"Main\" version=\"2.0\">"
			+ "<module name=\"Main\"><pgpEncrypt inputFile=\"" + d + "/payroll.txt\" outputFile=\"" + d + "/payroll.txt.pgp\" publicKeyRingFile=\""
			+ d + "/pubring.pkr\"/><pgpDecrypt inputFile=\"" + d + "/payroll.txt.pgp\" outputFile=\"" + d + "/payroll.out\" secretKeyRingFile=\""
			+ d + "/secring.skr\" password=\"secret\"/></module></project>");
		assertEquals("Successful", TestProjects.run(project));
		assertArrayEquals(payroll, Files.readAllBytes(dir.resolve("payroll.out")));

		// A second run, whose File Activity must list only its own job's files.
		assertEquals("Successful", TestProjects.run(project));
		Browser browser = AdminSession.signedIn();
		// The highest job number among this folder's rows, which is the second run's job.
		String job = browser.get("/jobs/CompletedJobs.xhtml").document.select("tr").stream().filter(r -> r.text().contains(folder))
			.map(r -> r.child(0).text()).max(Comparator.comparingLong(Long::parseLong)).orElseThrow();
		Browser.Page files = null;
		// Up to 20 tries 250 ms apart, about 5 seconds, until the decrypt event shows in the file
		// list.
		for (int i = 0; i < 20 && (files == null || !files.text().contains("PGP Decrypt")); i++) {
			Thread.sleep(250);
			Browser.Page jobs = browser.get("/jobs/CompletedJobs.xhtml");
			files = browser.post(jobs, TableRows.action(jobs, job, "goToFiles"));
		}
		assertTrue(files.text().contains("PGP Encrypt") && files.text().contains("PGP Decrypt"), files.text());
		for (Element row : files.document.select("[id=form:logs] tbody tr")) {
			// The second column holds each event's job number.
			assertEquals(job, row.child(1).text(), files.text());
		}
	}
}
