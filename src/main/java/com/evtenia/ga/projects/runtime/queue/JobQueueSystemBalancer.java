package com.evtenia.ga.projects.runtime.queue;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.job.QueuedJobVO;
import com.evtenia.ga.data.db.jobqueue.JobQueueStats;
import com.evtenia.ga.data.db.system.ActiveSystemVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the methods necessary for determining which system to submit a job to after taking system capacity into consideration with the constraints of the job queue.
 *
 */
public class JobQueueSystemBalancer {

    private static final Logger LOGGER = LoggerFactory.getLogger(JobQueueSystemBalancer.class);

    /**
     * Free slots per system name, in active system order: max pool size minus used slots; it may
     * go negative if a system uses more than the maximum.
     */
    private final Map<String , Integer> balancerMap;
    private final Map<Integer, JobQueueStats> jobQueueStatsMap;
    private final List<String> mostAvailableSystems;
    private final Map<String, CompletableFuture<Void>> systemConsumerMap;

    /**
     * -1 means no round robin position yet; reset whenever the set of most available systems
     * changes.
     */
    private short pointer = -1;

    public JobQueueSystemBalancer(Map<Integer, JobQueueStats> jobQueueStatsMap, Map<String, CompletableFuture<Void>> systemConsumerMap, List<ActiveSystemVO> activeSystems, Map<String, Integer> systemUsedSlots) {
        this.balancerMap = new LinkedHashMap<>(systemUsedSlots.size());
        this.jobQueueStatsMap = jobQueueStatsMap;
        this.systemConsumerMap = systemConsumerMap;
        initBalancerMap(activeSystems, systemUsedSlots);

        this.mostAvailableSystems = new ArrayList<>(balancerMap.size());
    }

    /**
     * Sums all systems' free slots; negative entries reduce the total.
     */
    public int getAvailableSpace() {
        int availableSpace = 0;
        for (Integer value : balancerMap.values()) {
            availableSpace += value;
        }

        return availableSpace;
    }

    private void initBalancerMap(List<ActiveSystemVO> activeSystems, Map<String, Integer> systemUsedSlots) {
        for (ActiveSystemVO activeSystem : activeSystems) {
            // Every active system starts at the configured runtime max pool size.
            balancerMap.put(activeSystem.getName(), DPASettings.getCurrentSettings().getRuntimeMaxPoolSize());
        }

        // Adjust balancer map by subtracting each system with the max size with the used slots
        for (Map.Entry<String, Integer> entry : systemUsedSlots.entrySet()) {
            // Used slots for systems not in the active list are ignored.
            if (balancerMap.containsKey(entry.getKey())) {
                int currentSize = balancerMap.get(entry.getKey());
                balancerMap.put(entry.getKey(), currentSize - entry.getValue());
            }
        }
    }

    /**
     * Returns an Optional object (possibly empty) containing the current system name that has a slot available for the specified job ID.
     *
     * @param job the job the first available system will be taking
     * @return a wrapped Optional object (possibly empty) containing the current system name
     */
    public Optional<String> getSubmitSystemName(QueuedJobVO job) {
        // No active systems means no target.
        if (balancerMap == null || balancerMap.size() == 0) {
            return Optional.empty();
        }

        // Assumes stats exist for the job's queue ID; a missing entry throws NullPointerException.
        JobQueueStats targetJobQueueStats = jobQueueStatsMap.get(job.getJobQueueId());
        if (targetJobQueueStats.getJobQueue().getExecutingSystemName() != null) {
            // Executing system name is defined on the job queue. Run only on the defined system. Do not use load balancing.
            return getSpecificSystemName(job);
        }

        // Only systems tied for the most free slots take part in the round robin, so load moves to
        // the emptiest systems first.
        List<String> currentlyAvailableSystems = getCurrentlyAvailableSystems();
        // List equality is order-sensitive; any change in membership or order restarts the pointer
        // at the first system.
        if (!currentlyAvailableSystems.equals(mostAvailableSystems)) {
            pointer = -1;
            mostAvailableSystems.clear();
            mostAvailableSystems.addAll(currentlyAvailableSystems);
        }

        // Return the next available system name using round robin
        return getNextAvailableSystemName(mostAvailableSystems.size());
    }

    private List<String> getCurrentlyAvailableSystems() {
        List<String> currentlyAvailableSystems = new ArrayList<>(balancerMap.size());

        for (Map.Entry<String, Integer> entry : balancerMap.entrySet()) {
            if (currentlyAvailableSystems.isEmpty()) {
                // First entry. Add it.
                currentlyAvailableSystems.add(entry.getKey());
            } else if (entry.getValue() > balancerMap.get(currentlyAvailableSystems.get(0))) {
                // We have a new most available system. Clear current list and add it.
                currentlyAvailableSystems.clear();
                currentlyAvailableSystems.add(entry.getKey());
            } else if (entry.getValue().equals(balancerMap.get(currentlyAvailableSystems.get(0)))) {
                // Another system with the same availability. Add it.
                currentlyAvailableSystems.add(entry.getKey());
            }
        }

        return currentlyAvailableSystems;
    }

    /**
     * A pinned queue uses only its executing system, and only while that system's consumer future
     * is still running.
     */
    private Optional<String> getSpecificSystemName(QueuedJobVO job) {
        JobQueueStats targetJobQueueStats = jobQueueStatsMap.get(job.getJobQueueId());
        String targetSystemName = targetJobQueueStats.getJobQueue().getExecutingSystemName();

        if (this.systemConsumerMap.containsKey(targetSystemName) && !systemConsumerMap.get(targetSystemName).isDone()) {
            Integer specificSystemBalancer = balancerMap.get(targetSystemName);

            if (specificSystemBalancer != null && specificSystemBalancer > 0) {
                // Space is available. Return system.
                balancerMap.put(targetSystemName, specificSystemBalancer - 1);
                return Optional.of(targetSystemName);
            } else if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Job Queue System Balancer: No space available for target system name '{}'.", targetSystemName);
            }
        } else if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Job Queue System Balancer: Consumer for target system name '{}' no longer consuming.", targetSystemName);
        }

        return Optional.empty();
    }

    /**
     * Recursive method that loops through all the system names in system balancer map until a system name with a slot available is found.  The first call is
     * the max number of systems defined in the balancer map.  Once a slot has been found for the job the value is decremented and returned.  If none of the
     * systems have any slots available an empty Optional is returned.
     *
     * @param maxNumberOfSystems the number of systems to search for system name with available slot
     * @return a wrapped Optional object (possibly empty) containing the current system name
     */
    private Optional<String> getNextAvailableSystemName(int maxNumberOfSystems) {
        if (maxNumberOfSystems == 0) {
            return Optional.empty(); // Ending recursion
        }

        // Each call advances the pointer once; with N candidates at most N systems are tried
        // before giving up.
        String currentSystem = mostAvailableSystems.get(getPointerNext(mostAvailableSystems.size()));
        Integer currentValue = balancerMap.get(currentSystem);

        if (currentValue != null) {
            // A completed consumer future means that system's worker stopped, so it is skipped
            // even if slots remain.
            if (this.systemConsumerMap.containsKey(currentSystem) && !systemConsumerMap.get(currentSystem).isDone()) {
                if (currentValue > 0) {
                    // Space is available. Return system.
                    balancerMap.put(currentSystem, currentValue - 1);
                    return Optional.of(currentSystem);
                } else if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Job Queue System Balancer: No space available for system name '{}'. Checking next available system.", currentSystem);
                }
            } else if (LOGGER.isDebugEnabled()){
                LOGGER.debug("Job Queue System Balancer: Consumer for system name '{}' no longer consuming. Checking next available system.", currentSystem);
            }
        }

        // Try next system name
        --maxNumberOfSystems;
        return getNextAvailableSystemName(maxNumberOfSystems);
    }

    /**
     * Pointer cycles from 0 to specified size - 1
     *
     * @param size the number of elements in list
     * @return the index of the current value of the pointer
     */
    private short getPointerNext(int size) {
        // First call starts at index 0; later calls wrap, e.g. with size 3: 0, 1, 2, 0.
        if (pointer == -1) {
            pointer = 0;
            return pointer;
        }

        // If size shrinks below the pointer, this test misses; the caller resets the pointer
        // whenever the list changes.
        if (pointer == size - 1) {
            pointer = 0;
            return pointer;
        } else {
            return ++pointer;
        }
    }
}
