/**
 * Stand-in for the localization module: message interfaces answer with their default strings.
 */
module com.e1c.g5i18n {
    exports com.e1c.g5.i18n;
}
