package com.jalmedex.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.NavigableSet;

import org.junit.jupiter.api.Test;

/**
 * TypeUtils.convertValue through the registered collection and map converters.
 */
class TypeUtilsTest
{
    @Test
    void listToNavigableSetGivesSortedSet() throws Exception
    {
        Object set = TypeUtils.convertValue(Arrays.asList("pear", "apple"), NavigableSet.class);
        assertEquals("apple", ((NavigableSet) set).first());
    }
}
