package com.jalmedex.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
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

    @Test
    void mapToNavigableMapGivesSortedMap() throws Exception
    {
        Map<String, String> map = new HashMap<>();
        map.put("b", "2");
        map.put("a", "1");
        Object sorted = TypeUtils.convertValue(map, NavigableMap.class);
        assertEquals("a", ((NavigableMap) sorted).firstKey());
    }
}
