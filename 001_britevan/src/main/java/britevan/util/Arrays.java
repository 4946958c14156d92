/*
 * Stably sorts object arrays with a merge sort ordered by this package's Comparator. Each public
 * sort clones the array as scratch space, and mergeSort swaps source and destination at each level
 * so the result lands in the caller's array.
 */
package britevan.util;

public class Arrays {
  public static void sort(Object[] x, Comparator comparator) {
    // The clone gives src the same contents as dest, which the recursion relies on when it sorts
    // halves of dest into src.
    Object tmpArray[] = x.clone();
    mergeSort(tmpArray, x, 0, x.length, comparator);
  }

  public static void sort(Object[] x, int fromIndex, int toIndex, Comparator comparator) 
    throws CloneNotSupportedException 
  {
    rangeCheck(x.length, fromIndex, toIndex);
    Object tmpArray[] = x.clone();
    mergeSort(tmpArray, x, fromIndex, toIndex, comparator);
  }

  /** 
   * Merge sort using this package's own Comparator.
   */
  private static void mergeSort(Object src[], Object dest[],
                                int low, int high, Comparator comparator) 
  {
    int length = high - low;

    // Insertion sort on smallest arrays
    if (length < 7) {
      // Ranges under seven elements are insertion-sorted in dest directly; equal neighbours never
      // swap, which keeps the sort stable.
      for (int i=low; i<high; i++)
        for (int j=i; j>low && comparator.compare(dest[j-1], dest[j])>0; j--)
          swap(dest, j, j-1);
      return;
    }

    // Recursively sort halves of dest into src
    int mid = (low + high)>>1;
    mergeSort(dest, src, low, mid, comparator);
    mergeSort(dest, src, mid, high, comparator);

    // If list is already sorted, just copy from src to dest.
    if (comparator.compare(src[mid-1], src[mid]) <= 0) {
      System.arraycopy(src, low, dest, low, length);
      return;
    }

    // Merge sorted halves (now in src) into dest
    for(int i = low, p = low, q = mid; i<high; i++) {
      // Ties take from the lower half first, which keeps stability; for low 0 and high 10, mid is
      // 5, so p walks 0..4 while q walks 5..9.
      if (q>=high || p<mid && comparator.compare(src[p], src[q])<=0)
          dest[i] = src[p++];
      else
          dest[i] = src[q++];
    }
  }


  private static void rangeCheck(int arrayLen, int fromIndex, int toIndex) {
    if (fromIndex > toIndex)
      throw new IllegalArgumentException("fromIndex(" + fromIndex + 
                                         ") > toIndex(" 
                                         + toIndex+")");
    if(fromIndex < 0)
      throw new ArrayIndexOutOfBoundsException(fromIndex);
    if(toIndex > arrayLen)
      throw new ArrayIndexOutOfBoundsException(toIndex);
  }
  
  private static void swap(Object x[], int a, int b) {
    Object t = x[a];
    x[a] = x[b];
    x[b] = t;
  }
}
