/*
 * Registers the logging beans for the chassis Spring context: a configurator that supplies
 * LoggingConfig from the factory under the default configuration name, and the single ILog
 * implementation found through ServiceLoader. The component scan of this package brings in the
 * logging validator and the other internal components alongside these beans.
 */
package com.e1c.chassis.app.logging.internal;

import com.e1c.chassis.app.autoconfigure.ChassisSpringConfiguration;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.config.LoggingConfig;
import com.e1c.chassis.config.IConfigurator;
import com.e1c.chassis.config.IConfiguratorFactory;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;

@ChassisSpringConfiguration("chassis.app.logging.Configuration") //$NON-NLS-1$
@ComponentScan("com.e1c.chassis.app.logging.internal") //$NON-NLS-1$
class LoggingSpringConfiguration
{

	@Bean("chassis.LoggingConfigurator") //$NON-NLS-1$
	IConfigurator<LoggingConfig> loggingConfig(IConfiguratorFactory configuratorFactory)
	{
		return configuratorFactory.getConfigurator(ConfigNames.DEFAULT, LoggingConfig.class);
	}

	@Bean("chassis.Log") //$NON-NLS-1$
	ILog log()
	{
		// Providers are looked up in the module layer of this class rather than through a class
		// loader.
		ServiceLoader<ILog> loader = ServiceLoader.load(getClass().getModule().getLayer(), ILog.class);
		Iterator<ILog> loggerLoaderIterator = loader.iterator();
		// Exactly one provider is required: none, or two or more, makes bean creation fail with an
		// IllegalStateException.
		if (!loggerLoaderIterator.hasNext())
		{
			throw new IllegalStateException(IMessagesList.Messages.cannotLookupLogService(ILog.class.getName()));
		}
		ILog log = loggerLoaderIterator.next();
		// Reading a second element only checks that there is one; it is never used.
		if (loggerLoaderIterator.hasNext())
		{
			throw new IllegalStateException(IMessagesList.Messages.multipleImplementationsOfLogService(ILog.class.getName()));
		}
		return log;
	}
}
