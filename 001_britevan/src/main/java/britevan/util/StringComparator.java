/*
 * Compares strings char by char, returning the first differing pair's code difference, e.g. "ab"
 * vs "ac" gives -1. A prefix sorts first by length difference.
 */
package britevan.util;

public class StringComparator implements Comparator {
    public int compare(Object o1, Object o2) {
	String str1 = (String)o1;
	String str2 = (String)o2;
	int x = str1.length();
	int y = str2.length();
	int min = Math.min(x, y);
	char array1[] = str1.toCharArray();
	char array2[] = str2.toCharArray();
	int p = 0, q = 0;
	for (int i = 0; i < min; i++) {
	    p = array1[i];
	    q = array2[i];
	    if (p != q)
		return p - q;
	}
	return (x - y);
    }
}
