/*
 * Base for singleton services that run submitted tasks on a fixed pool of daemon threads. The
 * constructor sizes the pool from the subclass's system property, or uses the given default when
 * the subclass supplies none. It then adds the instance to a static list shared by every subclass.
 * Subclasses pass work to submit, and shutdownAll walks that list, stopping each pool in turn and
 * waiting up to five minutes for each one.
 */
package com.evtenia.ga.service.shared.pool;

import com.evtenia.commons.validation.ValidateSystemProperty;
import com.evtenia.ga.core.system.SystemProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PoolingService implements PoolShutdown {
    private static final Logger LOGGER = LoggerFactory.getLogger(PoolingService.class);

    /**
     * The synchronized wrapper keeps concurrent registrations from corrupting the list, and its
     * forEach holds the lock for the whole walk.
     */
    private static List<PoolShutdown> registeredServices = Collections.synchronizedList(new ArrayList<>());

    protected ExecutorService service = null;

    protected PoolingService(Integer defaultSize) {
        this.service = Executors.newFixedThreadPool(getPoolSize(defaultSize), new ThreadFactory() {
            AtomicInteger nameIncrementer = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);

                // The counter starts at 1, giving names such as job-file-event-service-1. Daemon
                // threads do not keep the JVM alive on their own.
                thread.setName(getServiceName() + "-" + nameIncrementer.addAndGet(1));
                thread.setDaemon(true);
                return thread;
            }
        });

        registeredServices.add(this);
    }

    protected void submit(final Runnable runnable) {
        service.execute(runnable);
    }

    @Override
    public void shutdownService() {
        try {
            service.shutdown();
            // Lets queued and running tasks finish. A timeout just returns, while an interruption
            // is caught and logged below.
            service.awaitTermination(5, TimeUnit.MINUTES);
        } catch (Exception e) {
            LOGGER.error("Error shutting down " + getServiceName(), e);
        }
    }

    public static void shutdownAll() {
        registeredServices.forEach(service -> service.shutdownService());
    }

    /**
     * For example, with no property the default of 5 is used as is. With a property, getIntValue
     * receives the default and the positive-size validator.
     */
    private Integer getPoolSize(Integer defaultSize) {
        return Optional.ofNullable(getSystemProperty())
                .map(property -> property.getIntValue(defaultSize, getPropertyValidator()))
                .orElse(defaultSize);
    }

    public abstract String getServiceName();

    protected ValidateSystemProperty<Integer> getPropertyValidator() {
        return integerVal -> {
            poolSizePositiveValidator(integerVal);
        };
    }

    /**
     * Returning null here makes getPoolSize fall straight back to the default size.
     */
    protected SystemProperty getSystemProperty() {
        return null;
    }

    /**
     * Rejects zero and negative sizes by throwing, which the property lookup receives through the
     * validator.
     */
    protected void poolSizePositiveValidator(final Integer integer) throws Exception {
        if (integer <= 0) {
            throw new Exception("Integer must be greater than zero");
        }
    }
}
