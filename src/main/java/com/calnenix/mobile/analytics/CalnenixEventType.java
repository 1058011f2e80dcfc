package com.calnenix.mobile.analytics;

/**
 * Enum of the available event types
 */
public enum CalnenixEventType {
	/**
	 * The start event when application is fist started and/or 
	 * resuming from background.
	 */
	APPLICATION_START,
	/**
	 * The event used to indicate that the application was terminated (closed)
	 */
	APPLICATION_TERMINATE,
	/**
	 * The event type used for indicating an error has occurred in the application.
	 */
	APPLICATION_ERROR,
	/**
	 * The event type used for any content like entities viewed in the application.
	 */
	APPLICATION_CONTENT_VIEW,
	/**
	 * The event type used for any view like (screens, windows, dialogs, menus, etc)
	 */
	APPLICATION_SCREEN_VIEW,
	/**
	 * The event type used for any product viewed in the application.
	 */
	APPLICATION_PRODUCT_VIEW,
	/**
	 * The event type used for any media information tracking. (Video, Audio, etc)
	 */
	APPLICATION_MEDIA_EVENT,
	/**
	 * The event used to track a product/item being converted.  (item sold, subscriber added, etc)
	 */
	APPLICATION_CONVERSION,
	/**
	 * The event type used for any User Interfaces element that requires a button style event.
	 * (buttons, hyper-links, etc)
	 */
	APPLICATION_BUTTON_CLICK,
	/**
	 * The event type used for generic events that do not fit into the other defined event types.
	 */
	APPLICATION_CUSTOM,
	/**
	 * The event type used for Ad click event tracking
	 */
	APPLICATION_AD_CLICK,
	/**
	 * The event type used for Ad impression event tracking
	 */
	APPLICATION_AD_IMPRESSION,
	/**
	 * The event type used for search event tracking
	 */
	APPLICATION_SEARCH,
	/**
	 * Activity start event
	 */
	ACTIVITY_START,
	/**
	 * End activity event
	 */
	ACTIVITY_END, 
	/**
	 * Pause an activity event
	 */
	ACTIVITY_PAUSE
}
