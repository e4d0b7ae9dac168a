package com.jalmedex.utils;

/**
 * Array operations for one array type; {@link ArrayUtils} picks the helper by the runtime class of
 * the array.
 */
interface ArrayHelper
{
    int length(Object array);

    boolean equal(Object array1, Object array2);

    /**
     * The elements of the array as wrapper objects (e.g. int[] gives Integer[]).
     */
    Object[] convertToWrapper(Object array);

    /**
     * The reverse of convertToWrapper.
     */
    Object convertToPrimitive(Object[] array);

    int hashCode(Object array);
}
