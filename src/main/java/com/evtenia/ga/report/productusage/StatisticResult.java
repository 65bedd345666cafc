/*
 * Immutable name and value pair that every worker returns; both constructors store the value as a
 * string, so numeric and text statistics are read alike.
 */
package com.evtenia.ga.report.productusage;

public class StatisticResult {
    
    private String name = null;
    private String value = null;
    
    public StatisticResult(String name, String value) {
        this.name = name;
        this.value = value;
    }
    
    /**
     * Converts the count with String.valueOf, so 42 is stored as "42".
     */
    public StatisticResult(String name, int value) {
        this.name = name;
        this.value = String.valueOf(value);        
    }    
    
    public String getName() {
        return name;
    }
    
    public String getValue() {
        return value;
    }    

}
