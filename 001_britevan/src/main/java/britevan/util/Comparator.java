/*
 * Arrays.sort treats a positive result as o1 ordering after o2.
 */
package britevan.util;

public interface Comparator {
  public int compare(Object o1, Object o2);
}
