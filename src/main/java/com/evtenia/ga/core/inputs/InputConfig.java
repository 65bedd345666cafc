package com.evtenia.ga.core.inputs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 
 * @see InputDefinition
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface InputConfig
{
    /**
     * 
     * The resource bundle containing field's labels
     * 
     */
    public String bundle();

    /**
     * 
     * Specify whether extra fields should be saved with the object
     * 
     */
    public boolean addonFields() default false;
}
