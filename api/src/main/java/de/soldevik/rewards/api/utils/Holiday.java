/*
 * Lists holidays, each resolving a year to a date through its own function: fixed ones build a
 * month and day, while the movable ones offset Easter Sunday. get() looks up a holiday by constant
 * name or alias, and getDate() applies the function for a given year. Halloween and Reformation
 * Day resolve to the same date.
 */
package de.soldevik.rewards.api.utils;

import java.time.LocalDate;
import java.time.Month;
import java.time.MonthDay;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;

public enum Holiday {
    NEW_YEAR(Month.JANUARY, 1),
    EPIPHANY(Month.JANUARY, 6, "three kings day"),
    VALENTINES_DAY(Month.FEBRUARY, 14),
    /**
     * For 2000, Easter falls on April 23, so this gives April 21 and Easter Monday gives April 24.
     */
    GOOD_FRIDAY(y -> getEasterSunday(y).minusDays(2), "holy friday", "great friday", "black friday"),
    EASTER_SUNDAY(Holiday::getEasterSunday, "easter", "pasha", "resurrection sunday"),
    EASTER_MONDAY(y -> getEasterSunday(y).plusDays(1)),
    TALK_LIKE_A_PIRATE_DAY(Month.SEPTEMBER, 19),
    CAPS_LOCK_DAY(Month.OCTOBER, 22),
    REFORMATION_DAY(Month.OCTOBER, 31),
    HALLOWEEN(Month.OCTOBER, 31),
    FALL_OF_THE_BERLIN_WALL(Month.NOVEMBER, 9),
    SAINT_NICHOLAS(Month.DECEMBER, 6),
    CHRISTMAS_EVE(Month.DECEMBER, 24),
    CHRISTMAS(Month.DECEMBER, 25),
    BOXING_DAY(Month.DECEMBER, 26),
    NEW_YEARS_EVE(Month.DECEMBER, 31);

    private final Function<Integer, LocalDate> function;
    private final Set<String> aliases;

    Holiday(Month month, int day, String... aliases) {
        // The month and day are bound to the given year only when getDate is called.
        this(y -> MonthDay.of(month, day).atYear(y), aliases);
    }

    Holiday(Function<Integer, LocalDate> function, String... aliases) {
        this.function = function;
        this.aliases = new HashSet<>(Arrays.asList(aliases));
    }

    public LocalDate getDate(int year) {
        return function.apply(year);
    }

    /**
     * Spaces become underscores, so "christmas eve" finds CHRISTMAS_EVE. Otherwise the input is
     * lowercased with underscores turned back into spaces and checked against the aliases, so
     * "THREE_KINGS_DAY" finds EPIPHANY; with no match the result is null.
     */
    public static Holiday get(String input) {
        try {
            return Holiday.valueOf(input.toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            for (Holiday option : values()) {
                if (option.aliases.contains(input.toLowerCase(Locale.ROOT).replace('_', ' '))) {
                    return option;
                }
            }
        }
        return null;
    }

    /**
     * Computes Gregorian Easter Sunday with integer steps.
     */
    private static LocalDate getEasterSunday(int year) {
        // Traced for 2000: a=5, b=20, c=0, d=5, e=0, f=1, g=6, h=29, i=0, k=0, l=3 and m=0 give
        // 146, so month 146/31=4 and day 146%31+1=23, which is April 23.
        int a = year % 19;
        int b = year / 100;
        int c = year % 100;
        int d = b / 4;
        int e = b % 4;
        int f = (b + 8) / 25;
        int g = (b - f + 1) / 3;
        int h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4;
        int k = c % 4;
        int l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31;
        int day = (h + l - 7 * m + 114) % 31 + 1;
        return LocalDate.of(year, month, day);
    }
}
