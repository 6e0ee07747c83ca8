/*
 * Works out which start times can still be booked within working intervals, given existing
 * bookings, a service length, buffers before and after, and a number of parallel slots. calculate
 * walks each interval in fixed steps and checks each candidate's occupied range (the slot plus its
 * buffers) against pending or confirmed bookings through getUsedSlotNumbers. It keeps only
 * candidates with at least one free slot number. Times arrive as HH:mm strings; toMinutes turns
 * them into minutes of the day, with -1 for any time it cannot parse, and fromMinutes turns them
 * back.
 */
package com.example.myapplication.booking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BookingSlotCalculator {

    /**
     * One existing booking. slotNo says which parallel capacity slot it holds, and only a pending
     * or confirmed status blocks anything.
     */
    public static class BookedSlot {
        public String startTime = "";
        public String endTime = "";
        public int slotNo = 1;
        public String status = "";
        public BookedSlot() {}
        public BookedSlot(String startTime, String endTime, int slotNo, String status) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.slotNo = slotNo;
            this.status = status;
        }
    }

    public static class WorkInterval {
        public String startTime = "";   // HH:mm
        public String endTime = "";     // HH:mm
        public int slotIntervalMinutes = 30;
        /** 0 یعنی از ظرفیت پیش‌فرض استفاده شود */
        public int capacityOverride = 0;
        public WorkInterval() {}
        public WorkInterval(String startTime, String endTime, int slotIntervalMinutes, int capacityOverride) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.slotIntervalMinutes = slotIntervalMinutes;
            this.capacityOverride = capacityOverride;
        }
    }

    /**
     * One candidate result. freeSlotNumbers is filled in ascending order, so its first entry is
     * the lowest free slot.
     */
    public static class AvailableSlot {
        public String startTime = "";
        public String endTime = "";
        public String occupiedStartTime = "";
        public String occupiedEndTime = "";
        public int capacity = 1;
        public int usedCapacity = 0;
        public int remainingCapacity = 0;
        public final List<Integer> freeSlotNumbers = new ArrayList<>();

        public int getFirstFreeSlotNo() {
            return freeSlotNumbers.isEmpty() ? 0 : freeSlotNumbers.get(0);
        }
    }

    /**
     * @param workIntervals بازه‌های کاری (مثلاً ۹–۱۴ و ۱۵–۲۰)
     * @param bookedSlots رزروهای موجود (بازه کامل + slot_no)
     * @param slotDurationMinutes مدت خدمت یا هر اسلات کامل کاربر
     * @param defaultCapacity ظرفیت پیش‌فرض هر لحظه
     */
    public static List<AvailableSlot> calculate(
            List<WorkInterval> workIntervals,
            List<BookedSlot> bookedSlots,
            int slotDurationMinutes,
            int bufferBeforeMinutes,
            int bufferAfterMinutes,
            int defaultCapacity) {
        List<AvailableSlot> result = new ArrayList<>();
        // A null interval list yields an empty result, and null bookings count as none.
        if (workIntervals == null) return result;
        if (bookedSlots == null) bookedSlots = new ArrayList<>();
        // Inputs are clamped: duration and capacity to at least 1 and buffers to at least 0, so a
        // zero duration still yields one-minute slots.
        int slotDur = Math.max(1, slotDurationMinutes);
        int preBuffer = Math.max(0, bufferBeforeMinutes);
        int postBuffer = Math.max(0, bufferAfterMinutes);
        int defCap = Math.max(1, defaultCapacity);

        for (WorkInterval interval : workIntervals) {
            if (interval == null) continue;
            int intervalStart = toMinutes(interval.startTime);
            int intervalEnd = toMinutes(interval.endTime);
            if (intervalStart < 0 || intervalEnd < 0 || intervalEnd <= intervalStart) continue;

            // The step is never shorter than the full occupied length, so candidates within one
            // interval never overlap. For example, duration 45, buffers 10 and 5 and an interval
            // step of 30 give max(60, 30) = 60.
            int step = interval.slotIntervalMinutes > 0
                    ? interval.slotIntervalMinutes
                    : slotDur + preBuffer + postBuffer;
            step = Math.max(slotDur + preBuffer + postBuffer, step);
            int cap = interval.capacityOverride > 0 ? interval.capacityOverride : defCap;

            // The first start leaves room for the pre-buffer, and the last must fit the duration
            // plus the post-buffer before the interval ends. With 09:00–12:00 and the numbers
            // above, starts are 09:10, 10:10 and 11:10, and 11:10 plus 50 ends exactly at 12:00.
            for (int t = intervalStart + preBuffer; t + slotDur + postBuffer <= intervalEnd; t += step) {
                int startMin = t;
                int endMin = t + slotDur;
                // Bookings are tested against this occupied range; for a 09:10 start it is
                // 09:00–10:00.
                int occupiedStartMin = startMin - preBuffer;
                int occupiedEndMin = endMin + postBuffer;
                // Bookings count when their range overlaps this slot's occupied range, whatever
                // minute they start at.
                Set<Integer> usedSlotNumbers = getUsedSlotNumbers(bookedSlots, occupiedStartMin, occupiedEndMin);
                List<Integer> freeSlotNumbers = new ArrayList<>();
                for (int slotNo = 1; slotNo <= cap; slotNo++) {
                    if (!usedSlotNumbers.contains(slotNo)) freeSlotNumbers.add(slotNo);
                }
                // Fully booked candidates are dropped rather than returned with zero remaining.
                if (freeSlotNumbers.isEmpty()) continue;

                AvailableSlot slot = new AvailableSlot();
                slot.startTime = fromMinutes(startMin);
                slot.endTime = fromMinutes(endMin);
                slot.occupiedStartTime = fromMinutes(occupiedStartMin);
                slot.occupiedEndTime = fromMinutes(occupiedEndMin);
                slot.capacity = cap;
                slot.usedCapacity = usedSlotNumbers.size();
                slot.remainingCapacity = freeSlotNumbers.size();
                slot.freeSlotNumbers.addAll(freeSlotNumbers);
                result.add(slot);
            }
        }

        // Merges candidates from several intervals by start minute. The sort is stable, so equal
        // starts keep their interval order.
        Collections.sort(result, Comparator.comparingInt(s -> toMinutes(s.startTime)));
        return result;
    }

    /**
     * Ranges are half-open: a booking ending at 10:00 does not block a range that starts at 10:00.
     * A missing or non-increasing end counts as a one-minute booking. Bookings with an unparseable
     * start, or with a slotNo of zero or less, are ignored, and duplicate slot numbers collapse in
     * the set.
     */
    private static Set<Integer> getUsedSlotNumbers(List<BookedSlot> bookedSlots, int rangeStart, int rangeEnd) {
        Set<Integer> usedNumbers = new HashSet<>();
        for (BookedSlot booked : bookedSlots) {
            if (booked == null) continue;
            if (!isBlockingStatus(booked.status)) continue;
            int bookedStart = toMinutes(booked.startTime);
            if (bookedStart < 0) continue;
            int bookedEnd = toMinutes(booked.endTime);
            if (bookedEnd <= bookedStart) bookedEnd = bookedStart + 1;
            if (bookedStart >= rangeEnd || bookedEnd <= rangeStart) continue;
            if (booked.slotNo > 0) usedNumbers.add(booked.slotNo);
        }
        return usedNumbers;
    }

    /**
     * Case-insensitive; null or any other status does not block.
     */
    private static boolean isBlockingStatus(String status) {
        if (status == null) return false;
        return status.equalsIgnoreCase("pending") || status.equalsIgnoreCase("confirmed");
    }

    /**
     * For example, "9:30" gives 570. "24:00", "9", blank or non-numeric text give -1, and anything
     * after a second colon is ignored.
     */
    public static int toMinutes(String time) {
        if (time == null || time.trim().isEmpty()) return -1;
        try {
            String[] parts = time.trim().split(":");
            if (parts.length < 2) return -1;
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            if (h < 0 || h > 23 || m < 0 || m > 59) return -1;
            return h * 60 + m;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Negative input is clamped to 0 instead of failing; for example, 570 gives "09:30". Locale.US
     * keeps ASCII digits whatever the device locale.
     */
    public static String fromMinutes(int minutes) {
        if (minutes < 0) minutes = 0;
        int h = minutes / 60;
        int m = minutes % 60;
        return String.format(Locale.US, "%02d:%02d", h, m);
    }

    /**
     * A static counterpart of the instance method that also accepts null; 0 means there is no free
     * slot.
     */
    public static int getFirstFreeSlotNo(AvailableSlot slot) {
        return slot == null || slot.freeSlotNumbers.isEmpty() ? 0 : slot.freeSlotNumbers.get(0);
    }
}
