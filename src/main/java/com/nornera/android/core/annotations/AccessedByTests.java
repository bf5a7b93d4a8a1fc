package com.nornera.android.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a field that is not private only so that tests can reach it.
 */
@Target(ElementType.FIELD)
public @interface AccessedByTests {
}
