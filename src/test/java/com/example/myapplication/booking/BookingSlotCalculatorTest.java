/*
 * Checks that BookingSlotCalculator.calculate turns work intervals and existing bookings into free
 * slots, with buffer minutes around each slot and a remaining capacity per start.
 */
package com.example.myapplication.booking;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BookingSlotCalculatorTest {
    @Test
    public void buffersWidenTheStepAndTakenNumbersLeaveOnlyFreeStarts() {
        // The expected times show the trailing 30, 5 and 10 as slot length and the minutes
        // occupied before and after it, so each slot spans 45 minutes; the uppercase PENDING
        // booking still takes its number.
        List<BookingSlotCalculator.AvailableSlot> slots = BookingSlotCalculator.calculate(
                Arrays.asList(
                        new BookingSlotCalculator.WorkInterval("14:00", "15:30", 30, 2),
                        new BookingSlotCalculator.WorkInterval("09:00", "10:00", 30, 0)),
                Arrays.asList(
                        new BookingSlotCalculator.BookedSlot("14:05", "14:35", 1, "confirmed"),
                        new BookingSlotCalculator.BookedSlot("14:05", "14:35", 2, "PENDING"),
                        new BookingSlotCalculator.BookedSlot("14:50", "15:20", 1, "cancelled")),
                30, 5, 10, 1);

        // 09:05 fits 09:00-09:45; the next start (09:50) would end past 10:00. 14:05 is taken on
        // both numbers, and a cancelled booking blocks nothing.
        assertEquals(2, slots.size());
        // Slots come back in time order even though the 14:00 interval is listed first.
        assertEquals("09:05", slots.get(0).startTime);
        assertEquals("09:35", slots.get(0).endTime);
        assertEquals("09:00", slots.get(0).occupiedStartTime);
        assertEquals("09:45", slots.get(0).occupiedEndTime);
        assertEquals("14:50", slots.get(1).startTime);
        // Both numbers at 14:50 stay free, and numbering starts at 1.
        assertEquals(2, slots.get(1).remainingCapacity);
        assertEquals(1, slots.get(1).getFirstFreeSlotNo());
    }

    @Test
    public void aBookingStartingAtAnotherMinuteStillTakesTheNumbersItOverlaps() {
        // With no buffers the starts are back to back, at 09:00 and 09:30.
        List<BookingSlotCalculator.AvailableSlot> slots = BookingSlotCalculator.calculate(
                Arrays.asList(new BookingSlotCalculator.WorkInterval("09:00", "10:00", 30, 2)),
                Arrays.asList(new BookingSlotCalculator.BookedSlot("09:15", "09:45", 1, "confirmed")),
                30, 0, 0, 1);

        // 09:00-09:30 and 09:30-10:00 both overlap the 09:15 booking, so only number 2 is free.
        assertEquals(2, slots.size());
        assertEquals(2, slots.get(0).getFirstFreeSlotNo());
        assertEquals(2, slots.get(1).getFirstFreeSlotNo());
    }
}
