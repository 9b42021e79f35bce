package TalmeLio;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;

/**
 * A mutable date and time, in UTC unless it was put in a zone with inZone. Patterns are those of
 * java.time, except that "fff" stands for the milliseconds.
 */
public class DateTime implements Cloneable {
  // A date, optionally followed by a time (after 'T' or a space) and an offset.
  private static final DateTimeFormatter ANY_FORMAT = new DateTimeFormatterBuilder()
    .append(DateTimeFormatter.ISO_LOCAL_DATE)
    .optionalStart().optionalStart().appendLiteral('T').optionalEnd().optionalStart().appendLiteral(' ').optionalEnd()
    .append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
    .optionalStart().appendOffsetId().optionalEnd()
    .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
    .toFormatter();

  /**
   * Never changed in place: the add methods replace it, since java.time values are immutable.
   */
  private ZonedDateTime value;

  private DateTime(ZonedDateTime value) {
    this.value = value;
  }

  public static DateTime now() {
    return new DateTime(ZonedDateTime.now(ZoneOffset.UTC));
  }

  public static DateTime fromTime(long millis, boolean utc) {
    // With utc false the same instant is put in the JVM's default zone.
    return new DateTime(Instant.ofEpochMilli(millis).atZone(utc ? ZoneOffset.UTC : ZoneId.systemDefault()));
  }

  public static DateTime inZone(DateTime date, String zoneId) {
    // Same instant, other zone: 12:00 UTC seen in Europe/Berlin in winter reads 13:00. An unknown
    // zone id throws.
    return new DateTime(date.value.withZoneSameInstant(ZoneId.of(zoneId)));
  }

  public static DateTime parse(String text) throws ApiException {
    return parse(text, false, true);
  }

  /**
   * A text without an offset is read in the local zone when local is true, else in UTC. When
   * throwOnError is false a text that is not a date gives null.
   */
  public static DateTime parse(String text, boolean local, boolean throwOnError) throws ApiException {
    try {
      // The text is trimmed first. A date alone, e.g. 2024-03-01, reads as midnight through the
      // hour default.
      TemporalAccessor parsed = ANY_FORMAT.parse(text.trim());
      LocalDateTime dateTime = LocalDateTime.from(parsed);
      // An offset in the text wins over local: 2024-03-01T10:00+02:00 becomes 08:00 UTC.
      if (parsed.isSupported(ChronoField.OFFSET_SECONDS)) {
        return new DateTime(dateTime.atOffset(ZoneOffset.ofTotalSeconds(parsed.get(ChronoField.OFFSET_SECONDS))).atZoneSameInstant(ZoneOffset.UTC));
      }
      // Without an offset the wall time is kept in the chosen zone, not shifted.
      return new DateTime(dateTime.atZone(local ? ZoneId.systemDefault() : ZoneOffset.UTC));
    } catch (DateTimeParseException e) {
      // Only parse failures are caught; a null text throws NullPointerException at trim.
      if (!throwOnError) {
        return null;
      }
      throw ErrorFactory.create(0, "Invalid date value: '{0}'.", text);
    }
  }

  public static DateTime parse(String text, String format) throws ApiException {
    try {
      // The pattern must give both a date and a time. A date-only pattern also ends in this error,
      // since no LocalDateTime can be built.
      return new DateTime(LocalDateTime.parse(text, formatter(format)).atZone(ZoneOffset.UTC));
    } catch (DateTimeParseException e) {
      throw ErrorFactory.create(0, "The date '{0}' does not match the format '{1}'.", text, format);
    }
  }

  private static DateTimeFormatter formatter(String pattern) {
    // Every fff becomes SSS, so HH:mm:ss.fff prints 10:05:07.042.
    return DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS"));
  }

  public String format(String pattern) {
    return value.format(formatter(pattern));
  }

  public void addDays(int days) {
    value = value.plusDays(days);
  }

  public void shiftDays(int days) {
    addDays(days);
  }

  public void addMonths(int months) {
    // plusMonths clamps to the end of the month: January 31 plus one month is February 28, or 29
    // in a leap year.
    value = value.plusMonths(months);
  }

  public void addYears(int years) {
    value = value.plusYears(years);
  }

  // Sunday is 0, Saturday 6.
  public int getDayOfWeek() {
    // java.time counts Monday 1 to Sunday 7; % 7 maps Sunday to 0.
    return value.getDayOfWeek().getValue() % 7;
  }

  public int getDay() {
    return value.getDayOfMonth();
  }

  public int getMonth() {
    return value.getMonthValue();
  }

  public int getQuarter() {
    // Months 1 to 3 give 1. August (8) gives 7 / 3 + 1 = 3.
    return (value.getMonthValue() - 1) / 3 + 1;
  }

  public int getDayOfYear() {
    return value.getDayOfYear();
  }

  public long getMillis() {
    return value.toInstant().toEpochMilli();
  }

  public long getTime() {
    return getMillis();
  }

  @Override
  public Object clone() {
    // Sharing value is enough, because it is immutable and the add methods replace it.
    return new DateTime(value);
  }
}
