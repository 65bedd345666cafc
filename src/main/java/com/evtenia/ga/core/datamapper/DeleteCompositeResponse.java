/*
 * Holds the outcome of removing a composite: the parent's id, the index it was removed at and the
 * isLast flag. The constructor fills all three, and setters let a caller adjust them afterwards.
 */
package com.evtenia.ga.core.datamapper;

public class DeleteCompositeResponse {

    private String parentId = null;
    private int deletedAtIndex = -1;
    private boolean isLast = false;

    public DeleteCompositeResponse(String parentId,
            int deletedAtIndex,
            boolean isLast) {
        this.parentId = parentId;
        this.deletedAtIndex = deletedAtIndex;
        this.isLast = isLast;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getDeletedAtIndex() {
        return deletedAtIndex;
    }

    public void setDeletedAtIndex(int deletedAtIndex) {
        this.deletedAtIndex = deletedAtIndex;
    }

    public boolean isLast() {
        return isLast;
    }

    /**
     * Named setLast while the getter is isLast, so bean tools see a boolean property called last.
     */
    public void setLast(boolean last) {
        isLast = last;
    }
}
