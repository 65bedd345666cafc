package com.evtenia.dpa.ghttps.servlets;

/**
 * This class contains constants used in the Component functionality.
 */
public class SecureFormConstants {

    /**
     * Name for request scope variable that points to packageId for user draft
     * that will be used to store component/uploads
     */
    public static final String ATTR_PAYLOAD_ID = "sfPayloadId";
    /**
     * Name for request scope variable that points to component id
     */
    public static final String ATTR_COMPONENT_ID = "componentId";
    
    /**
     * Name of the variable holding the temporary draft map. Readers look it up by this literal
     * string, so changing the value breaks every lookup that uses it.
     */
    public static final String ATTR_TEMP_MAP = "tempDraftMap";
    /**
     * Name for request variable that indicates the form data is to be parsed.
     */
    public static final String SECURE_FORM_REQUEST="SECURE_FORM_REQUEST";
    /**
     * Name for session variable that contains private secure form data
     */
    public static final String PRIVATE_SECURE_FORM="privateSecureForm";
    
    /**
     * Stores a SecureFormRendererForm bean in the
     * session scope that contains the list of form entries
     * to be rendered
     */
    public static final String SECURE_FORM_RENDERER_FORM="secureFormRendererForm";
    /**
     * Request-scope field name that will contain a
     * message key to retrieve a localized error message
     */
    public static final String ERROR_MESSAGE_KEY="secureFormErrorMessageKey";
    


}
