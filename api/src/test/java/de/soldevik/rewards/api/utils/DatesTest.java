/*
 * Tests Holiday lookup and DateTimeUtils.parseDate. Holiday names are expected to resolve by name
 * or alias, regardless of case and written with spaces or underscores. Both fixed and Easter-based
 * holidays give exact dates for a given year. The parseDate expectations are worked out from
 * LocalDate.now, since the result depends on today.
 */
package de.soldevik.rewards.api.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

class DatesTest {

    @Test
    void holidaysResolveByNameOrAliasToTheirDate() {
        assertEquals(Holiday.CHRISTMAS_EVE, Holiday.get("christmas eve"));
        assertEquals(Holiday.EPIPHANY, Holiday.get("Three_Kings_Day"));
        assertNull(Holiday.get("no such day"));
        assertEquals(LocalDate.of(2024, 10, 22), Holiday.CAPS_LOCK_DAY.getDate(2024));
        assertEquals(LocalDate.of(2024, 3, 31), Holiday.get("easter").getDate(2024));
        assertEquals(LocalDate.of(2025, 4, 18), Holiday.GOOD_FRIDAY.getDate(2025));
        assertEquals(LocalDate.of(2025, 4, 21), Holiday.EASTER_MONDAY.getDate(2025));
    }

    @Test
    void parseDateGivesTheLatestDateOnOrBeforeToday() {
        LocalDate today = LocalDate.now();
        // MonthDay.toString gives "--MM-dd", and substring(2) strips the leading dashes to get the
        // form parseDate accepts.
        assertEquals(today, DateTimeUtils.parseDate(MonthDay.from(today).toString().substring(2)));
        LocalDate tomorrow = today.plusDays(1);
        // Tomorrow's month-day is still ahead in this year, so parseDate is expected to fall back
        // to last year's date.
        LocalDate expected = MonthDay.from(tomorrow).atYear(today.getYear() - 1);
        assertEquals(expected, DateTimeUtils.parseDate(MonthDay.from(tomorrow).toString().substring(2)));
        LocalDate newYear = DateTimeUtils.parseDate("new_year");
        // The year's first day is never after today, so this year's date always results.
        assertEquals(LocalDate.of(today.getYear(), 1, 1), newYear);
        LocalDate christmas = DateTimeUtils.parseDate("christmas");
        // Christmas may fall before or after today, so only the window is checked: the date is not
        // after today and lies less than a year back.
        assertTrue(!christmas.isAfter(today) && christmas.plusYears(1).isAfter(today));
        assertThrows(DateTimeParseException.class, () -> DateTimeUtils.parseDate("someday"));
    }
}
