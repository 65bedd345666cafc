package com.evtenia.ga.data.db.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.commons.util.SubmitSourceType;
import com.evtenia.dpa.dao.JobRunMode;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JobDAOTest {

	@BeforeAll
	static void database() throws Exception {
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		ToolsWorker.createEmbeddedDatabase();
	}

	@Test
	void insertedJobReadsBackAsStored() throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		JobVO job = job(System.currentTimeMillis(), now, "F");
		job.setQueuePriority(5);
		job.setRunPriority(5);
		job.setTimeTaken(1500);
		job.setRemarks("x".repeat(600));

		Connection con = RDBMSDataSource.getConnection();
		try {
			JobDAO.insert(con, job);
			JobVO read = JobDAO.getDetails(con, job);

			assertEquals("admin", read.getRunUser());
			assertEquals(512, read.getRemarks().length());
			assertEquals("", read.getLogLocation());
			assertEquals(ResolvedStatus.UNRESOLVED, read.getResolved());
			assertEquals(1, read.getDomain().getId());
			assertEquals(now, read.getEndTime());
			assertEquals(job.generateChecksum(), read.getChecksum());
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	@Test
	void recentJobsOfAUserAreFoundWhateverTheCaseOfTheName() throws Exception {
		JobVO job = job(System.currentTimeMillis() + 1, new Timestamp(System.currentTimeMillis()), "S");
		DomainVO domain = job.getDomain();

		Connection con = RDBMSDataSource.getConnection();
		try {
			JobDAO.insert(con, job);
			boolean found = JobDAO.getRecentCompletedJobs(con, 1000, "Admin", new String[] {"S"}, Collections.singletonList(domain))
				.stream().anyMatch(j -> j.getId() == job.getId());

			assertTrue(found);
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}

	/**
	 * A job of the project /Nightly run by "Admin" in domain 1, submitted, started and ended now.
	 */
	private static JobVO job(long id, Timestamp now, String status) {
		DomainVO domain = new DomainVO();
		domain.setId(1);
		JobVO job = new JobVO();
		job.setId(id);
		job.setProjectId(7);
		job.setProjectName("Nightly");
		job.setProjectFolder("/");
		job.setRunMode(JobRunMode.INTERACTIVE);
		job.setJobQueueName("Default");
		job.setRunUser("Admin");
		job.setSubmitTime(now);
		job.setStartTime(now);
		job.setEndTime(now);
		job.setLogLocation("");
		job.setStatus(status);
		job.setSystemName("test");
		job.setJobName("");
		job.setSubmitSource(SubmitSourceType.ADMINISTRATOR);
		job.setDomain(domain);
		return job;
	}
}
