package com.jalmedex.utils;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * This class is to handle all array types that aren't primitive arrays.
 *
 *
 */
class DefaultArrayHelper implements ArrayHelper {


  /* (non-Javadoc)
     * @see com.jalmedex.utils.ArrayHelper#length(java.lang.Object)
     */
  public int length(Object array) {
    return Array.getLength(array);
  }

  /* (non-Javadoc)
   * @see com.jalmedex.utils.ArrayHelper#equal(java.lang.Object, java.lang.Object)
   */
  public boolean equal(Object obj1, Object obj2) {
    // Elements are compared with equals, so nested arrays match only when they are the same
    // instance.
    return Arrays.equals((Object[])obj1, (Object[])obj2);
  }

  /* (non-Javadoc)
   * @see com.jalmedex.utils.ArrayHelper#convertToWrapper(java.lang.Object)
   */
  public Object[] convertToWrapper(Object array) {
    // The same array is returned uncast and not copied, so writes through the result change the
    // caller's array.
    return (Object[])array;
  }

  /* (non-Javadoc)
   * @see com.jalmedex.utils.ArrayHelper#convertToPrimitive(java.lang.Object[])
   */
  public Object convertToPrimitive(Object[] array) {
    return array;
  }

  /* (non-Javadoc)
   * @see com.jalmedex.utils.ArrayHelper#hashCode(java.lang.Object)
   */
  public int hashCode(Object array) {
    // First, handle Object[] objects, which is most likely
    if (array instanceof Object[]) {
      return ArrayUtils.hashCode((Object[])array);
    }

    // We have an array of some unknown type. It is not a primitive array type
    // (int[] etc.) which is handled by a different ArrayHelper.
    if (!array.getClass().isArray()) {
      // The passed-in object is not an array. In this case, we just return the
      // hashCode() of the object itself.
      return array.hashCode();
    }

    // Use reflection to compute the hash code of the array: the hash codes of
    // the individual elements, computed by ArrayUtils.hashCode, are summed.
    int len = Array.getLength(array);
    // Summing makes the hash independent of element order, so {a, b} and {b, a} hash alike.
    // Overflow wraps silently.
    int hashCode = 0;
    for (int i = 0; i < len; i++) {
      hashCode += ArrayUtils.hashCode(Array.get(array, i));
    }
    return hashCode;
  }
}
