package com.evtenia.ga.ui.core.tools.sqlwizard;

import com.evtenia.commons.StringUtilities;

/**
Holds the properties of a where condition from database.
A list of these objects could be used to represent all wheres
(grouped by table) from a database.
*/

public class Where extends AbstractClause 
{
	String leftParen = null;
	String rightParen = null;
	String column = null;
	String operator = null;
	/**
	 * Value type is held as a numeric string; the default "0" parses. Any non-numeric value makes
	 * getValue throw NumberFormatException.
	 */
	String valueType = "0";
	String value = null;
	String conjunction = null;

	/**
	 * Constructor
	 */
	public Where() 
	{
	}
	
	public String getConjunction() 
	{
		return conjunction;
	}
	public void setConjunction(String conjunction) 
	{
		this.conjunction = conjunction;
	}
	
	/**
	 * Returns the column this where condition belongs to.
	 * @return String - the column this where condition belongs to.
	 */
	public String getColumn() {
		return column;
	}
	public void setColumn(String value) {
	    this.column = value;
	}
	
	public String getLeftParen() {
    	return leftParen;
    }
    public void setLeftParen(String leftParen) {
        this.leftParen = leftParen;
    }
    
    public String getOperator() {
        return operator;
    }
    
    public void setOperator(String operator) {
        this.operator = operator;
    }
	
	public String getValueType() 
	{
		return valueType;
	}
	public void setValueType(String valueType) 
	{
		this.valueType = valueType;
	}
    
    public String getRightParen() {
        return rightParen;
    }
    
    public void setRightParen(String rightParen) {
        this.rightParen = rightParen;
    }
    
    /**
     * For type 3, the stored value is overwritten with ?, so the literal is lost once it is read.
     */
    public String getValue() 
	{
		// value type 3 is a parameter placeholder
		if ( Integer.parseInt(valueType) == 3 )
		{
			value = "?";
		}
		return value;
	}
	public void setValue(String value) 
	{
		this.value = value;
	}	
    
    public boolean isValid() 
    {
    	boolean filled1 = false;
    	boolean filled2 = false;
    	boolean filled3 = false;
    	
    	// column, operator and value are mandatory; no value is needed
    	// for IS NULL and IS NOT NULL
    	
    	if (!StringUtilities.isEmpty(column)) 
    	{
    		filled1 = true;
    	}
    	if (!StringUtilities.isEmpty(operator)) 
    	{
    		filled2 = true;
    	}

    	// IS NULL and IS NOT NULL need no value. The match is exact and case-sensitive, so "is
    	// null" still needs one.
    	if ( !StringUtilities.isEmpty(operator) 
    	  && (operator.equals("IS NULL") || operator.equals("IS NOT NULL")) )
        {
			filled3 = true;
		}
		else if ( !StringUtilities.isEmpty(getValue()) ) 
    	{
    		filled3 = true;
    	}
    	return filled1 && filled2 && filled3;
    }
    
    /**
     * The fields are joined with dots in a fixed order, right paren first; null fields print as
     * "null".
     */
    public String toString() 
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(this.rightParen);
    	buffer.append(".");
    	buffer.append(this.column);
    	buffer.append(".");
    	buffer.append(this.operator);
    	buffer.append(".");
    	buffer.append(this.valueType);
    	buffer.append(".");
    	buffer.append(this.value);
    	buffer.append(".");
    	buffer.append(this.leftParen);
    	buffer.append(".");
    	buffer.append(this.conjunction);
    	return buffer.toString();
    }
}
