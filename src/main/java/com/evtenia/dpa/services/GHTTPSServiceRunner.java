package com.evtenia.dpa.services;

import com.evtenia.license.gen2.LicenseException;

/**
 * Runnable that executes an action and keeps any service or license exception it throws.
 */
public class GHTTPSServiceRunner implements Runnable {
    private ServiceException serviceException = null;
    private LicenseException licenseException = null;
    private CheckedRunnable action = null;

    /** Constructor.
     * @param actionIn The action to execute.
     */
    public GHTTPSServiceRunner(CheckedRunnable actionIn) {
        action = actionIn;
    }

    @Override
    public void run() {
        try {
            // Only ServiceException and LicenseException are caught; runtime exceptions still
            // escape run.
            action.run();
        } catch (ServiceException e) {
            serviceException = e;
        } catch (LicenseException e) {
            licenseException = e;
        }
    }

    public ServiceException getServiceException() {
        return serviceException;
    }

    public LicenseException getLicenseException() {
        return licenseException;
    }

    @FunctionalInterface
    public interface CheckedRunnable {
        void run() throws ServiceException, LicenseException;
    }
}
