/*
 * Converts between a Map and an array of entry objects by reflection, finding the key and value
 * accessors on the entry class by trying lists of candidate method names in order. mapEntryToMap
 * reads each array element through a pair of no-argument getters. mapToMapEntry builds one entry
 * per map entry, either through a two-argument constructor or through a no-argument constructor
 * plus single-String setters. Both return null rather than throwing when the input is unusable or
 * reflection fails. An instance only remembers an entry class so that toArray can call the static
 * conversion with it.
 */
package com.jalmedex.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MapUtil {
   /**
    * Parameter list for setter lookup: a setter must take exactly one String.
    */
   private static final Class[] SINGLE_STRING_ARG = {
       String.class
   };
   /**
    * Candidates are tried left to right, and the first public match is used.
    */
   private static final String[] GETKEY_METHODS = { "getkey", "getKey", "key", "getName" };
   private static final String[] GETVALUE_METHODS = { "getvalue", "getValue", "value" };
   private static final String[] SETKEY_METHODS = { "setkey", "setKey", "key", "setName" };
   private static final String[] SETVALUE_METHODS = { "setvalue", "setValue", "value" };

   /**
    * Entry class handed to mapToMapEntry by toArray.
    */
   Class entryType;

   public MapUtil(Class mapEntryClass) {
      entryType = mapEntryClass;
   }

   // -- Public methods ======================================================

   public static final Map mapEntryToMap(Object mapEntryArray)
   {
      if ( mapEntryArray == null )
         return null;

      Class cls = mapEntryArray.getClass();
      // Non-array input gives null, not an empty map.
      if ( !cls.isArray() )
         return null;

      Map result = null;
         try
         {
            Class[] argTypes = TypeUtils.EMPTY_CLASS_ARRAY;
            Class compType = cls.getComponentType();
            // Accessors are looked up on the declared component type, so each element must be an
            // instance of it.
            Method getKeyMethod = getMethod(compType, GETKEY_METHODS, argTypes);
            Method getValueMethod = getMethod(compType, GETVALUE_METHODS, argTypes);
            Object[] args = new Object[0];

            result = new HashMap();
            int len = Array.getLength(mapEntryArray);
            for ( int i = 0; i < len; i++ )
            {
               Object item = Array.get(mapEntryArray, i);
               // On duplicate keys, the value from the element with the higher index is kept.
               result.put(getKeyMethod.invoke(item, args),
                          getValueMethod.invoke(item, args));
            }
         }
         catch ( Exception e )
         {
            // Any failure, including a missing accessor, discards the partial map and returns null
            // after printing the stack trace.
            result = null;
            e.printStackTrace();
         }

      return result;
   }

   public static final Object mapToMapEntry(Map map, Class entryClass)
   {
      if ( map == null || entryClass == null )
         return null;

      int size = map.size();
      Object result = Array.newInstance(entryClass, size);

      Class[] argTypes = {
         Object.class,
         Object.class
      };
      try
      {
         Constructor constructor = null;
            // A public (Object, Object) constructor, when present, takes key and value directly;
            // its absence is silent and selects the setter path.
            try { constructor = entryClass.getConstructor(argTypes ); } catch ( Exception e) {}

         Method setKeyMethod = null;
         Method setValueMethod = null;
         Object[] args;
         if (constructor == null)
         {
            args = new Object[1];
            // On this path keys and values go to setters declared with a String parameter, so a
            // non-String key or value makes invoke fail and the whole result null.
            setKeyMethod = getMethod(entryClass, SETKEY_METHODS, SINGLE_STRING_ARG);
            setValueMethod = getMethod(entryClass, SETVALUE_METHODS, SINGLE_STRING_ARG);
            constructor = entryClass.getConstructor(TypeUtils.EMPTY_CLASS_ARRAY);
         }
         else
         {
            args = new Object[2];
         }

         Iterator iter = map.entrySet().iterator();
         int i = 0;
         while ( iter.hasNext() )
         {
            Map.Entry entry = (Map.Entry) iter.next();
            args[0] = entry.getKey();
            Object item;
            // The array length records which path was chosen above: one slot for setters, two for
            // the constructor.
            if (args.length == 1)
            {
               item = constructor.newInstance(TypeUtils.EMPTY_OBJECT_ARRAY);
               setKeyMethod.invoke(item, args);
               args[0] = entry.getValue();
               setValueMethod.invoke(item, args);
            }
            else
            {
               args[1] = entry.getValue();
               item = constructor.newInstance(args);
            }
            // Array positions follow the map's iteration order.
            Array.set(result, i, item);
            i++;
         }
      }
      catch (Exception e)
      {
         // Failures return null silently, unlike mapEntryToMap, which prints the stack trace.
         result = null;
      }

      return result;
   }

   public Map toMap(Object entryArray)
   {
      return mapEntryToMap(entryArray);
   }

   public Object toArray(Map map)
   {
      return mapToMapEntry(map, entryType);
   }

   // -- Private methods =====================================================

   private static Method getMethod(Class cls, String[] names, Class[] args)
      throws NoSuchMethodException
   {
      // Class.getMethod sees only public methods, inherited ones included; a failed lookup just
      // moves on to the next name.
      for (int i = 0; i < names.length; i++)
      {
         try
         {
            Method result = cls.getMethod(names[i], args);
            if (result != null)
               return result;
         }
         catch (Exception e)
         {
         }
      }

      throw new NoSuchMethodException("no method matching method for names " +
                                      StringUtils.getStringList(names, ",") +
                                      " in class " + cls.getName());
   }
 }
