/*
 * Computes how long to wait until the next of three fixed clock-time slots, with up to ten minutes
 * of random jitter added. The slot calendars are built once at construction, so every later call
 * measures against those same instants.
 */
package com.nornera.android.location.visits;

import com.nornera.android.core.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class RandomizedScheduler {

    private static final int MAX_JITTER_MS = (int) TimeUnit.MINUTES.toMillis(10);

    private List<Calendar> timeSlots = new ArrayList<>();

    public RandomizedScheduler() {
        initTimeSlots();
    }

    public long getNextDelay() {
        long nextDelay = Long.MAX_VALUE;
        long now = System.currentTimeMillis();

        for (Calendar timeSlot : timeSlots) {
            long timeSlotMillis = timeSlot.getTimeInMillis();
            // Slots at or before now are skipped; if all of them are, the delay stays
            // Long.MAX_VALUE and addJitter returns it unchanged.
            if (now >= timeSlotMillis) {
                continue;
            }

            long possibleDelay = timeSlotMillis - now;
            if (possibleDelay < nextDelay) {
                nextDelay = possibleDelay;
            }
        }

        return addJitter(nextDelay);
    }

    private long addJitter(long delay) {
        Random random = new Random();
        // The bound of nextInt is exclusive, so the +1 gives jitter from 0 to 600000 ms inclusive;
        // for example, 20 minutes to the next slot becomes anywhere from 1200000 to 1800000 ms.
        long jitter = random.nextInt(MAX_JITTER_MS + 1);
        return (delay == Long.MAX_VALUE) ? Long.MAX_VALUE : jitter + delay;
    }

    private void initTimeSlots() {
        // 12:00
        timeSlots.add(TimeUtils.getCalendarForHour(12, 0));
        // 12:30
        timeSlots.add(TimeUtils.getCalendarForHour(12, 30));
        // 13:00
        timeSlots.add(TimeUtils.getCalendarForHour(13, 0));
    }

}
