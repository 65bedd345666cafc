/*
 * Wraps a servlet request so that its locale and list of accepted locales come from values set on
 * the wrapper rather than from the original request.
 */
package com.evtenia.ga.ui.core;

import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class LocaleRequestWrapper
	extends HttpServletRequestWrapper
{
    private javax.servlet.http.HttpServletRequest originalRequest = null;
    private java.util.Locale locale = null;
    private java.util.Vector<Locale> locales = null;
    
    public LocaleRequestWrapper(javax.servlet.http.HttpServletRequest originalRequest)
    {
        super(originalRequest);
        
        this.originalRequest = originalRequest;
    }
    
    public java.util.Locale getLocale()
    {
        // Returns only what setLocale() stored, null until then. It does not fall back to the
        // wrapped request.
        return locale;
    }
    
    public void setLocale(java.util.Locale locale)
    {
        this.locale = locale;
    }
    
    @SuppressWarnings("unchecked")
	public Enumeration<java.util.Locale> getLocales()
    {
        // If setLocales() was never called, this gives an empty enumeration.
        if (locales == null)
            locales = new java.util.Stack();
        return locales.elements();
    }
    
    public void setLocales(java.util.List<java.util.Locale> newLocales)
    {
        // Replaces the previous contents, keeping the order of the given list. Passing null makes
        // addAll throw NullPointerException.
        if (locales != null)
            locales.clear();
        else 
            locales = new java.util.Stack();
        
        locales.addAll(newLocales);
    }
}
