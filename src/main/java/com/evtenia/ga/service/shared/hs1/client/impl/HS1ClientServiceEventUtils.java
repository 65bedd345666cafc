package com.evtenia.ga.service.shared.hs1.client.impl;

import com.helpsystems.hs1.enums.MessageEventEnum;
import com.helpsystems.hs1.messages.common.ConnectedApp;
import com.evtenia.ga.service.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subscribes HS1 message events and applies them to the service's info object.
 */
class HS1ClientServiceEventUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(HS1ClientServiceEventUtils.class);
	
	/**************************************************************
	 * Attach event handlers
	 * 
	 * @param impl the {@code HS1ClientServiceImpl}
	 */
	static void attachHandlers(HS1ClientServiceImpl impl)
	{
		// The core site URL event carries a plain String; the alias event carries a ConnectedApp.
		HS1ClientServiceEventUtils.<String> bind(impl, MessageEventEnum.CORE_SITE_URL_UPDATED, String.class, 
				handleCoreSiteURLUpdatedEvent(impl));
		HS1ClientServiceEventUtils.<ConnectedApp> bind(impl, MessageEventEnum.APP_ALIAS_UPDATED, ConnectedApp.class, 
				handleAppAliasUpdatedEvent(impl));
	}
	
	/*************************************************************
	 * Bind an event
	 * 
	 * @param impl the {@code HS1ClientServiceImpl}
	 * @param mee the {@code MessageEventEnum}
	 * @param c the class of the event message type
	 * @param callback the function to call to handle the event
	 */
	private static <T> void bind(HS1ClientServiceImpl impl, MessageEventEnum mee, Class<T> c, HS1ClientServiceCallback<T> callback)
	{
		// The class passed for each destination must match the payload type, or the callback
		// receives the wrong type.
		impl.getHS1Client().subscribe(mee.getDestination(), c, o -> {
			try
			{
				callback.callback(o);
			}
			catch (ServiceException e) {
				// Only ServiceException is caught; any other exception from the callback escapes
				// to the subscriber.
				LOGGER.error("Event callback failed for "+mee.getDestination(), e);
			}
		});
	}
	
	/***************************************************************
	 * Handle {@code APP_ALIAS_UPDATED} event by updating the info object
	 * 
	 * @param impl the {@code HS1ClientServiceImpl}
	 * @return the <code>HS1ClientServiceCallback</code>
	 */
	private static HS1ClientServiceCallback<ConnectedApp> handleAppAliasUpdatedEvent(HS1ClientServiceImpl impl)
	{
		return app -> {
			// Alias updates for other connected apps are ignored.
			if (!impl.isThisApp(app))
				return;
			impl.getInfo().setAppAlias(app.getAlias());
		};
	}
	
	/***************************************************************
	 * Handle {@code CORE_SITE_URL_UPDATED} event by updating the info object
	 * 
	 * @param impl the {@code HS1ClientServiceImpl}
	 * @return the <code>HS1ClientServiceCallback</code>
	 */
	private static HS1ClientServiceCallback<String> handleCoreSiteURLUpdatedEvent(HS1ClientServiceImpl impl)
	{
		return coreUIAddress -> {
			// Applies to every update, with no app check, since the core site address is not per
			// app.
			impl.getInfo().setHS1CoreUIAddress(coreUIAddress);
		};
	}
}
