package com.evtenia.ga.core.inputs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * 
 *         Defines basic settings for a field of type
 *         <code>DataType.PASSWORD</code>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PasswordInputData
{
    /**
     * 
     * 
     * Change password link's resource key
     * 
     */
    public String changeLabel() default "";

    /**
     * 
     * 
     * Cancel password link's resource key
     * 
     */
    public String cancelLabel() default "";
}
