/*
 * A string value restricted to dotted IPv4 form. isValid delegates to the static check, which
 * requires exactly four dot-separated tokens that each parse to an int from 0 to 255.
 */
package britevan.gui.valueobject;

import britevan.measurement.Palette;

import java.util.StringTokenizer;

public class IpAddressValue extends StringValue
{
  protected IpAddressValue(String label, String longLabel)
  {
    // longLabel is passed to StringValue's value parameter, so it becomes the initial text.
    super(label, longLabel);
    setPalette(Palette.createUnsignedDecimal());
  }


  public boolean isValid(String addressToValidate)
  {
    return isValidAddress(addressToValidate);
  }


  public static boolean isValidAddress(final String addressToValidate)
  {
    final String addressString = addressToValidate.toString();
    final StringTokenizer st = new StringTokenizer(addressString, ".");

    // must have four tokens
    final int numberOfTokens = st.countTokens();
    if (numberOfTokens != 4) {
      return false;
    }

    // must be number between 0 and 255.
    while (st.hasMoreTokens()) {
      String nextOctet = st.nextToken();
      if (!isBetweenZeroAndTwoFiftyFive(nextOctet)) {
        return false;
      }
    }

    return true;
  }


  private static boolean isBetweenZeroAndTwoFiftyFive(final String nextOctet)
  {
    try {
      int theOctet = Integer.parseInt(nextOctet);
      return (theOctet >= 0 && theOctet <= 255);
    }
      catch (NumberFormatException e) {
        // A non-numeric octet counts as out of range.
        return false;
      }
  }
}
