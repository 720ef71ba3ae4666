/*
 * Localized texts for logger-spec validation errors, reached through the shared Messages instance
 * that LocalizableFactory builds from this interface.
 */
package com.e1c.chassis.app.logging.internal.logger;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList {

	/**
	 * MessagesList
	 */
	IMessagesList Messages = LocalizableFactory.create( IMessagesList.class );


	/**
	 * LoggerFactory uses this as the exception message when the spec name is null.
	 */
	@DefaultString("Name is missing.")
	String loggerFactory_Name_is_missing();

	@DefaultString("Level is missing.")
	String loggerFactory_Level_is_missing();
}
