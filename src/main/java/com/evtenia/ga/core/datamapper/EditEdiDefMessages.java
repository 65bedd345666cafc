/*
 * Builds localized validation messages for duplicate values. Each error method looks up a fixed
 * key through getBundleString for the given locale, then substitutes the offending value as the
 * pattern's single argument.
 */
package com.evtenia.ga.core.datamapper;

import com.ibm.icu.text.MessageFormat;

import java.util.Locale;
import java.util.ResourceBundle;

public class EditEdiDefMessages {

    public static String loopCodeExistsError(Locale locale, String loopCode){
        // ICU's MessageFormat applies the pattern, so ICU quoting and argument rules govern how
        // the bundle text must be written.
        return MessageFormat.format(getBundleString("validate.loopCode.exists",locale),
                loopCode);
    }

    public static String segmentCodeExistsError(Locale locale, String segmentCode){
        return MessageFormat.format(getBundleString("validate.segmentCode.exists",locale),
                segmentCode);
    }

    public static String segmentIdExistsError(Locale locale, String segmentId){
        return MessageFormat.format(getBundleString("validate.segmentId.exists",locale),
                segmentId);
    }

    public static String elementRefNumExistsError(Locale locale, String elementRefNum){
        return MessageFormat.format(getBundleString("validate.elementRefNum.exists",locale),
                elementRefNum);
    }

    public static String compositeRefNumExistsError(Locale locale, String compositeRefNum){
        return MessageFormat.format(getBundleString("validate.compositeRefNum.exists",locale),
                compositeRefNum);
    }

    public static String elementOptionValueExistsError(Locale locale, String optionValue){
        return MessageFormat.format(getBundleString("validate.option.value.exists",locale),
                optionValue);
    }

    /**
     * The bundle is requested on every call, and the library caches bundles between calls. A
     * bundle missing for the locale chain, or a missing key, raises MissingResourceException
     * rather than returning null.
     */
    public static String getBundleString(String key, Locale locale){
        ResourceBundle msgBundle = ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.map.EditEdiDef", locale);
        return msgBundle.getString(key);
    }
}
