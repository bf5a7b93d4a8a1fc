/*
 * Carries a collection of MobileNetworkInfo cells as an Event, storing and returning that
 * collection as given.
 */
package com.nornera.android.location.visits;

import com.nornera.android.location.Event;

import java.util.Collection;

public class CellInfoEvent implements Event
{
    private Collection<MobileNetworkInfo> cells;

    public CellInfoEvent(Collection<MobileNetworkInfo> cells)
    {
        this.cells = cells;
    }

    public Collection<MobileNetworkInfo> getCells()
    {
        return cells;
    }
}
