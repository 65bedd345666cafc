/*
 * Schedules SLA workers to run once after a delay on a pool of five core threads, and maps each
 * returned future to its worker. addScheduledWorker skips a worker whose SLA id already has an
 * entry. getWorker and isServiceLevelAgreementEventScheduled look entries up by SLA id, and
 * cancelTask cancels them. afterExecute drops an entry once its task has run. Every lookup by SLA
 * id scans the whole map under the map's lock.
 */
package com.evtenia.ga.core.sla.runtime;

import com.evtenia.commons.CustomThreadFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceLevelAgreementScheduleService extends ScheduledThreadPoolExecutor {

  private Map<ScheduledFuture<?>, ServiceLevelAgreementWorker> scheduledWorkers = null;

  private static class ServiceLevelAgreementScheduleServiceHolder {

    public static final ServiceLevelAgreementScheduleService INSTANCE =
        new ServiceLevelAgreementScheduleService();
  }

  /**
   * Returns the shared instance of this service.
   * 
   * @return The shared instance of this service.
   */
  public static final ServiceLevelAgreementScheduleService getInstance() {
    return ServiceLevelAgreementScheduleServiceHolder.INSTANCE;
  }

  private ServiceLevelAgreementScheduleService() {
    super(5, new CustomThreadFactory("sla-schedule", false));

    // A TreeMap accepts these keys because ScheduledFuture is Comparable through Delayed, so
    // entries are ordered by remaining delay.
    scheduledWorkers = Collections.synchronizedMap(new TreeMap<>());
  }

  @Override
  protected void afterExecute(Runnable runnable, Throwable throwable) {
    super.afterExecute(runnable, throwable);
    // In the JDK scheduled executor, the runnable passed here is the same task object that
    // schedule returned. Its compareTo with itself is 0, which lets it locate and remove the
    // finished entry.
    scheduledWorkers.remove(runnable);
  }

  public Map<ScheduledFuture<?>, ServiceLevelAgreementWorker> getScheduledWorkers() {
    return scheduledWorkers;
  }

  public int getScheduledWorkerCount() {
    return scheduledWorkers.size();
  }

  public void addScheduledWorker(ServiceLevelAgreementWorker worker, int schedule, TimeUnit timeUnit) {
    synchronized (scheduledWorkers) {
      // The check and the scheduling happen under one lock, so two calls for the same SLA id
      // cannot both schedule a worker.
      if (getWorker(worker) == null) {
        ScheduledFuture<?> future = this.schedule(worker, schedule, timeUnit);
        scheduledWorkers.put(future, worker);
      }
    }
  }

  /**
   * Matches by SLA id only, not by worker identity. It returns the first match in delay order, or
   * null when there is none.
   */
  public ServiceLevelAgreementWorker getWorker(ServiceLevelAgreementWorker targetWorker) {
    synchronized (scheduledWorkers) {
      for (Map.Entry<ScheduledFuture<?>, ServiceLevelAgreementWorker> entry : scheduledWorkers
          .entrySet()) {
        if (targetWorker.getSlaId() == entry.getValue().getSlaId()) {
          return entry.getValue();
        }
      }
    }

    return null;
  }

  public void cancelTask(ServiceLevelAgreementWorker targetWorker) {
    synchronized (scheduledWorkers) {
      Iterator<Map.Entry<ScheduledFuture<?>, ServiceLevelAgreementWorker>> it =
          scheduledWorkers.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<ScheduledFuture<?>, ServiceLevelAgreementWorker> entry = it.next();

        if (targetWorker.getSlaId() == entry.getValue().getSlaId()) {
          // cancel(false) does not interrupt a worker that is already running. A cancelled task
          // never reaches afterExecute, so its entry must be removed here, and only through the
          // iterator, because removing from the map during iteration would throw
          // ConcurrentModificationException.
          entry.getKey().cancel(false);

          if (entry.getKey().isDone()) {
            it.remove();
          }
        }
      }
    }
  }

  /**
   * Same scan as getWorker, but it answers only whether a match exists.
   */
  public boolean isServiceLevelAgreementEventScheduled(int slaId) {
    synchronized (scheduledWorkers) {
      for (Map.Entry<ScheduledFuture<?>, ServiceLevelAgreementWorker> entry : scheduledWorkers
          .entrySet()) {
        if (entry.getValue().getSlaId() == slaId) {
          return true;
        }
      }
    }
    return false;
  }
}
