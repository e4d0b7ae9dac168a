package com.jalmedex.common.ccbuild.jproject;

import java.io.File;

/**
 * An entry of a file in the library or source
 */
public class FileEntry implements Comparable
{
    // these must be what can appear in "type" attributes
    public static final String TYPE_JAVA = "java";
    public static final String TYPE_RMI = "rmi";
    public static final String TYPE_EJBDD = "ejbdd";
    public static final String TYPE_IDL = "idl";
    public static final String TYPE_JJ = "jj";
    public static final String TYPE_META = "meta";
    public static final String TYPE_META_INF = "meta-inf";
    public static final String TYPE_MANIFEST = "manifest";
    /**
     * String literals are interned, so reference comparison with these constants holds only for
     * the constants themselves or interned strings.
     */
    public static final String TYPE_OTHER = "other"; // class, vjp, properties, etc

    private String base;
    private String filename;
    private String fileType;

    /*
     * Guesses the file type from the file name
     */
    public static String getFileType(String aFileName) {
        String result;
        String lowercaseFileName = aFileName.toLowerCase();
        if (lowercaseFileName.endsWith(".java"))
        {
            result = TYPE_JAVA;
        } else if (lowercaseFileName.endsWith(".mf"))
        {
            result = TYPE_MANIFEST;
        } else if (lowercaseFileName.endsWith(".idl"))
        {
            result = TYPE_IDL;
        } else if (lowercaseFileName.endsWith(".jj"))
        {
            result = TYPE_JJ;
        } else if (lowercaseFileName.equals("ejb-jar.xml"))
        {
            result = TYPE_EJBDD;
        } // end of else if
        else
        {
            result = TYPE_OTHER; // non-java file
        }
        return result;
    }

    /*
     * Creates a FileEntry from a base directory name and filename
     */
    public FileEntry(String base, String filename)
    {
        this(base, filename, null);
    }

    /*
     * Creates a FileEntry from a base directory and filename
     */
    public FileEntry(File baseDir, String filename)
    {
        // Only the last name component of baseDir is kept as the base.
        this(baseDir.getName(), filename, null);
    }

    /**
     * Creates a FileEntry; a null file type is guessed from the filename
     */
    public FileEntry(String base, String filename, String fileType)
    {
        this.base = base;
        this.filename = filename;

        setFileType(fileType);
    }

    /**
     * Sets the file type
     */
    protected void setFileType(String fileType)
    {
        // intern so types can be compared by reference
        if(fileType!=null)
        {
            // Interning makes a "java" read from elsewhere the same reference as TYPE_JAVA.
            this.fileType = fileType.intern();
        }
        else
        {
            // guess from the file name
            this.fileType = getFileType(filename);
        }
    }

    /**
     * @return boolean true if this is a Java file
     */
    public boolean isJavaFile()
    {
        // compare pointers for equality
        return fileType==TYPE_JAVA;
    }

    /**
     * For classpath, we need to create classname for dependency checking
     */
    public String getClassname()
    {
        // Example: "com/x/A.java" gives "com.x.A".
        if(isJavaFile())
        {
            String classname = filename;
            classname = classname.substring(0, classname.lastIndexOf(".java"));
            classname = classname.replace('/', '.');
            classname = classname.replace('\\', '.');
            return classname;
        }
        else
        {
            // not supported
            return null;
        }
    }

    /**
     * For compile operation, we need to provide classname for compile
     */
    public String getClassFilename(String classDir)
    {
        return getClassFilename(new File(classDir));
    }

    /**
     * For compile operation, we need to provide classname for compile
     */
    public String getClassFilename(File classDir)
    {
        String fname = null;
        if(isJavaFile())
        {
            // Example: classDir /out and "com/x/A.java" give /out/com/x/A.class; non-Java entries
            // give null.
            fname = classDir+File.separator+filename.substring(0, filename.lastIndexOf(".java"))+".class";
        }

        return fname;
    }

    public boolean isAbsolute()
    {
        File f = new File(getFullFilename());
        return f.isAbsolute();
    }

    /**
     * @return String filename without base directory
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * @return String filename including base directory
     */
    public String getFullFilename()
    {
        // Example: base "src" and filename "com\\A.java" give "src/com/A.java" on Unix.
        String fileName = base + File.separator + filename;

        fileName = fileName.replace('/', File.separatorChar);
        fileName = fileName.replace('\\', File.separatorChar);

        // Kludge for UNC paths (to start with \\)
        if(fileName.startsWith("\\"))
        {
            File f = new File(fileName);
            fileName = f.getAbsolutePath();
        }

        return fileName;
    }

    /**
     * Implementation of comparable interface
     */
    public int compareTo(Object obj)
    {
        if(obj instanceof FileEntry)
        {
            FileEntry other = (FileEntry)obj;
            // Ordered by filename, then base, then type; a non-FileEntry always compares as less.
            int comp = filename.compareTo(other.filename);
            if(comp==0)
            {
                comp = base.compareTo(other.base);
            }
            if(comp==0)
            {
                comp = fileType.compareTo(other.fileType);
            }
            return comp;
        }
        else
        {
            return -1; // force not equal
        }
    }

    /**
     * String representation
     */
    public String toString()
    {
        return
            "FileEntry[ base="+base+
            " filename="+filename+
            " type="+fileType+" ]";

    }
}
