/*
 * Builds a .jproject XML description from directories of files. Each base directory registered
 * with addBaseDir gets its own list, which generate fills with FileEntry objects by walking that
 * directory tree recursively. It then writes one section per directory into projName.jproject in
 * the current working directory. Files whose extension is in the exclusion table, CVS directories
 * and CVS working files are left out; every other file is listed, with a type attribute only when
 * it is not a Java file. Progress and skipped files are reported on standard output.
 */
package com.jalmedex.common.ccbuild.genproj;

import com.jalmedex.common.ccbuild.jproject.FileEntry;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Take a set of source files in a
 * directory, and generate a .jproject
 */
public class CreateProject
{
    /**
     * Extensions that mark a file as not belonging in the project; isSourceFile compares them
     * case-insensitively, and any other extension, or none, counts as source.
     */
    private static final String[] nonSourceCodeFileExtensions =
        {
            "class",
            "dat",
            "vjp",
            "srg",
            "suo",
            "sln"
        };

    private static final char QUOTE = '\"';

    private String projName;
    /**
     * Maps each base directory File to the ArrayList of FileEntry objects found under it. The
     * lists stay empty until generate scans, and generate and writeProjectFile both iterate this
     * table, so section order follows its key iteration order.
     */
    private Hashtable baseDirs = new Hashtable();

    public CreateProject(String projName)
    {
        this.projName = projName;
    }

    public void addBaseDir(File dir)
    {
        // Registering the same directory again replaces its list with a new empty one, so a
        // directory is written only once.
        baseDirs.put(dir, new ArrayList());
    }

    public File[] getBaseDirs()
    {
        File[] dirs = new File[baseDirs.size()];
        int i=0;
        for(Iterator iter = baseDirs.keySet().iterator();iter.hasNext();)
        {
            File thisDir = (File)iter.next();
            dirs[i++] = thisDir;
        }
        return dirs;
    }

    public void generate() throws IOException
    {
        // All scanning finishes before any writing, since writeProjectFile reads the lists filled
        // here.
        for(Iterator iter = baseDirs.keySet().iterator();iter.hasNext();)
        {
            File dir = (File)iter.next();
            ArrayList fileEntryList = (ArrayList)baseDirs.get(dir);
            scanSourceDirectory(dir, dir, fileEntryList);
        }

        // now write project file
        writeProjectFile(new File(projName+".jproject"));
    }

    /**
     * Do writing part for the project file
     */
    protected void writeProjectFile(File file)
        throws IOException
    {
        FileWriter fw = null;
        PrintWriter out = null;
        try
        {

            fw = new FileWriter(file);
            out = new PrintWriter(fw);

            out.println("<?xml version=\"1.0\" ?>");
            out.println("");
            out.println("<project name="+QUOTE+projName+QUOTE+" >");
            out.println("");

            // add a helpful comment for editting classpath
            out.println("<classpath>");
            out.println("");
            out.println("<!--NOTE: Add classpath entries as per this example, and then remove comment tags");
            out.println("<file name=\"${logger.jar}\" />");
            out.println("-->");
            out.println("");
            out.println("</classpath>");
            out.println("");

            for(Iterator iter = baseDirs.keySet().iterator();iter.hasNext();)
            {
                File dir = (File)iter.next();

                // Sorting in place uses FileEntry.compareTo, which orders by relative filename,
                // then base name, then type, so the output does not depend on directory listing
                // order.
                ArrayList fileEntryList = (ArrayList)baseDirs.get(dir);
                // sort list first
                Collections.sort(fileEntryList);

                // The base directory's path as given becomes the root, which jproject resolves
                // against the project's folder.
                writeProjectSection(out, dir.getPath(), fileEntryList);
            }

            out.println("");
            out.println("</project>");

        }
        finally
        {
            if(out != null)
            {
                out.close();
            }
        }
    }

    protected void writeProjectSection(PrintWriter out, String sectionName, ArrayList fileEntryList)
        throws IOException
    {
        out.println("<section root="+QUOTE+sectionName+QUOTE+" >");
        out.println("<!--Notes:                                                   -->");
        out.println("<!--Normal Java files do not need type specified            -->");
        out.println("<!--You need to identify rmi files [add type=\"rmi\"]         -->");
        out.println("<!--Files of type \"other\" will be copied to the output directory -->");
        out.println("");

        for(Iterator iter = fileEntryList.iterator();iter.hasNext();)
        {
            FileEntry fileEntry = (FileEntry)iter.next();

            // Backslashes become forward slashes, so an entry found on Windows as com\x\A.java is
            // written as name="com/x/A.java".
            String fileName = fileEntry.getFilename().replace('\\', '/');
            out.print("<file ");
            out.print("name=");
            out.print(QUOTE);
            out.print(fileName);
            out.print(QUOTE);

            String fileType = FileEntry.getFileType(fileName);
            // compare pointers
            if(fileType!=FileEntry.TYPE_JAVA)
            {
                // Reference comparison is enough because FileEntry.getFileType returns the
                // TYPE_JAVA constant itself for names ending in .java. Every other result gets a
                // type attribute, for example "other" for a.properties or "manifest" for
                // MANIFEST.MF.
                out.print(" type=");
                out.print(QUOTE);
                out.print(fileType);
                out.print(QUOTE);
            }

            out.println(" />");
        }

        out.println("");
        out.println("</section>");
        out.println("");
    }

    /**
     * Scan through entire directory structure
     */
    protected void scanSourceDirectory(File baseDir, File dir, ArrayList fileEntryList)
    {
        // Lists the immediate children and recurses into subdirectories. The same baseDir is
        // passed down, so every file is named relative to the top of its tree and added to the one
        // shared list.
        String[] fileNames = dir.list();
        for(int i=0;i<fileNames.length;i++)
        {
            File f = new File(dir, fileNames[i]);

            // skip CVS directory
            if("CVS".equals(f.getName()))
            {
                continue;
            }

            if(f.isDirectory())
            {
                // recurse
                scanSourceDirectory(baseDir, f, fileEntryList);
            }
            else
            {
                // skip CVS working files
                if(f.getName().startsWith(".#"))
                {
                    continue;
                }

                if(f.getName().equals(".cvsignore"))
                {
                    continue;
                }

                if(isSourceFile(f))
                {
                    // add file
                    String fileName = getRelativeFileName(f, baseDir);
                    // The entry's base is only the last name component of baseDir, while the
                    // section root written later is the directory's full path as given.
                    FileEntry fileEntry = new FileEntry(baseDir.getName(), fileName);

                    // add to list
                    fileEntryList.add(fileEntry);

                    // log now
                    System.out.println(fileEntry.toString());
                }
                else
                {
                    System.out.println("Skipping non source file "+f);
                }
            }
        }
    }

    protected String getRelativeFileName(File f, File baseDir)
    {
        String baseName = baseDir.getAbsolutePath();
        String fileName = f.getAbsolutePath();
        String relFileName;
        if(fileName.startsWith(baseName))
        {
            relFileName = fileName.substring(baseName.length()+1);
        }
        else
        {
            System.out.println("File "+f.getAbsolutePath()+" is not under directory "+baseName);
            relFileName = f.getName(); // use basename instead of whole path
        }

        return relFileName;
    }

    protected boolean isSourceFile(File f)
    {
        String fileName = f.getName();
        int pos = fileName.lastIndexOf(".");
        // Takes the text after the last dot. Foo.CLASS yields CLASS, which is excluded, while a
        // name with no dot, like Makefile, yields an empty extension and is kept.
        String extn = (pos >= 0) ? fileName.substring(pos+1) : "";

        boolean isSourceCodeFile = true;
        for(int i=0;i<nonSourceCodeFileExtensions.length;i++)
        {
            if(extn.equalsIgnoreCase(nonSourceCodeFileExtensions[i]))
            {
                isSourceCodeFile = false;
                break;
            }
        }

        System.out.println("File "+f.getAbsolutePath()+" isSourceFile="+isSourceCodeFile);

        return isSourceCodeFile;
    }

}
