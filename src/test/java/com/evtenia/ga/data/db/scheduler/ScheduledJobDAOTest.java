package com.evtenia.ga.data.db.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.tools.ToolsWorker;

import java.io.File;
import java.sql.Connection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ScheduledJobDAOTest {

	@BeforeAll
	static void database() throws Exception {
		File home = new File(System.getProperty(SystemInfo.HOME_PROPERTY, "target/test-home"));
		System.setProperty(SystemInfo.HOME_PROPERTY, home.getAbsolutePath());
		ToolsWorker.createEmbeddedDatabase();
	}

	private static ScheduledJobVO schedule(String name) {
		DomainVO domain = new DomainVO();
		domain.setId(1);
		ScheduledJobVO job = new ScheduledJobVO();
		job.setName(name);
		job.setDescription("every night");
		job.setJobQueueId(1);
		job.setProjectLocation(new ProjectLocation("/Nightly", domain));
		job.setRunUser("Admin");
		job.setQueuePriority(5);
		job.setRunPriority(5);
		job.setTriggerDefinition("<trigger/>");
		job.setTriggerState("N");
		// 86400000 ms is one day after the epoch.
		job.setNextFireTime(86400000L);
		job.setOriginalNextFireTime(86400000L);
		// -1 stands for no calendar here; the read-back checks below depend on it.
		job.setCalendarId(-1);
		job.setHolidayRule("S");
		job.setCreatedBy("Admin");
		job.setDomain(domain);
		return job;
	}

	@Test
	void insertedScheduleReadsBackAndItsNameIsUnique() throws Exception {
		// nanoTime keeps the name new on each run, since names must be unique.
		String name = "Nightly " + System.nanoTime();
		Connection con = RDBMSDataSource.getConnection();
		try {
			ScheduledJobVO job = schedule(name);
			ScheduledJobDAO.insert(con, job);
			ScheduledJobVO read = ScheduledJobDAO.getDetails(con, job);

			assertEquals(name, read.getName());
			assertEquals("/Nightly", read.getProjectLocation().getLocation());
			// The run user reads back in lower case.
			assertEquals("admin", read.getRunUser());
			assertEquals(86400000L, read.getNextFireTime());
			// no calendar is stored as null, and the holiday rule goes with it
			assertEquals(-1, read.getCalendarId());
			assertNull(read.getHolidayRule());
			// A new schedule has not fired yet.
			assertEquals(0, read.getNumFires());

			// The same name in upper case is refused, so names are unique regardless of case.
			assertThrows(DataIntegrityException.class, () -> ScheduledJobDAO.insert(con, schedule(name.toUpperCase())));
		} finally {
			RDBMSDataSource.closeConnection(con);
		}
	}
}
