/*
 * Reverses the low bits of an int by recursive halving, with a 128-entry table precomputed for
 * 7-bit values.
 */
package britevan.util;

public class BitTwiddler {
  private static int[] rev7tab = new int[128];

  static {
    for (int i = 0; i < rev7tab.length; i++)
      rev7tab[i] = rev(i, 7);
  }

  /** Returns reverse of 7-bit integer, 0 <= x <= 127 */
  public static int rev7(int bitInt) {
    return rev7tab[bitInt];
  }

  /** Returns reverse of nbits-length bit int, nbits <= 32.  */
  public static int rev(int bitInt, int nbits) {
    return rev(bitInt, nbits, 0);
  }

  /**
   * Reverses each half of the nbits field at offset, then swaps the halves into place; for
   * example, 3-bit 0b001 returns 0b100.
   */
  private static int rev(int bitInt, int nbits, int offset) {
    if (nbits == 1)
      return bitInt & (1<<offset);

    int leftBits = nbits/2;
    int rightBits = nbits - leftBits;

    int leftHalf = rev(bitInt, leftBits, offset);
    int rightHalf = rev(bitInt, rightBits, offset+leftBits);
    leftHalf <<= rightBits;
    rightHalf >>>= leftBits;

    return leftHalf | rightHalf;
  }
}
