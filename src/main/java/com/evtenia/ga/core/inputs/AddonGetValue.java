/*
 * Marker annotation with no elements, retained at runtime so reflection can detect it on methods.
 */
package com.evtenia.ga.core.inputs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
public @interface AddonGetValue
{

}
