/*
 * Immutable sets of allowed characters, built only through the static factories. Callers test
 * single characters with containsCharacter, which searches the stored string.
 */
package britevan.measurement;

public class Palette
{

  public String getString()
  {
    return palette;
  }

  public static Palette createSignedDecimal()
  {
    return new Palette("0123456789-.");
  }

  public static Palette createHostName()
  {
    // Capacity 37 covers the 26 lowercase letters, 10 digits and one hyphen appended below;
    // uppercase letters are not included.
    StringBuffer sb = new StringBuffer(26 + 10 + 1);
    for (char c = 'a'; c <= 'z'; c++)
    {
      sb.append(c);
    }
    for (char c = '0'; c <= '9'; c++)
    {
      sb.append(c);
    }
    sb.append('-');
    return new Palette(sb.toString());
  }

  /**
   * Only membership is checked, not position, so a sign or point passes anywhere and any number of
   * times.
   */
  public boolean containsCharacter(char c)
  {
    return palette.indexOf(c) != -1;
  }

  public static Palette createSignedInteger()
  {
    return new Palette("0123456789-");
  }

  public static Palette createUnsignedInteger()
  {
    return new Palette("0123456789");
  }

  public static Palette createUnsignedDecimal()
  {
    return new Palette("0123456789.");
  }

  public static Palette createHex()
  {
    return new Palette("0123456789ABCDEF");
  }

  public static Palette createDefault()
  {
    return new Palette("abcdefghijklmnopqrstuvwxyz._-ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890");
  }

  private Palette(String palette)
  {
    this.palette = palette;
  }

  private final String palette;
}
