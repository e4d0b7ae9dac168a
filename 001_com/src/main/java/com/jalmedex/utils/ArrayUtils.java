package com.jalmedex.utils;

import com.jalmedex.utils.collections.CollectionsFactory;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 *
 * Utility class for array manipulation.
 *
 **/
public class ArrayUtils
{

    private static final ArrayHelper defaultArrayHelper = new DefaultArrayHelper();
    /**
     * Keys are array classes and lookups go by exact runtime class, so an array type not
     * registered below, such as Object[] or Integer[], gets the default helper.
     */
    private static final Map arrayHelperMap = CollectionsFactory.createMap(19);

    static
    {
        arrayHelperMap.put(boolean[].class,
                           new PrimitiveBooleanArrayHelper());
        arrayHelperMap.put(byte[].class,
                           new PrimitiveByteArrayHelper());
        arrayHelperMap.put(short[].class,
                           new PrimitiveShortArrayHelper());
        arrayHelperMap.put(char[].class,
                           new PrimitiveCharacterArrayHelper());
        arrayHelperMap.put(int[].class,
                           new PrimitiveIntegerArrayHelper());
        arrayHelperMap.put(long[].class,
                           new PrimitiveLongArrayHelper());
        arrayHelperMap.put(float[].class,
                           new PrimitiveFloatArrayHelper());
        arrayHelperMap.put(double[].class,
                           new PrimitiveDoubleArrayHelper());
        arrayHelperMap.put(String[].class,
                           new PrimitiveStringArrayHelper());
    }


    // A Utility Class. No constructor necessary.
    private ArrayUtils() {}


    /**
     * Get the hash code of an Object[], combining the hash codes of its elements.
     * Elements which are themselves arrays are converted and hashed recursively.
     *
     **/
    public static int hashCode(Object[] aValueObjectArray)
    {
        // Elements are combined with XOR, so order is ignored and equal pairs cancel: {x, x}
        // hashes to 0, the same as null or an empty array.
        if (aValueObjectArray == null || aValueObjectArray.length == 0) return 0;

        int result = 0;

        for (int i = 0; i < aValueObjectArray.length; i++)
        {
            Object elem = aValueObjectArray[i];
            // Null elements add nothing to the hash.
            if (elem != null)
            {
                // Nested arrays, including primitive ones, are hashed through their Object[] form
                // from convert, so equal contents give equal hashes rather than identity hashes.
                int tmp = elem.getClass().isArray() ? hashCode(convert(elem)) : elem.hashCode();
                result ^= tmp;
            }
        }

        return result;
    }

    /**
     *  Get the hashcode of an object or array, using the ArrayHelper for its type.
     **/
    public static int hashCode(Object obj)
    {
        // Non-array objects reach the default helper here, since only array classes are
        // registered.
        if (obj == null) return 0;
        ArrayHelper helper = getArrayHelper(obj.getClass());
        return helper.hashCode(obj);

    }

    /**
     * Compare the contents of two Object[]s.
     *
     * Compares the members of the array, element by element.
     * Arrays of different length, or a null and a non-null array, are not equal.
     *
     * @return true if and only if all the array elements are equal.
     **/
    public static boolean equals(Object[] a, Object[] a2)
    {
        // The same reference, including both null, is equal without looking at the elements.
        if (a==a2) return true;

        if (a==null || a2==null) return false;

        int length = a.length;

        if (a2.length != length) return false;

        for (int i=0; i<length; i++)
        {
            Object o1 = a[i];
            Object o2 = a2[i];

            if (o1==o2) continue; // Equal or both null

            if (o1==null || o2==null) return false;

            // Nested arrays go through arrayEquals, which also requires identical runtime classes,
            // so an int[] never equals an Integer[] with the same values.
            if (o1.getClass().isArray())
            {
                if (!arrayEquals(o1, o2)) return false;
            }
            else
            {
                // The first element's equals decides, so an array in a2 set against a non-array in
                // a is judged by that element's equals.
                if (!o1.equals(o2)) return false;
            }
        }

        return true;
    }


    /**
     * Compare two Objects, assumed to be arrays.
     *
     * The runtime types are compared, as well as the contents.
     * This method first checks if the object are the same reference.
     *
     * @return true if and only if both objects are arrays holding the same type,
     * and the contents are deep (ie recursively) equal.
     **/
     public static boolean arrayEquals(Object array1, Object array2)
     {

         if (array1 == array2) return true;
         if (array1 == null || array2 == null) return false;

         if (!array1.getClass().isArray() || !array2.getClass().isArray()) return false;

         // An exact class match is required, so a String[] and an Object[] holding the same
         // strings are not equal.
         if (array1.getClass() != array2.getClass()) return false;

         // If its an object array, do the recursive thing
         if (Object[].class.isAssignableFrom(array1.getClass()))
         {
             return ArrayUtils.equals((Object[])array1, (Object[])array2);
         }

         // Its a primitive array

         int len = Array.getLength(array1);

         // Lengths are checked here so the helper is only asked to compare arrays of equal length.
         if (len != Array.getLength(array2)) return false;

         ArrayHelper helper = getArrayHelper(array1.getClass());
         return helper.equal(array1, array2);
     }


    /**
     * Get an Object[] version of an array object.
     *
     * Uses the ArrayHelper registered for the runtime type of the array.
     *
     * @param anArray the array to convert, may be null.
     * @return an array of Object, or null if the input is null.
     *
     **/
    public static Object[] convert(Object anArray)
    {
        if (anArray == null) return null;

        ArrayHelper helper = getArrayHelper(anArray.getClass());
        return helper.convertToWrapper(anArray);

    }

    /**
     * Get a primitive array version of an object array.
     *
     * @param anArray Object[] or null.
     *
     * @return A primitive version of the array, or null if the input is null.
     **/
    public static Object convertToPrimitiveArray(Object[] anArray)
    {
        if (anArray == null) return null;

        ArrayHelper aHelper = getArrayHelper(TypeUtils.getWrapperOrPrimitive(anArray.getClass()));
        return aHelper.convertToPrimitive(anArray);
    }

    /**
     * Get an Iterator over an array.
     *
     * @param anArray the array over which the Iterator will apply.
     *
     * @return a non-editable Iterator for the objects in the array.
     *
     **/
    public static Iterator arrayIterator(final Object[] anArray)
    {
        // The array is not copied, so writes to its elements during iteration are seen by next().
        // Unlike the Object overload, a null array throws NullPointerException here.
        if (anArray.length==0) return TypeUtils.EMPTY_ITERATOR;

        return new Iterator()
        {

            private int i = 0;

            public boolean hasNext()
            {
                return anArray.length > i;
            }

            public Object next()
            {
                // The explicit bound check turns an over-read into NoSuchElementException, as the
                // Iterator contract requires, instead of ArrayIndexOutOfBoundsException.
                if (i>=anArray.length)
                {
                    throw new NoSuchElementException("index="+(i));
                }

                return anArray[i++];
            }

            public void remove()
            {
                throw new UnsupportedOperationException("remove");
            }

        };

    }

    /**
     * Get an Iterator over an array of any type, including primitives.
     * Returns an empty Iterator if the argument is null or not an array.
     **/
    public static Iterator arrayIterator(final Object anArray)
    {
        if (anArray == null) return TypeUtils.EMPTY_ITERATOR;

        // Any non-array object also yields an empty iterator rather than an error.
        if (!anArray.getClass().isArray()) return TypeUtils.EMPTY_ITERATOR;

        // The length is read once. Array lengths are fixed, so it cannot go stale.
        final int length = Array.getLength(anArray);

        if (length == 0) return TypeUtils.EMPTY_ITERATOR;

        return new Iterator()
        {

            private int i = 0;

            public boolean hasNext()
            {
                return i < length;
            }

            public Object next()
            {
                if (!hasNext()) throw new NoSuchElementException("index=" + i);
                // Array.get wraps primitive elements, so an int[] yields Integer values.
                return Array.get(anArray, i++);
            }

            public void remove()
            {
                throw new UnsupportedOperationException("remove");
            }

        };

    }

    /**
     * Create a copy of an array with an increased size.
     *
     * The original contents of the array are copied.
     *
     * @param array       to be extended.
     *
     * @param size        of the new array.
     *                    If this is less than the array length then any elements are truncated from the end.
     *
     * @return the extended array.
     **/
    public static final Object growArray(Object array, int size)
    {
        // A negative size throws NegativeArraySizeException. Extra slots hold the component
        // default: growing the int array {1, 2} to 4 gives {1, 2, 0, 0}, and shrinking it to 1
        // gives {1}.
        Object result = Array.newInstance(array.getClass().getComponentType(), size);
        System.arraycopy(array, 0, result, 0, Math.min(Array.getLength(array), size));
        return result;
    }


    /**
     * Add an element to the end of an array.
     *
     * This grows the array by one element, and
     * appends the given value.
     * The component type of the returned array is the same as the input array.
     *
     * If the input array is null, then the component type of the returned array is the
     * runtime type of the given value, or Object if the value is null.
     *
     * @param array to be grown.
     *
     * @param value to be appended.
     *
     * @return the extended array.
     *
     * @exception IllegalArgumentException if the value cannot be stored in the array.
     **/
    public static final Object append(Object array, Object value) throws IllegalArgumentException
    {
        Object result;
        int len;

        // With no array, the value's own runtime class becomes the component type. append(null,
        // "x") gives a String[], and appending an Integer to that later throws
        // IllegalArgumentException.
        if (array == null)
        {
            if (value == null)
            {
                // Without a value there is no type to use, so Object[] is the fallback.
                return new Object[]{null};
            }
            result = Array.newInstance(value.getClass(), 1);
            len = 0;
        }
        else
        {
            len = Array.getLength(array);
            // The input is never modified. A value that does not fit fails in Array.set on the
            // copy, so the input is left unchanged.
            result = growArray(array, len + 1);
        }

        // For primitive arrays Array.set unwraps the value, so an Integer can be appended to an
        // int[] but null cannot.
        Array.set(result, len, value);

        return result;
    }

    /**
     * Insert an element at a particular element index.
     *
     * The array is grown by one element.
     *
     * @param array to receive the value.
     * @param value to insert.
     * @param index location for the need value.
     *              Values in the input array at a position
     *              equal to or greater than this index are shifted up.
     *              index can be array Length, meaning the same as append,
     *              ie value added at end of array.
     *
     * @return a new array containing the given value.
     *
     * @exception IllegalArgumentException if array is null.
     *
     * @exception ArrayIndexOutOfBoundsException if the given index is greater than the array length.
     **/
    public static final Object insert(Object array, Object value, int index) throws IllegalArgumentException
    {

        if (array == null)
        {
           throw new IllegalArgumentException("array cannot be null");
        }

        int size = Array.getLength(array);

        // Inserting at the end is the same as append.
        if (index == size)
        {
            return append(array, value);
        }

        // A negative index passes this check and then fails in Array.set with
        // ArrayIndexOutOfBoundsException.
        if (index > size)
        {
           throw new ArrayIndexOutOfBoundsException("cannot insert at " + index + " in array of size " + size);
        }

        // Its an insert somewhere in the middle

        Object newArray = Array.newInstance(array.getClass().getComponentType(), size+1);

        if (index > 0)
        {
            System.arraycopy(array, 0, newArray, 0, index);
        }

        Array.set(newArray, index, value);

        // Example: inserting x at 1 into {a, b, c} copies {a}, sets x at 1, then copies the 2
        // elements b and c to positions 2 and 3, giving {a, x, b, c}.
        System.arraycopy(array, index, newArray, index+1, size-index);

        return newArray;
    }

    /**
     * Concatenate two arrays.
     *
     * The components of the first array are followd by those of the second.
     *
     * @param array1 first array. Possibly null or 0-length.
     *
     * @param array2 second array. Possibly null or 0-length.
     *
     * @return A new array with the component type of the first array,
     *         or one of the inputs itself if the other is null or 0-length.
      **/
    public static final Object concatArrays(Object array1, Object array2)
    {
        // When one input is null or empty, the other is returned as is, not copied, so later
        // writes to the result change that input.
        if (array1 == null)
        {
            return array2;
        }

        if (array2 == null)
        {
            return array1;
        }

        int length1 = Array.getLength(array1);

        if (length1 == 0)
        {
            return array2;
        }

        int length2 = Array.getLength(array2);

        if (length2 == 0)
        {
            return array1;
        }

        // The result has array1's component type, and array2's elements must be storable in it or
        // System.arraycopy throws. Example: lengths 2 and 3 give a 5-element array with array2
        // copied in from index 2.
        Object result = growArray(array1, length1+length2);
        System.arraycopy(array2, 0, result, length1, length2);
        return result;
    }

    /**
     * Create an array from a list.
     *
     * The component type of the result is given explicitly, since it cannot
     * in general be deduced from the list elements.
     *
     * @param list the List of the values to be copied into the new array.
     *
     * @param compType the component type of the resulting array.
     *                 This can be a primitive type eg Boolean.TYPE (not Boolean.class).
     *
     * @return an array with the given component type and the same length as the given List,
     *         or null if the list is null.
     * Example:
     *<pre>
     *<code>
     *AClass[] ac = (AClass[])ArrayUtils.listToArray(cl, AClass.class);
     *</code>
     *</pre>
     *
     * @throws IllegalArgumentException if an element cannot be stored in an array of the given component type.
     *
     **/
    public static final Object listToArray(List list, Class compType)
    {
        if (list == null) return null;

        int size = list.size();

        // A primitive component type unwraps each element, so a null list element then throws
        // IllegalArgumentException.
        Object result = Array.newInstance(compType, size);

        for (int i=0; i<size; i++)
        {
            Array.set(result, i, list.get(i));
        }

        return result;
    }

    /**
     * Does array contain a null element?
     *
     * containsNull equivalent to contains(a, null, 0);
     *
     * @return whether the array contains a null element.
     **/
    public static boolean containsNull(Object[] array)
    {
        return contains(array, null, 0);
    }

    /**
     * Does array contain the given value?
     *
     * contains(a, value) equivalent to contains(a, value, 0);
     *
     * @return whether the array contains the given value.
     **/
    public static boolean contains(Object array, Object value)
    {
        return contains(array, value, 0);
    }

    /**
     * Does array contain the given value?
     *
     * Uses equals().
     *
     * @return whether the array contains the given value.
     **/
    public static boolean contains(Object array, Object value, int start)
    {
        // Matching uses equals through indexOf, unlike remove, which matches by reference.
        return ArrayUtils.indexOf(array, value, start) != -1;
    }

    /**
     * Remove one or all occurrences of a value.
     *
     * Deletes the given value from the array.
     * If all is false then it just removes the first occurrence.
     * Object equality performed with "==" ie just the same object reference.
     *
     * @param value to be removed.
     *
     * @param  all if false then just remove the first value,
     *         else remove all occurrences.
     *
     * @return a new array with the value possibly removed.
     **/
    public static Object remove(Object array, Object value, boolean all)
    {

        if (array == null) return array;

        int len = Array.getLength(array);

        int i = 0;

        while (i < len)
        {
            Object item = Array.get(array, i);

            // Matching is by reference, not by equals.
            if (value == item)
            {
                // Do the deed

                Object newArray = Array.newInstance(array.getClass().getComponentType(), --len);

                System.arraycopy(array, 0, newArray, 0, i);

                // Example: removing a with all=true from {a, b, a} gives {b, a} at i=0, then b is
                // skipped, then {b} at i=1.
                System.arraycopy(array, i+1, newArray, i, len-i);

                array = newArray;

                if (!all) break;
            }
            else
            {
                i++;
            }

        }

        // With no match, the input array itself is returned, not a copy.
        return array;

    }

    /**
     * Get the index of an object in an array.
     *
     * Equivalent to indexOf(array, value, 0)
     *
     * @param array the array to consider. May be an array of primitives.
     * @param value value to search for.
     *
     * @return the index of the object in the array, or -1 if the object is not in the array
     * or the first argument is null or not an array.
     *
     **/
    public static int indexOf(Object array, Object value)
    {
        return indexOf(array, value, 0);
    }

    /**
     * Index of an object in an array.
     *
     * @param array array to search through. May be an array of primitives.
     * @param value value to search for.
     * @param start the smallest array index to consider.
     *
     * @return the index of the object in the array, or -1 if the object is not in the array
     * or the first argument is null or not an array.
     *
     **/
    public static int indexOf(Object array, Object value, int start)
    {

        if (array == null) return -1;

        // Object arrays use the typed overload, so only primitive arrays take the reflective loop
        // below.
        if (array instanceof Object[]) return indexOf((Object[])array, value, start);

        if (!array.getClass().isArray()) return -1; // Not an array.

        int len = Array.getLength(array);

        // A start at or past the length returns -1. A negative start fails with
        // ArrayIndexOutOfBoundsException.
        for (int i=start; i<len; i++)
        {
            Object item = Array.get(array, i);

            if (value == null)
            {
                if (item==null) return i;
            }
            else
            {
                // Primitive elements arrive wrapped, so the value must be of the matching wrapper
                // type: an Integer 5 is found in an int[], but a Long 5 is not.
                if (value.equals(item)) return i;
            }

        }
        return -1;
    }

    /**
     * Index of an object in an array.
     *
     * Same as indexOf(array, value, 0)
     *
     **/
    public static int indexOf(Object[] array, Object value)
    {
        return indexOf(array, value, 0);
    }

    /**
     * Index of an object in an array.
     *
     * @return the index of the given Object in the given array, if the Object is in the array, or
     * -1 if the Object is not in the array.
     * If the Object appears more than once in the array then the index of the first instance
     * is returned.
     * The equality check is via equals(). That is, the same Object instance is not specifically looked for.
     **/
    public static int indexOf(Object[] array, Object value, int start)
    {

      // Unlike the Object overload, a null array throws NullPointerException here.
      int len = array.length;

      for (int i=start; i<len; i++)
      {
        Object item = array[i];

        if (value == null)
        {
            if (item==null) return i;
        }
        else
        {
            if (value.equals(item)) return i;
        }

      }
      return -1;
    }

    /**
     * Convert array to a String.
     *
     * Uses a standard Java StringBuffer.
     *
     * @param array can be null.
     *
     * @return the string "[elem1, elem2, ...]".
     *         the empty string if array is null, or "[]" if array is empty.
     *
     **/
    public static String toString(Object[] array)
    {
        // Null gives an empty string, which can be told apart from "[]" for an empty array.
        if (array == null) return "";

        if (array.length == 0) return "[]";

        // The capacity is a guess of 30 characters per element, and the buffer grows if needed.
        StringBuffer buf = new StringBuffer(array.length * 30);
        buf.append('[');

        final int length = array.length-1;

        for (int i=0; i<=length; i++)
        {
            // Each element goes through String.valueOf, so nulls print as "null" and nested arrays
            // print their identity string rather than their contents. {1, null} gives "[1, null]".
            buf.append(array[i]);
            if (i != length)
            {
                buf.append(',');
                buf.append(' ');
            }
        }

        buf.append(']');

        return buf.toString();
    }

    /**
     * Get the ArrayHelper instance for a given type.
     *
     * @param cls the array class.
     *
     * @return ArrayHelper for the type, or the default helper if none is registered.
     *
     **/
    private static ArrayHelper getArrayHelper(Class cls)
    {
        Object result = arrayHelperMap.get(cls);

        return (result == null) ? defaultArrayHelper : (ArrayHelper)result;

    }
}
