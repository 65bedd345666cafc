package com.evtenia.ga.ui.core.datamodel;

/**
 * This class contains utilities commonly used when implementing lazy data model callbacks.
 *
 */

public class LazyDataUtilities {
	
    /**
     * Steps the retrieved offset back by whole pages until it lies below the first row requested.
     *
     * @param first the first element in the queue that Primefaces thought it was getting (and asked for)
     * @param pageSize the accepted page size on the data table
     * @param currentOffset the first element that we retrieved from the serer
     * @return the adjusted offset
     */
    public static int determineProperOffset(final int first, final int pageSize, final int currentOffset) {
        // pageSize must be positive when first is non-zero, otherwise the loop below never ends.
        int value = currentOffset;

        // Start at the 0 element always.
        if (first == 0) {
            return 0;
        }

        // Search down until we can get just right.
        while (value >= first) {
            value -= pageSize;
        }

        return value;
    }
}
