package britevan.util;

import java.awt.Dimension;
import java.awt.Point;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

public class UIHelper
{
  /** powers of ten to optimize digit counts */
  private static final int[] TENS = { 1, 10, 100, 1000,
                                      10000, 100000, 1000000, 10000000,
                                      100000000, 1000000000 };

  /**
   * Formats an integer being used as a fixed pointed value into a string of
   * a given length.  This method does not use any excess garbage, though it
   * does cons a String.
   *
   * @param val integer value that for the purposes of this method is a fixed
   * point value.  For example 1234 really means the floating point value 1.234
   * @param totalChars number of digits to print after the decimal point
   */
  public static String formatFixed(int val, int totalChars) {
    // Holds a sign, up to ten integer digits, a point and the fraction digits; with at most three
    // fraction digits and no padding beyond that, twelve characters fit.
    char[] digits = new char[12];         // twelve is plenty...
    int j = 0; // index into digits
    boolean inFront = true;

    // negative value processing
    if (val < 0) digits[j++] = '-';

    // call the max places 3
    int places = ((totalChars > 3) ? 3 : totalChars);

    int i = 9;  // index into TENS, most significant digit first

    // walk the digits from the most significant down to the last
    // fraction digit that is printed

    while (i >= 3-places) {
      // Division truncates toward zero, so digits of a negative value come out negative and are
      // made positive when written below.
      int digit = (val/TENS[i]) % 10; // digit

      // skip zero "digits" that are in front
      if (inFront) {
        if (digit == 0) {
          // the units digit is always printed
          if (i == 3) {
            inFront = false;
            // For example, 42 with totalChars 3 prints "0.042": the leading zeros are skipped but
            // the units zero is kept.
            digits[j++] = '0';
          }
          i--;
          continue;
        } else {
          inFront = false;
        }
      }

      // the decimal point goes before the tenths digit, for example 3.14
      if (i == 2) digits[j++] = '.';

      digits[j++] = (char)('0' + ((digit < 0) ? -digit : digit)); // add character

      i--;
    }

    // pad with zeros up to the requested number of fraction digits
    if (places < totalChars) {
      for (int ii = places; ii < totalChars; ii++) {
        digits[j++] = '0';
      }
    }

    return new String(digits, 0, j);
  }

  /**
   * Format the string based on the largest expected value (power).
   * For example if the value is 14923 and power is 3 then it will
   * be formated as 14.923 not as 14923.000.
   */
  public static String formatFixedByPower(int val, int totalChars, int power) {
    char[] digits = new char[12];
    int j = 0; // index into digits
    boolean inFront = true;

    // negative value processing
    if (val < 0) digits[j++] = '-';

    // places is at most power
    int places = ((totalChars > power) ? power : totalChars);

    int i = 9;  // index into TENS, most significant digit first

    // walk the digits from the most significant down to the last
    // fraction digit that is printed

    while (i >= power-places) {
      int digit = (val/TENS[i]) % 10; // digit

      // skip zero "digits" that are in front
      if (inFront) {
        if (digit == 0) {
          // the units digit is always printed
          if (i == power) {
            inFront = false;
            digits[j++] = '0';
          }
          i--;
          continue;
        } else {
          inFront = false;
        }
      }

      // the decimal point goes before the tenths digit, for example 3.14
      if (i == (power-1)) digits[j++] = '.';

      digits[j++] = (char)('0' + ((digit < 0) ? -digit : digit)); // add character

      i--;
    }

    if (power == 0 && totalChars > 0) {
      digits[j++] = '.';
    }

    // pad with zeros up to the requested number of fraction digits
    if (places < totalChars) {
      for (int ii = places; ii < totalChars; ii++) {
        digits[j++] = '0';
      }
    }

    return new String(digits, 0, j);
  }

  /**
   * Converts a chip count to a delay using a chip rate of 1228800 chips per second.
   */
  public static long chipsToNanoseconds(int chips) {
    long hertz = 1228800; // chips per second
    // Multiplies before dividing so precision is kept; the long literal keeps the product from
    // overflowing int. For example, 1228800 chips gives 1000000.
    return (chips * 1000000L) / hertz;
  }

  /** Cached constants */
  private static final String bytesSep = " ";
  private static final String charSep =  " |";
  private static final String endPad =  "   ";
  private static final String dumpSep = "|";
  private static final int    chunkSize = 16;
  private static final char   dumpFiller = '.';

  /**
   * Formats bytes as lines of offset, hex values and printable characters,
   * sixteen bytes per line.
   */
  public static String hexDump(byte[] bytes, int start, int length) {
    // Only a capacity hint; the buffer grows as needed.
    StringBuffer sb = new StringBuffer(((length * 4) + length));
    int col = 0;
    int endOfLineStart = start;

    for (int l = 0; l < length; l++, start++) {
      if (col == 0) {
        // The offset is relative to start, not an absolute index into bytes.
        sb.append(zeroPadToHex(l, 8));
        sb.append(dumpSep);
      }
      sb.append(bytesSep).append(zeroPadToHex((bytes[start] & 0xff), 2));

      // A short final line is closed early so its character column still lines up.
      if (++col == chunkSize  || l+1 == length) {
        hexDumpDoEndOfLine(sb, bytes, endOfLineStart, col);
        endOfLineStart = start+1;
        col = 0;
      }
    }

    return sb.toString();
  }

  private static void hexDumpDoEndOfLine(StringBuffer sb, byte[] bytes, int start, int length) {
    // Each missing byte takes three blanks, the width of a separator plus two hex digits.
    for (int l = 0, r = (chunkSize-length); l < r; l++) {
      sb.append(endPad);
    }

    sb.append(charSep);
    int i;
    for (i = 0; i < length; i++) {
      char c = (char)bytes[start+i];
      // Non-printable bytes are shown as dots; the char cast sign-extends negative bytes, which
      // still fall outside the printable range.
      if (c < 32 || c >= 127) c = dumpFiller;
      sb.append(c);
    }
    while (i++ < chunkSize ) sb.append(' ');  // pad out
    sb.append('|').append('\n');
  }

  /**
   * This is for positive numbers only
   */
  private static String zeroPadToHex(int num, int target) {
    StringBuffer sb = new StringBuffer(Integer.toHexString(num));
    while (sb.length() < target) sb.insert(0, '0');
    return sb.toString();
  }

  /**
   * Removes new line characters from a string.  A new line that follows a
   * letter or digit causes all new lines to be replaced by spaces; otherwise
   * the new line is dropped.
   */
  public static String stripNewlines(String s) {
    String toReturn;

    int pos = s.indexOf("\n");

    if (pos < 0) {
      toReturn = s; // we are done
    } else {
      // build the new replacement string
      if (pos < 1 || !Character.isLetterOrDigit(s.charAt(pos-1))) {
        toReturn = new StringBuffer().append(s.substring(0, pos))
          .append(s.substring(pos+1)).toString();
      } else {
        toReturn = s.replace('\n', ' ');
      }
      // recursive call...
      toReturn = stripNewlines(toReturn);
    }

    return toReturn;
  }

  /**
   * formats a floating point number in scientific notation
   * format 0.0032 = 3.200E-3
   *
   * @param num the number to format
   * @param precision digits of precision, ie 2 would be 2 digits after decimal
   */
  public static String formatScientific(double num, int precision)
  {
    if (num == Double.POSITIVE_INFINITY) {
      return "\u221E";
    }
    if (num == Double.NEGATIVE_INFINITY) {
      return "-\u221E";
    }
    if( Double.isNaN(num) ) {
      return "NAN";
    }
    StringBuffer sb = new StringBuffer();
    int exp = 0;
    double doub = 0;

    if( num == 0 )    // special case of zero
    {
      exp = 0;
      doub = 0;
    }
    else
    {
      // The exponent comes from an approximate float logarithm, so values near an exact power of
      // ten may land one exponent off.
      exp  = (int)(Math.floor(FastMath.float_log10((float)Math.abs(num))));
      doub = num *  Math.pow(10, -exp);
    }

    NumberFormat numF = NumberFormat.getInstance();
    numF.setMinimumFractionDigits( precision );
    numF.setMaximumFractionDigits( precision );

    sb.append( numF.format(doub) ).append("E").append( exp );
    return sb.toString();
  }

  /**
   * A specialized string split method that splits on a single character into
   * a fixed number of parts.  The last part holds the remainder of the string
   * and parts without a token are set to the empty string.
   */
  public static void split(String s, char delim, String[] parts)
  {
    int pos = 0;
    int tokenCount = 0;

    while( tokenCount < parts.length )
    {
      int posDelim = s.indexOf(delim, pos);
      // The last slot always takes the rest of the string, delimiters included; for example
      // "a,b,c" into two parts gives "a" and "b,c".
      if( (posDelim < 0) || (tokenCount == (parts.length - 1)) )
      {
        // last token -- remainder of string
        parts[tokenCount++] = s.substring(pos);
        break;
      }
      else
      {
        parts[tokenCount++] = s.substring(pos, posDelim);
        pos = posDelim + 1;
      }
    }

    // ensure enough parts in String[] according to length
    while( tokenCount < parts.length )
    {
      // Slots with no token are filled with empty strings, so no slot is left null.
      parts[tokenCount++] = "";  
    }
  }

  /**
   * UI Helper formatting function using decimal
   * format.
   */
  public static String format( double num, int precision )
  {
    NumberFormat format = new DecimalFormat();
    format.setMaximumFractionDigits( precision );
    format.setMinimumFractionDigits( precision );
    return format.format(num);
  }

  /**
   * Compares two dot-separated version strings of the form 8.1.0 or 9.0.0 or 4.2.0.3 etc.
   * Any number of tokens is possible, as long as each of the first minLen tokens (minLen is the
   * smaller of the number of tokens in each String) is an integer.
   * @return positive, zero, or negative per String.compareTo if versionA is greater than, equal to, or
   * less than verisonB. 
   */
  public static int compareVersionNumbers (String versionA, String versionB) {
    int[] versionAInts = parseVersion(versionA);
    int[] versionBInts = parseVersion(versionB);
    int minLen = Math.min(versionAInts.length, versionBInts.length);
    int result = 0;
    for (int i = 0; i < minLen; i++) {
      // Difference of numeric parts, so "9.0" is greater than "10.0" only if the numbers say so;
      // here 10 wins.
      result = versionAInts[i] - versionBInts[i]; 
      if (result != 0) {
        break;
      }        
    }
    if (result == 0) {
      result = versionAInts.length - versionBInts.length; 
    }
    return result;
  }

  static private int[] parseVersion (String version) {
    StringTokenizer tokens = new StringTokenizer(version, ".");
    int[] result = new int[tokens.countTokens()];
    for (int i = 0; i < result.length; i++){
      // Throws NumberFormatException when a part is not an integer; empty parts between
      // consecutive dots are skipped by the tokenizer.
      result[i] = Integer.parseInt(tokens.nextToken());
    }
    return result;
  }

  /** Cached class object used to look up the DebugTimer logger */
  static Class debugTimerClass;

  public static class DebugTimer {
    /**
     * The class is looked up once and cached in a package field shared with the outer class.
     */
    private static final Logger logger = LogManager.getLogger((debugTimerClass == null) ?
        (debugTimerClass = loadClass("britevan.util.UIHelper$DebugTimer")) : debugTimerClass);

    private long start;
    private long stop = -1;
    private String name;

    public DebugTimer(String name) {
      this.name = name;
      start = System.currentTimeMillis();
    }

    public String getMessage() {
      return new StringBuffer()
      .append(name)
      .append(" took ")
      .append(getElapsedTime())
      .append(" milliseconds.")
      .toString();
    }

    public void stop() {
      // Here stop holds elapsed milliseconds rather than an end time; -1 means still running.
      stop = System.currentTimeMillis() - start;
      if (logger.isDebugEnabled()) {
        logger.debug(getMessage());
      }
    }

    private boolean isRunning() {
      return (stop == -1);
    }

    public long getElapsedTime() {
      // Reading the elapsed time on a running timer stops it and logs it.
      if (isRunning()) {
        stop();
      }
      return stop;
    }
  }

  /**
   * Use this method to fix-up a window position for those containers that
   * embed windows.  When there are two calls to show() one constructs
   * a window (show) and then a second call (show) moves that same window.
   *
   * Because this problem only happens when embedded the bounds are just
   * adjusted for embedded mode.
   *
   * To figure out the border width and the title bar height just move the
   * window; then double click to maximize it.  The differences in x and y
   * are the border size and title bar size.
   */
  public static void fixWindowLocation(Point p) {
    // Only embedded mode shifts the location by the border and title bar.
    if (RuntimeConfiguration.isEmbedded() == false) return;
    p.translate(-WINDOW_BORDER_WIDTH , -WINDOW_TITLEBAR_HEIGHT);
  }

  /**
   * See fixWindowLocation for more details.
   *
   * This size fix is only for the first call to setSize, subsequent calls
   * set the size to the size of the client area; that is, no fix is
   * needed; the window was already sized correctly.
   */
  public static void fixWindowSize(Dimension d) {
    // The size is grown only when not embedded, the opposite condition to fixWindowLocation.
    if (RuntimeConfiguration.isEmbedded()) return;
    d.width += WINDOW_BORDER_WIDTH * 2;
    d.height += WINDOW_TITLEBAR_HEIGHT + WINDOW_BORDER_WIDTH;
  }

  private static final int WINDOW_BORDER_WIDTH = 4;
  private static final int WINDOW_TITLEBAR_HEIGHT = 20;

  /**
   * %1 and all such named patterns that are found in the format string get replaced by
   * the corresponding value found in the given params array.
   */
  public static String formatMessage(String format, String[] params) {
    int pos = format.indexOf('%');
    if (pos >= 0) {
      StringBuffer buffer = new StringBuffer(60);
      int lastPos = 0;
      do {
        buffer.append(format.substring(lastPos, pos));
        // Only a single digit after % is read, so %1 through %9 map to params 0 through 8; a % at
        // the very end of format reads past the string.
        buffer.append(params[format.charAt(pos+1) - '1']);
        lastPos = pos + 2;
      } while (pos >= 0 && (pos = format.indexOf('%', lastPos)) >= 0);
      String trailer = format.substring(lastPos);
      buffer.append(trailer);
      return buffer.toString();
    }
    return format;
  }

  static Class loadClass (String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked lookup failure into an error so it can be used in a static initializer.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
