package com.e1c.chassis.app.instance.api;

import java.nio.file.Path;

/**
 * Stand-in: the folders of a running application instance.
 */
public interface IInstance {
    Path getRootDirectory();

    /**
     * The folder of the configuration files, such as logging.yml.
     */
    Path getConfigDirectory();
}
