package com.jalmedex.capeconnect.corba.provider.visibroker;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class AdapterClassLoader is a URLClassLoader used to load the Adapter class
 * from the supplied library URLs.
 *
 */
public class AdapterClassLoader
   extends URLClassLoader
{
    
   private static final String MODULE = "capeconnect.call-corba.AdapterClassLoader";
   public static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
   protected static final Logger logger = LogControl.getLogger(MODULE);
    
   /**
    * Construct a new AdapterClassLoader to use to load the Adapter
    * class.
    *
    * @param urls       A list of URLs from which to load the Adapter class
    *                   and Stub and Sketeton classes
    * @param parent     The ClassLoader to use to find VisiBroker classes
    */
   public AdapterClassLoader(URL[] urls, ClassLoader parent)
   {
      super(urls, parent);
      // The URL list is logged only above debug level 8.
      if (DEBUG.getDebugLevel() > 8)
      {
         logger.debug("instantiating AdapterClassLoader with urls:");
         for (int i=0; i < urls.length; i++)
            logger.debug("url " + i + ": " + urls[i].toString());
      }
   }
   
    
   /**
    * loadClass
    *
    * @param name String
    * @return Class
    * @throws ClassNotFoundException
    */
   public synchronized Class loadClass(String name)
      throws ClassNotFoundException
   {
      // Child-first lookup: a class already defined here wins, then this loader's own URLs, and
      // the parent only after that. Adapter and stub classes in the library jars therefore take
      // precedence over same-named classes the parent can see.
      Class c = findLoadedClass(name);
      if (c == null)
      {
         try 
         {
            // findClass searches only the URLs given to this loader. A miss falls through to
            // normal parent-first delegation.
            c = findClass(name);
         }
         catch (ClassNotFoundException cnf)
         {
            // If we did not find the class, just delegate
            // (i.e. to the super class)
            c = super.loadClass(name);
         }
      }

      return c;
   }
}
