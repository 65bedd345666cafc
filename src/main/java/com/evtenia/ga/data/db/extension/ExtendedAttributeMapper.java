package com.evtenia.ga.data.db.extension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * ExtendedAttributeMapper iterates over the methods of an object and collects the @{link ExtendedAttribute}
 * annotated methods. This class provides the means to map annotated methods to/from an ExtendedAttributeVO
 * for consumption by a DAO.
 * 
 * 
 */
public class ExtendedAttributeMapper<T> {
	private static final Logger LOGGER = LoggerFactory.getLogger(ExtendedAttributeMapper.class);
	private Class<T> clazz = null;
	
	/**
	 * Construct the ExtendedAttributeMapper with an @{link ExtendedAttribute} annotated class.
	 * 
	 * 
	 * @param clazz
	 */
	public ExtendedAttributeMapper(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	/**
	 * Load a map with ExtendedAttribute data elements collected from bean.
	 * 
	 * @param bean
	 * @return
	 */
	public Map<String, Object> loadAttributeMap(T bean) {
		Map<String, Method> gettersMap = getGetters(bean);
		Map<String, Object> eaMap = new HashMap<String, Object>();
		for(Map.Entry<String, Method> entry : gettersMap.entrySet()) {
			Method method = entry.getValue();
			String keyName = entry.getKey();
			Object value = null;
			try {
				// When the getter fails, the key is still put with a null value, so the map always
				// holds one entry for each annotated getter.
				value = method.invoke(bean);
			} catch (IllegalAccessException e) {
				LOGGER.error("ExtendedAttribute getter method inaccessible: " + method.getName(), e);
			} catch (InvocationTargetException e) {
				LOGGER.error("ExtendedAttribute getter method threw exception: ", e);
			}
			eaMap.put(keyName, value);
		}
		return eaMap;
	}
	
	/**
	 * Creates a new ExtendedAttributeVO bean populated with the extended attributes from the
	 * attribute map.
	 * 
	 * @param attributeMap
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public T loadExtendedAttributeVO(Map<String, Object> attributeMap) throws InstantiationException, IllegalAccessException {
		// newInstance needs an accessible no-argument constructor on clazz; otherwise it throws
		// one of the declared exceptions.
		T attributeVO = clazz.newInstance();
		Map<String, Method> settersMap = getSetters(attributeVO);
		for(Map.Entry<String, Object> entry : attributeMap.entrySet()) {
			String eaKey = entry.getKey();
			Object eaValue = attributeMap.get(eaKey);
			// A key in the map with no matching annotated setter gives a null setter here, and the
			// invoke call below then throws a NullPointerException, which is not caught.
			Method setter = settersMap.get(eaKey);
			try {
				// The value is passed exactly as stored; a value whose type does not fit the
				// setter's parameter makes invoke throw IllegalArgumentException, which is not
				// caught.
				setter.invoke(attributeVO, eaValue);
			} catch (IllegalAccessException e) {
				LOGGER.error("ExtendedAttribute setter method inaccessible: " + setter.getName(), e);
			} catch (InvocationTargetException e) {
				LOGGER.error("ExtendedAttribute setter method threw exception: ", e);
			}
		}
		return attributeVO;
	}
	
	/**
	 * Returns an attribute key name to ExtendedAttribute getter mapping from a bean.
	 * 
	 * @param attributeBase
	 * @return
	 */
	private Map<String, Method> getGetters(T attributeBase) {
		Map<String, Method> getterMap = new HashMap<String, Method>();
		// getMethods returns only public methods, inherited ones included, and in no fixed order,
		// so when two getters share a key, which one wins is not defined.
		Method annotatedMethods[] = attributeBase.getClass().getMethods();
		for(Method candidate : annotatedMethods) {
			ExtendedAttribute candidateAnnotation = candidate.getAnnotation(ExtendedAttribute.class);
			if(candidateAnnotation != null) {
				if(isGetter(candidate)) {
					// A later getter with the same keyName replaces an earlier one in this map.
					getterMap.put(candidateAnnotation.keyName(), candidate);
				}
			}			
		}
		return getterMap;
	}

	/**
	 * Returns an attribute key name to ExtendedAttribute setter mapping from a bean.
	 * 
	 * @param attributeBase
	 * @return
	 */
	private Map<String, Method> getSetters(T attributeBase) {
		Map<String, Method> setterMap = new HashMap<String, Method>();
		Method annotatedMethods[] = attributeBase.getClass().getMethods();
		for(Method candidate : annotatedMethods) {
			ExtendedAttribute candidateAnnotation = candidate.getAnnotation(ExtendedAttribute.class);
			if(candidateAnnotation != null) {
				if(isSetter(candidate)) {
					// Setters are matched to getters only by keyName, never by the property name,
					// so the pair must carry the same keyName.
					setterMap.put(candidateAnnotation.keyName(), candidate);
				}
			}
		}
		return setterMap;
	}

	/**
	 * Determines if a method is an @{link ExtendedAttribute} getter that takes no arguments,
	 * returns a value, and has a visibility of public.
	 * 
	 * @param candidate
	 * @return
	 */
	private boolean isGetter(Method candidate) {
		// A method named "is" or "get" alone still counts, since only the prefix is tested.
		return 	(candidate.getName().startsWith("get") || candidate.getName().startsWith("is")) &&
				0 == candidate.getParameterCount() &&
				!(Void.TYPE.equals(candidate.getReturnType())) &&
				Modifier.isPublic(candidate.getModifiers());				
	}
	
	/**
	 * Determines if a method is an @{link ExtendedAttribute} setter that takes one argument,
	 * returns void, and has a visibility of public.
	 * 
	 * @param candidate
	 * @return
	 */
	private boolean isSetter(Method candidate) {
		// A setter that returns its own bean, as in a fluent style, is not picked up, because a
		// void return is required.
		return 	(candidate.getName().startsWith("set")) &&
				1 == candidate.getParameterCount() &&
				(Void.TYPE.equals(candidate.getReturnType())) &&
				Modifier.isPublic(candidate.getModifiers());
	}
}
