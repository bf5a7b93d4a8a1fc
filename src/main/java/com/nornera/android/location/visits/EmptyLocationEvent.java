package com.nornera.android.location.visits;

import com.nornera.android.location.Event2;

/**
 * An {@link Event2} implementation for which no extra data is carried.
 */
public class EmptyLocationEvent
	implements Event2
{
}
