package com.evtenia.ga.data.db.extension;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotated getter/setter methods in a persistent object that will be loaded into an
 * ExtendedAttributeVO.  It is required that a getter/setter pair return/take the same
 * data type.
 * 
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface ExtendedAttribute {
	/**
	 * The key defaults to the empty string, so every annotated getter or setter without a keyName
	 * shares one key and later ones overwrite earlier ones in the mapper's maps.
	 */
	public String keyName() default "";
}
