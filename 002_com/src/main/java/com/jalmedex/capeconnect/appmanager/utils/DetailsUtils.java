package com.jalmedex.capeconnect.appmanager.utils;

import com.jalmedex.capeconnect.appmanager.data.Details;

import java.util.Arrays;
import java.util.Comparator;

public class DetailsUtils
{
   private static final DetailsComparator comparator = new DetailsComparator();

   /**
    *  sort the contents of the specified array based on the names of the
    *  details objects it contains
    */
   public static void sort(Details[] detailsArray)
   {
      Arrays.sort(detailsArray, comparator);
   }

   private static class DetailsComparator implements Comparator
   {
      /**
       *  sort in a case-insensitive way
       */
      public int compare(Object obj1, Object obj2)
      {
         String name1 = ((Details) obj1).getName();
         String name2 = ((Details) obj2).getName();
         return name1.compareToIgnoreCase(name2);
      }

      /**
       * Compares names exactly, case included, and is not what Arrays.sort calls.
       */
      public boolean equals(Object obj1, Object obj2)
      {
         if (obj1 == obj2)
            return true;

         String name1 = ((Details) obj1).getName();
         String name2 = ((Details) obj2).getName();
         return name1.equals(name2);
      }
   }
}
