/**
 * Stand-in for the annotations module: the nullness annotations the logging module uses. The
 * logging module uses net.jcip.annotations without requiring it, so this module passes it on.
 */
module com.e1c.annotations {
    requires transitive jcip.annotations;

    exports com.e1c.annotations;
}
