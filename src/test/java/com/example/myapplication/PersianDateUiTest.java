package com.example.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersianDateUiTest {
    @Test
    public void convertsKnownDatesBothWays() {
        // Nowruz 1403, the last day of leap year 1399, 22 Bahman 1357, the last day of leap year 1403.
        int[][] jalali = {{1403, 1, 1}, {1399, 12, 30}, {1357, 11, 22}, {1403, 12, 30}};
        String[] gregorian = {"2024-03-20", "2021-03-20", "1979-02-11", "2025-03-20"};
        for (int i = 0; i < jalali.length; i++) {
            assertEquals(gregorian[i], PersianDateUi.gregorianFromJalali(jalali[i][0], jalali[i][1], jalali[i][2]));
            assertArrayEquals(jalali[i], PersianDateUi.jalaliFromGregorian(gregorian[i]));
        }
    }
}
