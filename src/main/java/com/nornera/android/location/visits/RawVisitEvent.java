/*
 * Event carrying an ordered list of outdoor fingerprints, appended through the constructor or
 * addFingerprint. getLatestFingerprint reads the tail of the list; when the list is empty it
 * appends and returns a fresh fingerprint, so it never returns null but can change the list.
 */
package com.nornera.android.location.visits;

import android.support.annotation.NonNull;

import com.nornera.android.location.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link Event} implementation that holds a list of fingerprints, the
 * most recent one being the last.
 */
public class RawVisitEvent
        implements Event
{
    private List<OutdoorFingerprint> fingerprints = new ArrayList<>();

    RawVisitEvent(OutdoorFingerprint lastOutdoorFingerprint,
                  OutdoorFingerprint outdoorFingerprint)
    {
        // The second argument is added first and the first argument second, so
        // lastOutdoorFingerprint becomes the tail that getLatestFingerprint returns.
        fingerprints.add(outdoorFingerprint);
        fingerprints.add(lastOutdoorFingerprint);
    }

    public RawVisitEvent()
    {
        // Empty constructor.
    }

    public void addFingerprint(OutdoorFingerprint fingerprint) {
        fingerprints.add(fingerprint);
    }

    /**
     * Returns the live list, so changes made by the caller alter this event and its equality.
     */
    List<OutdoorFingerprint> getFingerprints() {
        return fingerprints;
    }

    @NonNull
    OutdoorFingerprint getLatestFingerprint() {
        OutdoorFingerprint outdoorFingerprint;
        if (fingerprints.isEmpty()) {
            outdoorFingerprint = new OutdoorFingerprint();
            fingerprints.add(outdoorFingerprint);
        } else {
            outdoorFingerprint = fingerprints.get(fingerprints.size() - 1);
        }
        return outdoorFingerprint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RawVisitEvent that = (RawVisitEvent) o;
        // Equality compares the fingerprint lists element by element, in order.
        return fingerprints != null ? fingerprints.equals(that.fingerprints) : that.fingerprints == null;
    }

    @Override
    public int hashCode() {
        return fingerprints != null ? fingerprints.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "RawVisitEvent{" +
                "mFingerprints=" + fingerprints +
                '}';
    }
}
