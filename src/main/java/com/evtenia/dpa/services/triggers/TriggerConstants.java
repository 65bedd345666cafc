package com.evtenia.dpa.services.triggers;

/**
 * Packages the constants used by the trigger framework.
 */
public class TriggerConstants 
{
    /** The prefix for a conditional phrase matching "all" of the component 
     * conditional expressions. */
    public static final char MATCH_TYPE_ALL = 'A';
    
    /** The prefix for a conditional phrase matching "any" of the component 
     * conditional expressions. */
    public static final char MATCH_TYPE_ANY = 'O';
    
    /** The methods used to read an attribute from an {@link EventElement} follow
     * the naming convention: <code>public &lt;attrType&gt; 
     * ATTRIBUTE_READ_METHOD_PREFIX + &lt;attrName&gt; 
     * + ATTRIBUTE_READ_METHOD_SUFFIX();</code> */
    public static final String ATTRIBUTE_READ_METHOD_PREFIX = "get";
    
    /** The methods used to read an attribute from an {@link EventElement} follow
     * the naming convention: <code>public &lt;attrType&gt; 
     * ATTRIBUTE_READ_METHOD_PREFIX + &lt;attrName&gt; * 
     * + ATTRIBUTE_READ_METHOD_SUFFIX()</code> */
    public static final String ATTRIBUTE_READ_METHOD_SUFFIX = "Attribute";
    
    /** The methods used to write an attribute to an {@link EventElement}
     * follow the naming convention: <code>public void 
     * ATTRIBUTE_WRITE_METHOD_PREFIX + &lt;attrName&gt; + 
     * ATTRIBUTE_WRITE_METHOD_SUFFIX(&lt;attrType&gt;);</code> */
    public static final String ATTRIBUTE_WRITE_METHOD_PREFIX = "set";
    
    /** The methods used to write an attribute to an {@link EventElement}
     * follow the naming convention: <code>public void 
     * ATTRIBUTE_WRITE_METHOD_PREFIX + &lt;attrName&gt; + 
     * ATTRIBUTE_WRITE_METHOD_SUFFIX(&lt;attrType&gt;);</code> */
    public static final String ATTRIBUTE_WRITE_METHOD_SUFFIX = "Attribute";
    
    /** The methods used to read a sub-element from an {@link EventElement} 
     * follow the naming convention: <code>public &lt;elemType&gt; 
     * ELEMENT_READ_METHOD_PREFIX + &lt;elemName&gt; 
     * + ELEMENT_READ_METHOD_SUFFIX();</code> or the methods used to read 
     * elements positioned at a particular index if the element type name ends
     * with an 's' follow the naming convention <code>public &lt;elemType&gt; 
     * ELEMENT_READ_METHOD_PREFIX + &lt;elemName&gt; 
     * + ELEMENT_READ_METHOD_SUFFIX(int);</code> */
    public static final String ELEMENT_READ_METHOD_PREFIX = "get";
    
    /** The methods used to read a sub-element from an {@link EventElement}
     * follow the naming convention: <code>public &lt;elemType&gt; 
     * ELEMENT_READ_METHOD_PREFIX + &lt;elemName&gt; 
     * + ELEMENT_READ_METHOD_SUFFIX();</code> or the methods used to read
     * elements positioned at a particular index if the element type name ends
     * with an 's' follow the naming convention: <code>public &lt;elemType&gt; 
     * ELEMENT_READ_METHOD_PREFIX + &lt;elemName&gt; 
     * + ELEMENT_READ_METHOD_SUFFIX(int);</code> */
    public static final String ELEMENT_READ_METHOD_SUFFIX = "Element";
    
    /** The methods used to write a sub-element from an {@link EventElement}
     * follow the naming convention: <code>public void 
     * ELEMENT_WRITE_METHOD_PREFIX + &lt;elemName&gt; + 
     * ELEMENT_WRITE_METHOD_SUFFIX(&lt;elemType&gt;);</code> or the methods used
     * to write an element to a particular index if the element type name ends
     * with an 's' follow the naming convention: <code>public void 
     * ELEMENT_WRITE_METHOD_PREFIX + &lt;elemName&gt; + 
     * ELEMENT_WRITE_METHOD_SUFFIX(int, &lt;elemType&gt;);</code> */
    public static final String ELEMENT_WRITE_METHOD_PREFIX = "set";
    
    /** The methods used to write a sub-element from an {@link EventElement}
     * follow the naming convention: <code>public void 
     * ELEMENT_WRITE_METHOD_PREFIX + &lt;elemName&gt; + ELEMENT_WRITE_METHOD_
     * SUFFIX(&lt;elemType&gt;);</code> or the methods used to write an element
     * to a particular index if the element type name ends with an 's' follow
     * the naming convention: <code>public void ELEMENT_WRITE_METHOD_PREFIX +
     * &lt;elemName&gt; + ELEMENT_WRITE_METHOD_SUFFIX(int, &lt;elemType&gt;);
     * </code> */
    public static final String ELEMENT_WRITE_METHOD_SUFFIX = "Element";
    
    /** The method used to remove a sub-element form an {@link EventElement}
     * follows the naming convention <code>public &lt;elemReturnType&gt; 
     * ELEMENT_REMOVE_METHOD_PREFIX + &lt;elemName&gt; + 
     * ELEMENT_REMOVE_METHOD_SUFFIX()</code> */
    public static final String ELEMENT_REMOVE_METHOD_PREFIX = "remove";
    
    /** The method used to remove a sub-element form an {@link EventElement}
     * follows the naming convention <code>public &lt;elemReturnType&gt; 
     * ELEMENT_REMOVE_METHOD_PREFIX + &lt;elemName&gt; + 
     * ELEMENT_REMOVE_METHOD_SUFFIX()</code> */
    public static final String ELEMENT_REMOVE_METHOD_SUFFIX = "Element";

    /** The method used to read the text value of an {@link EventElement}. */
    public static final String TEXT_ELEMENT_READ_METHOD = "getText";
    
    /** The method used to add a text value to an {@link EventElement}. */
    public static final String TEXT_ELEMENT_ADD_METHOD = "addText";
    
    /** The method used to write the text value of an {@link EventElement}. */
    public static final String TEXT_ELEMENT_WRITE_METHOD = "setText";
    
    /** The methods used to create a new sub-element to an {@link EventElement}
     * follow the naming convention: <code>public &lt;elemType&gt; 
     * ELEMENT_CREATE_METHOD_PREFIX + &lt;elemName&gt; + 
     * ELEMENT_CREATE_METHOD_SUFFIX();</code> */
    public static final String ELEMENT_CREATE_METHOD_PREFIX = "create";
    
    /** The methods used to create a new sub-element to an {@link EventElement}
     * follow the naming convention: <code>public &lt;elemType&gt; 
     * ELEMENT_CREATE_METHOD_PREFIX + &lt;elemName&gt; + 
     * ELEMENT_CREATE_METHOD_SUFFIX();</code> */
    public static final String ELEMENT_CREATE_METHOD_SUFFIX = "Element";
    
    /** The name which contains the ID of a resource inidicated by a 
     * {@link ResourceReference}. */
    public static final String RESOURCE_REFERENCE_ATTRIBUTE_NAME = "resourceId";
}
