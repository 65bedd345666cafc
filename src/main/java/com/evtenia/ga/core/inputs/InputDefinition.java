package com.evtenia.ga.core.inputs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 
 *      Define basic attributes of a field to be rendered
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface InputDefinition
{
    /**
     * 
     * 
     * Visual representation of the field
     * 
     *
     */
    public DataType type();
    /**
     * 
     * Field label's resource key
     * 
     *
     */
    public String labelKey();
    /**
     * 
     * Optional, field width in characters
     * 
     *
     */
    public int fieldSize() default 20;
    /**
     * 
     * Optional, field height in rows
     * 
     *
     */
    public int fieldHeight() default 4;
    /**
     * 
     * Optional, max allowed characters length
     * 
     *
     */
    public int maxLength() default 2000;
    /**
     * 
     * Whether a value is required on the field
     * 
     *
     */
    public boolean required() default false;
    
}
