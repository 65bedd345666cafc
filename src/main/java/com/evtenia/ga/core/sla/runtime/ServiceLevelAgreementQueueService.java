/*
 * Runs SLA workers one at a time on a single thread and tracks them in two maps keyed by unique
 * id: workers recorded as queued and workers currently running. addWorkerToQueue only records a
 * worker in the queued map. beforeExecute removes it from that map when the pool starts it, and
 * afterExecute removes it from the active map when it finishes. Both maps are synchronized
 * TreeMaps, so their ids iterate in ascending order, and any iteration must hold the map's own
 * lock.
 */
package com.evtenia.ga.core.sla.runtime;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.thread.ThreadPoolExecutor;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServiceLevelAgreementQueueService extends ThreadPoolExecutor {

  private Map<Long, ServiceLevelAgreementWorker> activeWorkers = null;
  private Map<Long, ServiceLevelAgreementWorker> queuedWorkers = null;

  private static class ServiceLevelAgreementQueueServiceHolder {

    public static final ServiceLevelAgreementQueueService INSTANCE =
        new ServiceLevelAgreementQueueService();
  }

  /**
   * Returns the shared instance of this service.
   * 
   * @return The shared instance of this service.
   */
  public static final ServiceLevelAgreementQueueService getInstance() {
    return ServiceLevelAgreementQueueServiceHolder.INSTANCE;
  }

  private ServiceLevelAgreementQueueService() {
    // One core and one maximum thread, with a 900-second keep-alive. The PriorityBlockingQueue's 1
    // is only an initial capacity; the queue grows without bound.
    super(1, 1, 900, TimeUnit.SECONDS, new PriorityBlockingQueue<>(1),
        new CustomThreadFactory("sla-queue", true));
    this.allowCoreThreadTimeOut(true);

    activeWorkers = Collections.synchronizedMap(new TreeMap<>());
    queuedWorkers = Collections.synchronizedMap(new TreeMap<>());
  }

  @Override
  protected void beforeExecute(Thread thread, Runnable runnable) {
    // The cast means every runnable run by this pool must be a ServiceLevelAgreementWorker;
    // anything else fails here with a ClassCastException.
    ServiceLevelAgreementWorker worker = (ServiceLevelAgreementWorker) runnable;
    queuedWorkers.remove(worker.getUniqueId());
    // A worker flagged as updated is removed from the queued map but never listed as active.
    if (!worker.isUpdated()) {
      activeWorkers.put(worker.getUniqueId(), worker);
    }
    super.beforeExecute(thread, runnable);
  }

  @Override
  protected void afterExecute(Runnable runnable, Throwable throwable) {
    super.afterExecute(runnable, throwable);
    ServiceLevelAgreementWorker worker = (ServiceLevelAgreementWorker) runnable;
    // Removing an id that was never added, such as an updated worker's, has no effect.
    activeWorkers.remove(worker.getUniqueId());
  }

  public void addWorkerToQueue(ServiceLevelAgreementWorker worker) {
    if (worker == null) {
      return;
    }

    // Only one queued worker per SLA id is recorded; a second worker for the same SLA is ignored
    // while the first is still in the queued map.
    if (!isServiceLevelAgreementEventPending(worker.getSlaId())) {
      queuedWorkers.put(worker.getUniqueId(), worker);
    }
  }

  /**
   * Returns the live synchronized map, not a copy, so callers iterating it must synchronize on it.
   */
  public Map<Long, ServiceLevelAgreementWorker> getActiveWorkers() {
    return activeWorkers;
  }

  public int getActiveWorkerCount() {
    return activeWorkers.size();
  }

  public Map<Long, ServiceLevelAgreementWorker> getQueuedWorkers() {
    return queuedWorkers;
  }

  public int getQueuedWorkerCount() {
    return queuedWorkers.size();
  }

  /**
   * The scan holds the map's lock because iterating a synchronized map's entry set is not
   * synchronized by itself. Its cost grows with the number of queued workers.
   */
  public boolean isServiceLevelAgreementEventPending(int slaId) {
    synchronized (queuedWorkers) {
      for (Map.Entry<Long, ServiceLevelAgreementWorker> entry : queuedWorkers.entrySet()) {
        if (entry.getValue().getSlaId() == slaId) {
          return true;
        }
      }
    }
    return false;
  }
}
