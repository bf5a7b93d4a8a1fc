package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

/**
 * An {@link Event} implementation for which no extra data is carried.
 */
public class EmptyLocationEvent
	implements Event
{
}
