package com.jalmedex.resource;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class CCResourceBundleUtils
{
  /**
   * Retrieve the text for a key from a list of resource bundles.
   * @param resourceBundles The list of resource bundles to search through.  Entries not
   *    of type {@link java.util.ResourceBundle} are ignored.
   * @param key key to retrieve text for.
   * @return text retrieved, or null if not found.
   */
  public static String getTextForKey(List resourceBundles, ResourceKey key)
  {
    // Null or empty input gives null rather than an exception.
    if (resourceBundles == null || resourceBundles.size() == 0 || key == null)
      return null;

    Iterator iter = resourceBundles.iterator();
    while (iter.hasNext())
    {
      Object bundle = iter.next();
      // Bundles are searched in list order, and the first one holding the key wins.
      if (!(bundle instanceof ResourceBundle)) continue;
      try
      {
        // A missing key throws MissingResourceException, which moves the search on to the next
        // bundle; a non-String value throws ClassCastException, which is not caught.
        return ((ResourceBundle) bundle).getString(key.getKey());
      }
      catch (MissingResourceException e)
      {
        // continue looking in the remaining bundles.
      }
    }
    return null;
  }

  /**
   * Retrieve an 'int' for the specified key from the set of resource bundles.
   * @param resourceBundles list of resource bundles to search through.
   * @param key key to retrieve int for.
   * @return int for key
   * @throws CCResourceException if key not found in set of resource bundles, or the text value was
   *    unable to be converted to int.
   */
  public static int getIntForKey(List resourceBundles, ResourceKey key) throws CCResourceException
  {
    String text = getTextForKey(resourceBundles, key);
    if (text == null)
      throw new CCResourceException("unable to get resource for key '" + key + "'");
    try
    {
      // Only plain decimal text parses, so " 12" fails; the NumberFormatException is dropped and
      // only the text is reported.
      return Integer.parseInt(text);
    }
    catch (NumberFormatException ex)
    {
      throw new CCResourceException("resource string '" + text + "' cannot be converted to int");
    }
  }

  /**
   * Format a resource string.
   * @param message message to format.  May not be null.
   * @param parameters parameters to use in formatting the string.
   * @return the message formatted with the parameters using {@link MessageFormat}.
   */
  public static String formatMessage(String message, Object[] parameters)
  {
    // Placeholders follow MessageFormat syntax, e.g. "{0} of {1}" with [3, 5] gives "3 of 5". With
    // null parameters each placeholder stays as written.
    return MessageFormat.format(message, parameters);
  }

  /**
   * Locate a resource message by its key/bundle identifier, format it with supplied parameters and
   *    return the result.
   * @param resourceBundle resource bundle to search.  May not be null.
   * @param key key to locate string.  May not be null.
   * @param parameters list of parameters with which to format the message.  May be null.
   * @return formatted string.
   * @see #formatMessage(String, Object[]).
   */
  public static String formatMessage(CCResourceBundle resourceBundle, ResourceKey key,
      Object[] parameters)
  {
    // An unknown key gives a null message, and MessageFormat rejects a null pattern, so the key
    // must exist in one of the bundles.
    String message = getTextForKey(resourceBundle.getResourceBundles(), key);
    return formatMessage(message, parameters);
  }
}
