/*
 * Provides one lazily created, process-wide thread pool for SLA event work, sized from the current
 * engine settings. The holder class defers construction until getInstance is first called, and JVM
 * class-initialization rules make that creation happen exactly once.
 */
package com.evtenia.ga.core.sla.runtime;

import com.evtenia.commons.CustomThreadFactory;
import com.evtenia.commons.thread.ThreadPoolExecutor;
import com.evtenia.dpa.DPASettings;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServiceLevelAgreementEventService extends ThreadPoolExecutor {

  private static class ServiceLevelAgreementEventServiceHolder {

    public static final ServiceLevelAgreementEventService INSTANCE =
        new ServiceLevelAgreementEventService();
  }

  /**
   * Returns the shared instance of this service.
   * 
   * @return The shared instance of this service.
   */
  public static final ServiceLevelAgreementEventService getInstance() {
    return ServiceLevelAgreementEventServiceHolder.INSTANCE;
  }

  private ServiceLevelAgreementEventService() {
    // Core and maximum size are both the engine max pool size, with the keep-alive read in
    // seconds. The PriorityBlockingQueue's 5 is only an initial capacity, not a bound, and its
    // waiting elements are ordered by their natural ordering.
    super(DPASettings.getCurrentSettings().getEngineMaxPoolSize(),
        DPASettings.getCurrentSettings().getEngineMaxPoolSize(),
        DPASettings.getCurrentSettings().getEngineThreadKeepAliveTime(), TimeUnit.SECONDS,
        new PriorityBlockingQueue<>(5), new CustomThreadFactory("sla-event", true));
    this.allowCoreThreadTimeOut(true);
  }
}
