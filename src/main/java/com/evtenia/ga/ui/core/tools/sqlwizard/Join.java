/*
 * Holds one join condition built in the wizard: two column names linked by an operator, a join
 * type and optional parentheses, all kept as plain strings set through setters. isValid decides
 * whether the condition is complete, and toString renders only the condition part. Instances
 * travel in the joins list passed to SQLWizardAPI.getStatement.
 */
package com.evtenia.ga.ui.core.tools.sqlwizard;

import com.evtenia.commons.StringUtilities;

/**
 * Holds the properties of a join from database.
 * A list of these objects could be used to represent all joins
 * (grouped by table) from a database.
 *
 */
public class Join extends AbstractClause {
    String leftParen = null;
    String rightParen = null;
    String column1 = null;
    String column2 = null;
    String operator = null;
    String type = null;

	/**
     * Constructor
     */
	public Join() {
	}
	
	public String getLeftParen() {
        return leftParen;
    }
    public void setLeftParen(String leftParen) {
        this.leftParen = leftParen;
    }
    
    public String getRightParen() {
        return rightParen;
    }
    public void setRightParen(String rightParen) {
        this.rightParen = rightParen;
    }
    
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getColumn1() {
        return column1;
    }
    public void setColumn1(String column1) {
        this.column1 = column1;
    }
    
    public String getColumn2() {
        return column2;
    }
    public void setColumn2(String column2) {
        this.column2 = column2;
    }
    
    public String getOperator() {
        return operator;
    }
    public void setOperator(String operator) {
        this.operator = operator;
    }
    
    /**
     * Needs column1, column2, operator and type all non-empty; parentheses are not checked, so a
     * join with both columns and an operator but no type is still invalid.
     */
    public boolean isValid() {
    	boolean filled1 = false;
    	boolean filled2 = false;
    	boolean filled3 = false;
    	boolean filled4 = false;
    	
    	if (!StringUtilities.isEmpty(column1)) {
    		filled1 = true;
    	}
    	if (!StringUtilities.isEmpty(column2)) {
    		filled2 = true;
    	}
    	if (!StringUtilities.isEmpty(operator)) {
    		filled3 = true;
    	}
    	if (!StringUtilities.isEmpty(type)) {
    		filled4 = true;
    	}
    	
    	return filled1 && filled2 && filled3 && filled4;
    }
    
    /**
     * Omits type and parentheses: column1 A.ID, operator = and column2 B.ID give A.ID = B.ID, and
     * any unset field prints as null.
     */
    public String toString() {
    	return column1 + " " + operator + " " + column2;
    }
}
