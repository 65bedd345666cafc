/*
 * Signals a data integrity failure caused by a duplicate partner name, with a message that
 * defaults to that reason.
 */
package com.evtenia.ga.core.partner;

import com.evtenia.commons.util.DataIntegrityException;

/**
 * Additional information on determining validation errors on partner name
 *
 */
public class PartnerNameDataIntegrityException extends DataIntegrityException
{
    private static final long serialVersionUID = 6165950080997545599L;
    
    private static final String MESSAGE = "A partner with the same name already exists";

    /**
     * Wraps the underlying cause with the fixed duplicate-name message.
     */
    public PartnerNameDataIntegrityException(Throwable cause)
    {
        super(MESSAGE, cause);
    }
    
    /**
     * Lets the caller replace the default message.
     */
    public PartnerNameDataIntegrityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
