/*
 * Builds a model of type T from the supplied location context.
 */
package com.nornera.android.location.visits;

import com.nornera.android.core.util.ConstructorFactory;
import com.nornera.android.location.LocationContext;

public interface LocationModelFactory<T> extends ConstructorFactory
{
	T create(LocationContext locationContext);
}
