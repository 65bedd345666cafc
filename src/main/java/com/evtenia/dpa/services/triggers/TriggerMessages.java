package com.evtenia.dpa.services.triggers;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.services.triggers.action.Action;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Defines methods for accessing the Trigger System Messages.
 */
public class TriggerMessages
{

    /** The base name of the Trigger resource bundle. */
    private static final String BUNDLE = "com.evtenia.ga.ui.admin.triggers.Trigger";

    /**
     * Gets a string from the system trigger bundle using the system locale.
     */
    public static String getSystemString(String name)
    {
        // Throws MissingResourceException when the key is absent. The locale is read from the
        // current settings on every call.
        return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings()
                .getSystemLogLocale()).getString(name);
    }

    /**
     * Gets a string from the UI trigger bundle using the particular locale.
     */
    public static String getUIString(String name, Locale locale)
    {
        return ResourceBundle.getBundle(BUNDLE, locale).getString(name);
    }

    //--------------------------------------------------------------------------
    // Error Generation Methods
    //--------------------------------------------------------------------------

    /**
     * @param attributeName The name of the attribute.
     * @return Error message for when an <code>Action</code> attribute 
     * has a <code>null</code> value.
     */
    public static Message getAttributeValueRequiredError(String attributeName)
    {
        return new Message(Message.Severity.ERROR, 
                getAttributeValueRequiredErrorString(attributeName));
    }
    
    /**
     * @param attributeName The name of the attribute.
     * @return Error message for when an <code>Action</code> attribute 
     * has a <code>null</code> value.
     */
    public static String getAttributeValueRequiredErrorString(
            String attributeName)
    {
        // The bundle pattern gets the attribute name as argument {0}.
        return MessageFormat.format (
                getSystemString("error.attributeValueRequired"),
                attributeName);
    }

    /**
     * @param identifier The invalid identifier.
     * @return Error message for invalid identifiers.
     */
    public static Message getInvalidIdentifierError(String identifier)
    {
        return new Message(Message.Severity.ERROR, 
                getInvalidIdentifierErrorString(identifier));
    }

    /**
     * @param identifier The invalid identifier.
     * @return Error message for invalid identifiers.
     */
    public static String getInvalidIdentifierErrorString(String identifier)
    {
        return MessageFormat.format (
                getSystemString("error.invalidIdentifier"),
                identifier);
    }

    /**
     * @param attributeName The invalid attribute name.
     * @param attributeType The attribute type.
     * @param value The value to write.
     * @return Error message for an invalid attribute value.
     */
    public static Message getInvalidAttributeValueError(String attributeName,
            String attributeType, String value)
    {
        return new Message(Message.Severity.ERROR,
                getInvalidAttributeValueErrorString(attributeName,
                        attributeType, value));
    }

    /**
     * @param attributeName The invalid attribute name.
     * @param attributeType The attribute type.
     * @param value The value to write.
     * @return Error message for an invalid attribute value.
     */
    public static String getInvalidAttributeValueErrorString(
            String attributeName, String attributeType, String value)
    {
        return MessageFormat.format(
                getSystemString("error.invalidAttributeValue"),
                attributeName, attributeType, value);
    }

    /**
     * Gets the error message for an invalid option to an
     * <code>Action</code> property.
     * 
     * @param attributeName The name of the <code>Action</code> property.
     * @param attributeType The type of the protocol attribute.
     * @param value The invalid value.
     * @param enumClass The enumeration class containing the possible
     *            options.
     * @return The error message.
     */
    public static String getInvalidAttributeOptionErrorString(
            String attributeName, String attributeType, String value,
            Class<? extends Enum<?>> enumClass)
    {
            // The bundle pattern gets the name, type, value and options as {0} to {3}. The options
            // are the enum constants' toString values joined with ", ".
            String error = getSystemString("error.invalidAttributeOption");

        Enum<?>[] options = enumClass.getEnumConstants();
        // Capacity is only a sizing hint of about 15 characters per option; longer options still
        // fit.
        StringBuilder optionString = new StringBuilder(options.length * 15);
        for (int i = 0; i < options.length; i++)
        {
            optionString.append(options[i]);
            if (i < options.length - 1)
            {
            optionString.append(", ");
            }
        }

        return MessageFormat.format(error, attributeName, attributeType, value,
                optionString);
    }

    
    /**
     * Creates an error message for a whole number that is out of range.
     * @param valueDescription A description of the type of whole number (e.g. "Hop Limit" for
     * radius attribute).
     * @param min The minimum allowable value.
     * @param max The maximum allowable value.
     */
    public static Message getWholeNumberOutOfRangeError(
        String valueDescription, long min, long max)
    {
        return new Message(Message.Severity.ERROR, 
            getWholeNumberOutOfRangeErrorString(valueDescription, min, max));
    }
    
    /**
     * Creates an error message for a whole number that is out of range.
     * @param valueDescription A description of the type of whole number (e.g. "Hop Limit" for
     * radius attribute).
     * @param min The minimum allowable value.
     * @param max The maximum allowable value.
     */
    public static String getWholeNumberOutOfRangeErrorString(String valueDescription, 
            long min, long max)
    {
        // The min and max values are passed as Long, so MessageFormat formats them by locale with
        // grouping, for example 1,000.
        return MessageFormat.format(
                getSystemString("error.wholeNumberOutOfRange"),
            valueDescription, min, max);
    }

    /**
     * Creates an error message for a whole number that is too low.
     * @param text The text of the TriggerVariable from which the whole number uses.
     * @param valueDescription A description of the type of whole number (e.g. "Hop Limit" for
     * radius attribute).
     * @param min The minimum allowable value.
     * @param max The maximum allowable value.
     */
    public static Message getWholeNumberTooLowError(String text, 
            String valueDescription, long min, long max)
    {
        return new Message(Message.Severity.ERROR, 
            getWholeNumberTooLowErrorString(text, valueDescription, min, max));
    }
    
    /**
     * Creates an error message for a whole number that is too low.
     * @param text The text of the TriggerVariable from which the whole number uses.
     * @param valueDescription A description of the type of whole number (e.g. "Hop Limit" for
     * radius attribute).
     * @param min The minimum allowable value.
     * @param max The maximum allowable value.
     */
    public static String getWholeNumberTooLowErrorString(String text, 
            String valueDescription, long min, long max)
    {
        return MessageFormat.format(
                getSystemString("error.wholeNumberTooLow"),
            text, valueDescription, min, max);
    }
    
    /**
     * Creates an error message for invalid values assigned to Boolean
     * attributes of <code>Action</code>s.
     * @param action The action owning the attribute.
     * @param attributeName The name of the attribute to which the value was invalid.
     * @param value The invalid value.
     */
    public static Message getInvalidBooleanValueError(Action action, 
            String attributeName, String value)
    {
        // Unlike the other builders, this one uses Message's single-argument constructor, so the
        // severity is left to its default.
        return new Message(
            getInvalidBooleanValueErrorString(action, attributeName, value));
    }
    
    /**
     * Creates an error message for invalid values assigned to Boolean
     * attributes of <code>Action</code>s.
     * @param action The action owning the attribute.
     * @param attributeName The name of the attribute to which the value was invalid.
     * @param value The invalid value.
     */
    public static String getInvalidBooleanValueErrorString(
            Action action, String attributeName, String value)
    {
        // action must not be null, since its label fills the first argument.
        return MessageFormat.format(
                getSystemString("error.invalidBooleanValue"), 
                action.getLabel(), attributeName, value);
    }
    
    /**
     * Creates an error message for invalid text provided where whole number
     * values are expected.
     * @param text The invalid whole number value.
     */
    public static Message getInvalidWholeNumberError(String text)
    {
        return new Message(
            Message.Severity.ERROR, getInvalidWholeNumberErrorString(text));
    }
    
    /**
     * Creates an error message for invalid text provided where whole number
     * values are expected.
     * @param text The invalid whole number value.
     */
    public static String getInvalidWholeNumberErrorString(String text)
    {
        return MessageFormat.format(
                getSystemString("error.invalidWholeNumber"), text);
    }

    
    /**
     * Gets an error message for the case where an operator is not allowed for
     * an attribute.
     * 
     * @param operator The operator that is not allowed.
     */
    public static Message getOperatorNotAllowedError(String operator)
    {
        return new Message(Message.Severity.ERROR,
                getOperatorNotAllowedErrorString(operator));
    }

    /**
     * Gets an error message for the case where an operator is not allowed for
     * an attribute.
     * 
     * @param operator The operator that is not allowed.
     */
    public static String getOperatorNotAllowedErrorString(String operator)
    {
        return MessageFormat.format(
                getSystemString("error.operatorNotAllowed"), operator);
    }
}
