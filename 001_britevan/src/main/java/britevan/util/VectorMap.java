package britevan.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A basic class which maps keys to vectors of items
 *
 */
public class VectorMap
{
  /** map of key to Vector of objects */
  private final Hashtable mapOfVectors;

  public VectorMap()
  {
    mapOfVectors = new Hashtable();
  }

  /**
   * Add item to vector mapped to the given key, if no vector is
   * mapped to the given key, then one is created.  In either case,
   * the given item will be mapped to the vector and the key to the
   * vector.
   *
   * @param key -- non-null object to use as key
   * @param item -- item to be stored
   */
  public synchronized void addItem(Object key, Object item)
  {
    // Null keys and items are refused up front; the Hashtable behind this refuses null keys
    // anyway.
    if (key == null) throw new NullPointerException("Vector Map does not allow null keys");
    if (item == null) throw new NullPointerException("Vector Map does not allow null values");

    Vector v = (Vector)mapOfVectors.get(key);
    if (v == null) {
      v = new Vector();
      mapOfVectors.put(key, v);
    }
    v.addElement(item);
  }

  /**
   * Get all items mapped to the vector specified by the key
   *
   * @param key -- mapping key
   * @return Vector of items mapped to key, will return zero-size
   *         vector if no entries
   */
  public synchronized Vector getItems(Object key)
  {
    Vector items = (Vector)mapOfVectors.get(key);
    // A new empty vector is returned for unknown keys and is not stored, so adding to it does not
    // change the map.
    if (items == null) items = new Vector(0);
    return items;
  }


  /**
   * Remove item from Vector mapped to the given key.  If Vector
   * is left without any elements after removing the given item,
   * then the entry for the key is removed too.
   *
   * @param key
   * @param item
   * @return item if removed, null if not found
   */
  public synchronized Object removeItem(Object key, Object item)
  {
    // The vector returned for a known key is the stored one, so removing from it changes the map
    // in place.
    Vector vItems = getItems(key);
    Object removed = null;
    int pos = vItems.indexOf(item);
    if (pos != -1) {
      vItems.removeElementAt(pos);
      removed = item;
      // An emptied key is removed, so size counts only keys that still hold items.
      removeVectorIfEmpty(key, vItems);
    }
    return removed;
  }

  /**
   * Remove vector (and all mapped elements) associated with key.
   */
  public synchronized void removeAll(Object key)
  {
    mapOfVectors.remove(key);
  }

  /**
   * If the given vector is empty, then remove all references
   * to it by key.
   */
  private void removeVectorIfEmpty(Object key, Vector v)
  {
    if (v.size() == 0) {
      mapOfVectors.remove(key);
    }
  }

  /**
   * Returns keys to this map
   */
  public synchronized Enumeration getKeys()
  {
    // The enumeration reads the live table and is not guarded by this object's lock once returned.
    return mapOfVectors.keys();
  }

  /**
   * Get size of map.
   */
  public synchronized int size()
  {
    return mapOfVectors.size();
  }

  public synchronized boolean equals(Object obj)
  {
    // Returns false for objects that are not VectorMap, and for null.
    if (!(obj instanceof VectorMap)) return false;
    return mapOfVectors.equals(((VectorMap)obj).mapOfVectors);
  }

  public synchronized boolean contains(Object obj)
  {
    boolean contained = false;
    Enumeration it = mapOfVectors.elements();
    while (it.hasMoreElements() && !contained) {
      contained = ((Vector)it.nextElement()).contains(obj);
    }
    return contained;
  }
}
