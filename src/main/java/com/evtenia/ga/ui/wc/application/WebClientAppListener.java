/*
 * Starts and stops the web client's background services with the servlet context. Startup throws a
 * RuntimeException when the client is disabled. Otherwise it starts the package mailer only if the
 * secure mail feature is licensed, then starts the device notification listener and thumbnail
 * generation. It restricts session tracking to cookies unless session ids in URLs are allowed.
 * Shutdown stops the mailer, the notification listener and thumbnail generation in that order,
 * logging before and after each step.
 */
package com.evtenia.ga.ui.wc.application;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.runtime.PackageMailerRuntime;
import com.evtenia.dpa.runtime.PackageMailerRuntimeMessages;
import com.evtenia.ga.core.godrive.device.DeviceSystemMessages;
import com.evtenia.ga.core.godrive.device.notification.DeviceNotificationListener;
import com.evtenia.ga.core.godrive.thumbnail.ThumbnailGeneration;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.license.gen2.FeatureType;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.ResourceBundle;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.SessionTrackingMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebClientAppListener implements ServletContextListener
{
    private static Logger LOGGER = LoggerFactory.getLogger(WebClientAppListener.class);

    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
     */
    public void contextDestroyed(ServletContextEvent servletContextEvent)
    {
		LOGGER.info(PackageMailerRuntimeMessages.getSystemString("info.endingPackageMailer"));
		// shutdown is called even when startup skipped the mailer because the feature was
		// unlicensed.
		PackageMailerRuntime.getInstance().shutdown();
		LOGGER.info(PackageMailerRuntimeMessages.getSystemString("info.endedPackageMailer"));

        // Clean up device notification listener.
        LOGGER.info(DeviceSystemMessages.getEnglishString("info.endingDeviceNotificationListener"));
        DeviceNotificationListener.getInstance().shutdown();
        LOGGER.info(DeviceSystemMessages.getEnglishString("info.endedDeviceNotificationListener"));

        // Clean up GoDrive thumbnail manager.
        LOGGER.info("Shutting down GoDrive Thumbnail Generation Manager.");
        ThumbnailGeneration.getInstance().shutdown();
        LOGGER.info("GoDrive Thumbnail Generation Manager shut down.");
    }

    /* (non-Javadoc)
     * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
     */
    public void contextInitialized(ServletContextEvent servletContextEvent)
    {
		GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
		if(!settings.isClientEnabled())
		{
			String message = getBundleString("info.webClientDisabled");
			LOGGER.info(message);
			// The exception stops all remaining startup steps and reaches the container, so no
			// background service is started.
			throw new RuntimeException(message);
		}

		// A missing license is only logged as a warning; the other services still start.
		if(!ProductLicenseAPI.isFeatureLicensed(ProductFeature.SECURE_MAIL))
		{
			String message = MessageFormat.format(PackageMailerRuntimeMessages.getSystemString("error.featureNotLicensed"), 
										  FeatureType.SECURE_MAIL.getName() , "Example Vendor" );
			LOGGER.warn(message);
		}		
		else
		{
			LOGGER.info(PackageMailerRuntimeMessages.getSystemString("info.startingPackageMailer"));
			PackageMailerRuntime.getInstance().start();
			LOGGER.info(PackageMailerRuntimeMessages.getSystemString("info.startedPackageMailer"));			
		}

        // Start up device notification listener.
        LOGGER.info(DeviceSystemMessages.getEnglishString("info.startingDeviceNotificationListener"));
        DeviceNotificationListener.getInstance().start();
        LOGGER.info(DeviceSystemMessages.getEnglishString("info.startedDeviceNotificationListener"));

        LOGGER.info("Starting up GoDrive Thumbnail Generation Manager");
        ThumbnailGeneration.getInstance().start();
        LOGGER.info("GoDrive Thumbnail Generation Manager started");

        // setSessionTrackingModes is only allowed while the context is initializing; limiting
        // tracking to cookies keeps ";jsessionid" out of URLs.
        if (!settings.isAllowSessionIdInURL())
        {
        	servletContextEvent.getServletContext().setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));
        }
    }
    
    private static String getBundleString(String key)
	{
		// Messages are resolved in the system log locale, not in a user's locale.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.services.ServiceMessages",
														  DPASettings.getCurrentSettings().getSystemLogLocale() );
		return bundle.getString(key);
	}
}
