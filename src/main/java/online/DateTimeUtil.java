/*
 * Formats the current time as second-precision text in the default time zone, and parses such text
 * back to epoch milliseconds so two times can be subtracted.
 */
package online;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as text in the form yyyy-MM-dd HH:mm:ss, and that text as epoch milliseconds.
 */
public class DateTimeUtil{

  private static final String FORMAT="yyyy-MM-dd HH:mm:ss";

  public static String getNow(){

    // A new formatter is built on every call because SimpleDateFormat keeps mutable state and is
    // not thread-safe.
    return new SimpleDateFormat(FORMAT).format(new Date());
  }

  public long getLongNow(String time) throws ParseException{

    return new SimpleDateFormat(FORMAT).parse(time).getTime();
  }

  /**
   * a minus b, in milliseconds.
   */
  public long compare(long a,long b){

    return a-b;
  }

}
