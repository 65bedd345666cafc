/*
 * Runtime-retained type annotation carrying an array of HTTPMethod values for a class.
 */
package com.evtenia.ga.ws.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportedMethods {
	HTTPMethod[] methods();
}
