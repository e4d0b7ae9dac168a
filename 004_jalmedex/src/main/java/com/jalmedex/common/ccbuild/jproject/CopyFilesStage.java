/*
 * Ant target that copies non-compiled project files into the output directory. Entries added with
 * addFile go to destDir plus their relative filename, and entries added with addMetaInfFile go
 * under destDir/META-INF. execute copies all ordinary files first and then the META-INF ones,
 * using Ant's FileUtils. The first copy that throws an IOException stops the stage with a
 * BuildException, so any later files are not copied.
 */
package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.util.FileUtils;

public class CopyFilesStage extends Target
{

    // support for META-INF merging into .jar files
    public static final String META_INF = "META-INF";

    /** List of files to be copied */
    Vector filelist = new Vector();
    /** Destination directory */
    String destDir;
    /** List of META-INF files */
    Vector metaInfFiles = new Vector();

    private FileUtils fileutils = FileUtils.newFileUtils();

    CopyFilesStage(Project proj)
    {
        setName("copy misc files");
        setProject(proj);
    }

    public void setDestdir(String dirName)
    {
        // The name is kept as given, not resolved against the project base directory as the
        // compile stage's destination is.
        destDir = dirName;
    }

    public String getDestdir()
    {
        return destDir;
    }

    public void addFile(FileEntry fileEntry)
    {
        filelist.addElement(fileEntry);
    }

    /**
     * Added to support META-INF merging into .jar files
     */
    public void addMetaInfFile(FileEntry metaInfFile)
    {
        metaInfFiles.addElement(metaInfFile);
    }


    public void execute() throws BuildException
    {
        Project proj = getProject();

        // show list of files
        proj.log("Files=", Project.MSG_VERBOSE);
        for(Enumeration e = filelist.elements();e.hasMoreElements();)
        {
            proj.log(e.nextElement().toString(), Project.MSG_VERBOSE);
        }

        // copy
        for(Enumeration fileEntries = filelist.elements();fileEntries.hasMoreElements();)
        {
            FileEntry fileEntry = (FileEntry)fileEntries.nextElement();

            String fromFile = getFromFile(fileEntry);

            // The entry's base part is dropped on the destination side: base src, filename
            // conf/a.properties and destDir out copy from projbase/src/conf/a.properties to
            // out/conf/a.properties.
            String toFile = destDir+File.separator+fileEntry.getFilename();

            try
            {
                fileutils.copyFile(fromFile, toFile);
            }
            catch(IOException ioe)
            {
                throw new BuildException("Unable to copy file: "+fromFile+" to "+toFile, ioe);
            }
        }

        // copy META-INF files
        for(Enumeration metaInfEntries = metaInfFiles.elements();metaInfEntries.hasMoreElements();)
        {
            FileEntry fileEntry = (FileEntry)metaInfEntries.nextElement();

            String fromFile = getFromFile(fileEntry);

            // A META-INF entry with filename MANIFEST.MF and destDir out lands at
            // out/META-INF/MANIFEST.MF.
            String toFile = destDir+File.separator+META_INF+File.separator+fileEntry.getFilename();

            try
            {
                fileutils.copyFile(fromFile, toFile);
            }
            catch(IOException ioe)
            {
                throw new BuildException("Unable to copy META-INF file: "+fromFile+" to "+toFile, ioe);
            }
        }
    }

    private String getFromFile(FileEntry fileEntry)
    {
        String fromFile;

        // Absolute entries are used as they are, while relative ones get the project's base
        // directory in front, the same rule CompileStage applies to sources.
        if(fileEntry.isAbsolute())
        {
            fromFile = fileEntry.getFullFilename();
        }
        else
        {
            String projbase = getProject().getBaseDir().getAbsolutePath();

            fromFile = projbase+File.separator+fileEntry.getFullFilename();
        }

        return fromFile;
    }
}
