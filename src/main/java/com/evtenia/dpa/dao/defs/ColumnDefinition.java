/*
 * Mutable bean holding one column's metadata: its database name, display label, flags for null,
 * sort, export, lowercasing and CDATA wrapping, its data type, length bounds and range settings. A
 * definer such as VirtualFileDataDefinition creates one, fills it through the setters and keeps it
 * for lookup. No setter checks one field against another, so the caller must keep rangeType
 * consistent with whichever of the low/high bounds, int list or string list it fills.
 */
package com.evtenia.dpa.dao.defs;

/**
 * <p>
 * Title: Column Definition
 * </p>
 */
public class ColumnDefinition {

    /**
     * Used as the lookup key when definitions are stored by name, as in
     * VirtualFileDataDefinition.COLUMNS.
     */
    private String columnName = null;
    private String displayName = null;
    private boolean nullable;
    private boolean sortable;
    private boolean exportable;
    private boolean lowerable;
    private boolean wrapInCdata;
    private DataType dataType = null;
    /**
     * Boxed so that an unset bound stays null, unlike the primitive range bounds below.
     */
    private Integer minLength;
    private Integer maxLength;
    private RangeType rangeType;
    /**
     * A primitive that starts at zero, so an unset bound cannot be told apart from an explicit
     * zero.
     */
    private int rangeValueLow;
    private int rangeValueHigh;
    private int[] rangeValues;
    private String[] rangeStrings;
    /**
     * Stays null unless setOrderBy is called.
     */
    private String orderBy;

    /**
     * setDefaults sets nothing in this class, so every field keeps its Java default: null
     * references, false flags and zero range bounds.
     */
    public ColumnDefinition() {
	setDefaults();
    }

    public void setDefaults() {
    }

    public String getColumnName() {
	return columnName;
    }

    public void setColumnName(String columnName) {
	this.columnName = columnName;
    }

    public String getDisplayName() {
	return displayName;
    }

    public void setDisplayName(String displayName) {
	this.displayName = displayName;
    }

    public boolean isNullable() {
	return nullable;
    }

    public void setNullable(boolean nullable) {
	this.nullable = nullable;
    }

    public boolean isSortable() {
	return sortable;
    }

    public void setSortable(boolean sortable) {
	this.sortable = sortable;
    }

    public boolean isExportable() {
	return exportable;
    }

    public void setExportable(boolean exportable) {
	this.exportable = exportable;
    }

    public boolean isLowerable() {
	return lowerable;
    }

    public void setLowerable(boolean lowerable) {
	this.lowerable = lowerable;
    }

    public boolean isWrapInCdata() {
	return wrapInCdata;
    }

    public void setWrapInCdata(boolean wrapInCdata) {
	this.wrapInCdata = wrapInCdata;
    }

    public DataType getDataType() {
	return dataType;
    }

    public void setDataType(DataType dataType) {
	this.dataType = dataType;
    }

    public Integer getMinLength() {
	return minLength;
    }

    public void setMinLength(Integer minLength) {
	this.minLength = minLength;
    }

    public Integer getMaxLength() {
	return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
	this.maxLength = maxLength;
    }

    public RangeType getRangeType() {
	return rangeType;
    }

    public void setRangeType(RangeType rangeType) {
	this.rangeType = rangeType;
    }

    public int getRangeValueLow() {
	return rangeValueLow;
    }

    public void setRangeValueLow(int rangeValueLow) {
	this.rangeValueLow = rangeValueLow;
    }

    public int getRangeValueHigh() {
	return rangeValueHigh;
    }

    public void setRangeValueHigh(int rangeValueHigh) {
	this.rangeValueHigh = rangeValueHigh;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * definition.
     */
    public int[] getRangeValues() {
	return rangeValues;
    }

    /**
     * Keeps the caller's array reference without copying it, so later changes by the caller show
     * through getRangeValues.
     */
    public void setRangeValues(int[] rangeValues) {
	this.rangeValues = rangeValues;
    }

    public String[] getRangeStrings() {
	return rangeStrings;
    }

    public void setRangeStrings(String[] rangeStrings) {
	this.rangeStrings = rangeStrings;
    }

    public String getOrderBy() {
	return orderBy;
    }

    public void setOrderBy(String orderBy) {
	this.orderBy = orderBy;
    }
}
