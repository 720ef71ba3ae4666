package com.e1c.annotations;

import java.lang.annotation.Documented;

/**
 * Stand-in for the annotations module. Declares no target, so it also fits local variables.
 */
@Documented
public @interface Nonnull {
}
