/*
 * Holds the outcome of inserting or adding a composite: the parent's id and the index where the
 * composite now sits. The constructor sets both, and setters allow later changes.
 */
package com.evtenia.ga.core.datamapper;

public class InsertOrAddCompositeResponse {

    private String parentId = null;
    private int insertedAtIndex = -1;

    public InsertOrAddCompositeResponse(String parentId,
            int insertedAtIndex) {
        this.parentId = parentId;
        this.insertedAtIndex = insertedAtIndex;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getInsertedAtIndex() {
        return insertedAtIndex;
    }

    public void setInsertedAtIndex(int insertedAtIndex) {
        this.insertedAtIndex = insertedAtIndex;
    }
}
