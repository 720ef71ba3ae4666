/*
 * Localized texts that LogAutoUpdater logs when the logging configuration file changes: one before
 * a reload, and one for each way a reload can fail.
 */
package com.e1c.chassis.app.logging.internal.watch;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList {

	/**
	 * MessagesList
	 */
	IMessagesList Messages = LocalizableFactory.create( IMessagesList.class );

	@DefaultString("Updating logging configuration, because configuration file has been changed.")
	String updatingLogger();

	/**
	 * Logged when reading the spec throws InvalidConfigException; any other exception gets the
	 * general text below.
	 */
	@DefaultString("Unable to update logging configuration, because configuration file is invalid.")
	String unableToUpdateLoggerLoggingConfigurationIsInvalid();

	@DefaultString("Unable to update logging configuration.")
	String unableToUpdateLogger();
}
