package com.evtenia.dpa.services.triggers;

public enum TriggerExpression 
{
    /**
     * The ids 100 to 113 and the names are looked up by parse(int) and parse(String). Changing
     * either breaks values that were stored earlier.
     */
    EQUALS (100, "equals"),
    NOT_EQUALS (101, "not_equals"),
    GREATER_THAN (102, "greater_than"),
    GREATER_THAN_OR_EQUAL (103, "greater_equals"),
    LESS_THAN (104, "less_than"),
    LESS_THAN_OR_EQUAL (105, "less_equals"),
    
    CONTAINS (106, "contains"),
    NOT_CONTAINS (107, "not_contains"),
    STARTS_WITH (108, "starts_with"),
    ENDS_WITH (109, "ends_with"),
    EMPTY (110, "empty"),
    NOT_EMPTY (111, "not_empty"),
    
    MEMBER_OF (112, "member"),
    NOT_MEMBER_OF (113, "not_member");

    private String name = null;        
    private int id = 0;
    
    private TriggerExpression(int id, String name)
    {
        this.id = id;
        this.name = name;
    }
    
    /** 
     * Returns the <code>TriggerExpression</code> matching the given name.
     * 
     * @throws IllegalArgumentException Throws an IllegalArgumentException if 
     * the specified name does not match the name of one of this enumeration's
     * constants.
     */
    public static TriggerExpression parse(String name)
    {
        TriggerExpression[] expressions = TriggerExpression.values();
        
        for (TriggerExpression expression : expressions)
        {
            // Names match ignoring case. A null name never matches, so it ends in the
            // IllegalArgumentException.
            if (expression.getName().equalsIgnoreCase(name))
            {
                return expression;
            }
        }
        
        throw new IllegalArgumentException("Invalid expression name: " + name);
    }
    
    /** 
     * Returns the <code>TriggerExpression</code> matching the given id.
     * 
     * @throws IllegalArgumentException Throws an IllegalArgumentException if 
     * the specified id does not match the id of one of this enumeration's
     * constants.
     */
    public static TriggerExpression parse(int id)
    {
        TriggerExpression[] expressions = TriggerExpression.values();
        
        for (TriggerExpression expression : expressions)
        {
            if (expression.getId() == id)
            {
                return expression;
            }
        }
        
        throw new IllegalArgumentException("Invalid expression id: " + id);
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return id;
    }
    
}
