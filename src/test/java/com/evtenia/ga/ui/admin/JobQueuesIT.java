package com.evtenia.ga.ui.admin;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenia.ga.projects.runtime.queue.JobQueueRuntime;
import com.evtenia.ga.ui.Browser;
import com.evtenia.ga.ui.TableRows;

import org.junit.jupiter.api.Test;

/**
 * Job queues through their views: a queue is added, a second name that is taken is refused, the
 * queue is held (then it may be deleted), a project's schedule run into it waits in the queued jobs
 * until the queue is cleared, and the queue is released again.
 */
class JobQueuesIT {

	@Test
	void addHoldAndReleaseAQueue() throws Exception {
		Browser browser = AdminSession.signedIn();
		String name = "Queue" + System.currentTimeMillis();
		Browser.Page page = browser.get("/queues/ConfigureJobQueue.xhtml");
		page = browser.post(page, "save", "name", name, "description", "Night batch", "priority", "7", "limit", "true",
			"maxActiveCount", "3");
		assertTrue(page.url.endsWith("/queues/ListJobQueues.xhtml"), page.url);
		assertTrue(TableRows.row(page, name).text().contains("Active"), page.text());

		Browser.Page duplicate = browser.post(browser.get("/queues/ConfigureJobQueue.xhtml"), "save", "name", name,
			"priority", "5");
		assertTrue(duplicate.url.endsWith("/queues/ConfigureJobQueue.xhtml"), duplicate.url);
		assertTrue(duplicate.text().contains(name), duplicate.text());

		page = browser.post(page, TableRows.action(page, name, "hold"));
		assertTrue(TableRows.row(page, name).text().contains("Held"), page.text());
		assertTrue(TableRows.action(page, name, "delete") != null, "a held queue may be deleted");

		String project = TestProjects.succeeding("/" + name, "Waiting");
		Browser.Page schedule = browser.post(browser.get("/scheduler/ScheduledJobs.xhtml"), "addSchedule");
		String queue = schedule.document.select("[id=form:selectedJobQueueId] option").stream()
			.filter(option -> option.text().equals(name)).findFirst().orElseThrow().val();
		schedule = browser.post(schedule, "save", "name", name, "project", project, "selectedJobQueueId", queue,
			"password", AdminSession.PASSWORD);
		browser.post(schedule, TableRows.action(schedule, name, "executeSchedule"));
		Browser.Page queued = browser.get("/jobs/QueuedJobs.xhtml");
		assertTrue(TableRows.row(queued, project).text().contains(name), queued.text());

		page = browser.get("/queues/ListJobQueues.xhtml");
		page = browser.post(page, TableRows.action(page, name, "clear"));
		assertTrue(!browser.get("/jobs/QueuedJobs.xhtml").text().contains(project), "the cleared queue keeps no job");
		page = browser.post(page, TableRows.action(page, name, "release"));
		assertTrue(TableRows.row(page, name).text().contains("Active"), page.text());
	}

	@Test
	void theQueueRuntimeStartedAgainAfterAShutdownTakesWork() {
		JobQueueRuntime runtime = JobQueueRuntime.getInstance();
		runtime.shutdown();
		runtime.start();
		assertDoesNotThrow(runtime::addWorkerToCheckQueue);
	}
}
