package de.soldevik.rewards.api.utils;

import java.time.LocalDate;
import java.time.MonthDay;
import java.util.function.IntFunction;

public class DateTimeUtils {

    /**
     * Resolves a Holiday name or alias, or a month-day such as "12-24", to its latest date on or
     * before today: this year's, or last year's while this year's is still ahead.
     * @throws java.time.format.DateTimeParseException when the input is neither
     */
    public static LocalDate parseDate(String input) {
        Holiday holiday = Holiday.get(input);
        IntFunction<LocalDate> date = holiday != null ? holiday::getDate : MonthDay.parse("--" + input)::atYear;
        LocalDate today = LocalDate.now();
        LocalDate thisYear = date.apply(today.getYear());
        return thisYear.isAfter(today) ? date.apply(today.getYear() - 1) : thisYear;
    }
}
