package com.evtenia.ga.ws.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation marking a handler as responding to a
 * URI path.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value=ElementType.TYPE)
public @interface RestPath {
	/**
	 * Path relative to the servlet root.
	 * 
	 * @return path
	 */
	public String value() default "";
}
