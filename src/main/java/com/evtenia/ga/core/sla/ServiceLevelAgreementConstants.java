/*
 * Holds shared string constants for SLAs: the status codes, project parameter keys, and prefix and
 * suffix pieces for method names.
 */
package com.evtenia.ga.core.sla;

/** Helper constants for managing Service Level Agreements
 */
public class ServiceLevelAgreementConstants {
    public static final String ACTIVE = "A";
    public static final String INACTIVE = "I";
    public static final String PROJECT_NAME = "projectName";
    public static final String PROJECT_ACTION_NAME = "projectActionName";
    
	public static final String TEXT_ELEMENT_WRITE_METHOD = "setText";
	public static final String RESOURCE_REFERENCE_ATTRIBUTE_NAME = "resourceId";
	/**
	 * Each prefix and suffix pair brackets a name. For example, set, Foo and Element give
	 * setFooElement, while create, Foo and Element give createFooElement.
	 */
	public static final String ELEMENT_WRITE_METHOD_PREFIX = "set";
    public static final String ELEMENT_WRITE_METHOD_SUFFIX = "Element";	
    public static final String ATTRIBUTE_WRITE_METHOD_PREFIX = "set";
    public static final String ATTRIBUTE_WRITE_METHOD_SUFFIX = "Attribute";
    public static final String ELEMENT_CREATE_METHOD_PREFIX = "create";
    public static final String ELEMENT_CREATE_METHOD_SUFFIX = "Element";
}
