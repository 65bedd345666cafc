/*
 * Holds the outcome of inserting or adding an element: the parent's type, the parent's id and the
 * index where the element was placed. It is a plain mutable holder filled by its constructor.
 */
package com.evtenia.ga.core.datamapper;

public class InsertOrAddElementResponse {

    private DataMapperParentType parentType = null;
    private String parentId = null;
    private int insertedAtIndex = -1;

    /**
     * All three fields come from the arguments, so the -1 default index never survives
     * construction.
     */
    public InsertOrAddElementResponse(DataMapperParentType parentType,
            String parentId,
            int insertedAtIndex) {
        this.parentType = parentType;
        this.parentId = parentId;
        this.insertedAtIndex = insertedAtIndex;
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

    public int getInsertedAtIndex() {
        return insertedAtIndex;
    }

    public void setInsertedAtIndex(int insertedAtIndex) {
        this.insertedAtIndex = insertedAtIndex;
    }
}
