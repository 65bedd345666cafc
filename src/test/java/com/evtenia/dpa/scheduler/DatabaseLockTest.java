package com.evtenia.dpa.scheduler;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import com.evtenia.dpa.scheduler.DatabaseLock.LockType;

import org.junit.jupiter.api.Test;

class DatabaseLockTest
{
	@Test
	void aNonWaitingLockFailsAtOnceWhileAnotherCallerWaits() throws Exception
	{
		DatabaseLock lock = DatabaseLock.getInstance();
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Thread backup = new Thread(() -> {
			lock.lock(LockType.BACKUP);
			held.countDown();
			try { release.await(); } catch (InterruptedException e) { }
			lock.unlock();
		});
		Thread tune = new Thread(() -> {
			lock.lock(LockType.TUNE);
			lock.unlock();
		});
		backup.start();
		held.await();
		tune.start();
		while (tune.getState() != Thread.State.WAITING)
			Thread.sleep(10);
		try {
			assertTimeoutPreemptively(Duration.ofSeconds(2), () -> assertFalse(lock.lock(LockType.VERIFY, false)));
		} finally {
			release.countDown();
			tune.join();
		}
	}
}
