/*
 * Holds the outcome of removing an element: the parent's type as a DataMapperParentType, the
 * parent's id, the index it was removed at and the isLast flag. The parent type and id together
 * locate the node the element was removed from.
 */
package com.evtenia.ga.core.datamapper;

public class DeleteElementResponse {

    private DataMapperParentType parentType = null;
    private String parentId = null;
    private int deletedAtIndex = -1;
    private boolean isLast = false;

    /**
     * Every field is assigned here, so the field defaults (null, -1, false) only remain when a
     * caller passes those values.
     */
    public DeleteElementResponse(DataMapperParentType parentType,
            String parentId,
            int deletedAtIndex,
            boolean isLast) {
        this.parentType = parentType;
        this.parentId = parentId;
        this.deletedAtIndex = deletedAtIndex;
        this.isLast = isLast;
    }

    public DataMapperParentType getParentType() {
        return parentType;
    }

    public void setParentType(DataMapperParentType parentType) {
        this.parentType = parentType;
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

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

}
