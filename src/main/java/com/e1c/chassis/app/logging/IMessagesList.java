/*
 * Declares localizable messages with default text; the shared Messages instance is created by
 * LocalizableFactory.
 */
package com.e1c.chassis.app.logging;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

@Localizable
interface IMessagesList {
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    /**
     * {0} receives the name of the offending property from LogConfigurator.
     */
    @DefaultString("Cannot set up logger. Found system property {0}. Custom logger settings via system properties are " +
        "not supported.")
    String cannotSetupLogger(String propertyName);
}
