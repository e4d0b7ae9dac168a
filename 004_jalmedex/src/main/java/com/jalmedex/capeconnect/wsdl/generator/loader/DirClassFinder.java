package com.jalmedex.capeconnect.wsdl.generator.loader;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The DirClassFinder finds all of the classes in the given directory
 * as well as any sub-directories recursively.
 */
public class DirClassFinder
    extends ConfigClassFinder
{

    /**
     * Used to recurse into subdirectories only.
     */
    private static final FileFilter DIR_FILTER = new DirFilter();

    private static class DirFilter
        implements FileFilter
    {
        public boolean accept(File file)
        {
            return (file == null) ? false : file.isDirectory( );
        }
    }

    /**
     * Matches by filename alone; a directory whose name ends in ".class" would also match.
     */
    private static final FilenameFilter CLASS_FILTER = new ClassFilter();

    private static class ClassFilter
        implements FilenameFilter
    {
        public boolean accept(File file, String filename)
        {
            return filename.endsWith(CLASS_EXT);
        }
    }

    /**
     * Constructs & initializes a DirClassFinder with
     * the given ConfigClassLoader and Directory.  This
     * will also load the classes from the directory.
     *
     * @param   loader  the ConfigClassLoader that loads
     *                  the classes and directory for this ConfigClassFinder.
     * @param   file    the root directory to start looking for classes in.
     *
     * @exception ConfigClassFinderException if unable to load the classes
     */
    DirClassFinder(ConfigClassLoader loader, File file)
        throws ConfigClassFinderException
    {
        // The superclass constructor calls loadClasses before this constructor body runs, so
        // loadClasses may use only static members and getFile()/getLoader().
        super(loader, file);
    }

    /**
     * Loads the classes found in this ConfigClassFinder.
     *
     * @return  the mapping of classnames to Class objects.
     *
     * @exception   ConfigClassFinderException if unable to load the
     *                  classes into memory.
     */
    protected SortedMap loadClasses( )
        throws ConfigClassFinderException
    {
        File dir = getFile( );
        // This absolute path is the prefix cut off each class file path to get its classname.
        String dirstring = dir.getAbsolutePath( );
        List dirList = new ArrayList( );
        File [] dirs = getSubDirs(dir);
        // A TreeMap keeps classnames sorted, as the SortedMap contract of loadClasses requires.
        SortedMap classes = new TreeMap( );

        try
        {
            // A ClassNotFoundException for any single class aborts the whole load.
            for (int i=0; i<dirs.length; i++)
            {
                addClasses(dirstring, dirs[i], classes);
            }
        }
        catch(ClassNotFoundException exc)
        {
            throw new ConfigClassFinderException("while loading classes", exc);
        }

        return classes;
    }

    /**
     * Gets the given directory together with all the directories
     * contained within it, recursively.
     *
     * @param   file    the root directory to start the search with.
     *
     * @return an array of the root directory and its subdirectories.
     */
    protected File [] getSubDirs(File file)
    {
        List dirList = new ArrayList( );

        addSubDirs(file, dirList);

        File [] dirs = new File[dirList.size( )];

        dirList.toArray(dirs);

        return dirs;
    }

    /**
     * Adds the given directory and its subdirectories
     * to the directory list.  Adds all subdirectories
     * of the subdirectories recursively.
     *
     * @param   file    the root directory to start the search with.
     * @param   dirs    the List of directories to add the subdirectories into.
     *          Note that this method does not create a new copy of
     *          the list and instead modifies the given list.
     *
     */
    protected void addSubDirs(File file, List dirs)
    {
        if (file != null && file.exists( ))
        {
            // Directories are added depth-first, with each parent listed before its children.
            dirs.add(file);
        }

        File [] files = (file != null) ? file.listFiles(DIR_FILTER) : null;

        for (int i=0; files != null && i<files.length; i++)
        {
            addSubDirs(files[i], dirs);
        }
    }

    /**
     * Gets the list of classes for the given dir to use
     * inside of the ConfigClassFinder.  Adds this list to
     * the given classes Map as Class objects.
     *
     * @param   basedir is the root directory for this project.  It
     *          is used to pick off the /jdk/net/InetAddress in
     *          /home/build/classes/jdk/net/InetAddress.class.
     * @param   dir the directory to get the list of classes for.
     * @param   classes the Map that the need classes should be add to.
     *
     * @exception   ClassNotFoundException if thrown when trying to load
     *                  a class inside this method.  This should never be
     *                  thrown unless a class error occurs.
     */
    protected void addClasses(String basedir, File dir, Map classes)
        throws ClassNotFoundException
    {
        // Lists only this directory; subdirectories are reached through getSubDirs.
        File [] classfiles = dir.listFiles(CLASS_FILTER);

        for (int i=0; i<classfiles.length; i++)
        {
            String classname = getClassFromFile(basedir, classfiles[i].getAbsolutePath( ));

            if (classname != null)
            {
                // Every class file is loaded through the loader, even abstract classes and
                // interfaces that are then left out of the map.
                Class cls = getClass(classname);

                // check if the class is valid for this finder
                if (isValidClass(cls))
                {
                    classes.put(classname, cls);
                }
            }
        }
    }

    /**
     * Gets the classname for the given class file.
     * This method trims the base directory off of the
     * absolute path to get to the classname.
     *
     * @param   basedir the base directory that was trimmed from "file"
     *              to get to the classname.  This is stripped off by this
     *              method to get to the classname.
     * @param   classfile the absolute path where the classfile is
     *              actually located.
     */
    protected String getClassFromFile(String basedir, String classfile)
    {
        // grab the classname starting after the basedir - 1 for the separator (File.separator)
        // for example, if the file is /home/build/classes/jdk/net/InetAddress.class
        // and basedir is /home/build/classes/jdk, then classname would fall on the
        // net/InetAddress and classname will be net/InetAddress
        String classname = classfile.substring(basedir.length( )+1);

        // The +1 skips the separator. For example, basedir "/b" (length 2) and "/b/p/C.class" give
        // "p/C.class", which becomes "p.C". Both paths must come from getAbsolutePath so that the
        // prefix lines up.
        return getClassFromFile(classname);
    }
}
