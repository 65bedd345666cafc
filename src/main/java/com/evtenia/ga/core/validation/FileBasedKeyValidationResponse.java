/*
 * Holds the result of a file based key scan: a pass flag fixed when built, the failed items, and
 * whether an anonymous user with file based keys was skipped because its login method is off.
 */
package com.evtenia.ga.core.validation;

import java.util.List;

public class FileBasedKeyValidationResponse
{
    private boolean validationPassed = false;
    private boolean disabledAnonymousUserWithAs2 = false;
    private List<FileBasedKeyValidationItem> failedItems = null;

    public FileBasedKeyValidationResponse(boolean valid) {
        this.validationPassed = valid;
    }

    public List<FileBasedKeyValidationItem> getFailedItems() {
        return failedItems;
    }

    public void setFailedItems(List<FileBasedKeyValidationItem> failedItems) {
        this.failedItems = failedItems;
    }

    public boolean isValidationPassed() {
        return validationPassed;
    }

    /**
     * Returns the value it was given, so a caller can set and test the flag in one expression.
     */
    public boolean setDisabledAnonymousUserWithAs2(boolean disabledAnonymousUserWithAs2) {
        this.disabledAnonymousUserWithAs2 = disabledAnonymousUserWithAs2;
        return disabledAnonymousUserWithAs2;
    }

    public boolean isDisabledAnonymousUserWithAs2() {
        return disabledAnonymousUserWithAs2;
    }

}
