package com.jalmedex.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.StringTokenizer;

/**
 * Filter class for file listings.
 *
 */
public class FileTypeFilter implements FilenameFilter {

  /**
   * Holds a list of all suffixes of required
   * file types.
   */
  private String[] types = {"*"};

  /**
   * Construct a new unintialised filter that
   * will accept all files.
   */
  public FileTypeFilter() {
  }

  /**
   * Construct a new filter that accepts the
   * set of specified suffixes.
   *
   * @param types An array of filename suffixes;
   * a wildcard can be specified by "*".
   */
  public FileTypeFilter(String[] types) {
    setTypes(types);
  }

  /**
   * Set the types of files to accept.
   *
   * @param types the file types.
   */
  public void setTypes(String[] types) {
    // The array is kept as given, not copied. Later changes to it change what the filter accepts.
    this.types = types;
  }

  /**
   * Tests whether or not the specified abstract pathname should be
   * included in a pathname list.
   *
   * @param  dir  The directory containing the file.
   * @param  name The name of the file.
   * @return  <code>true</code> if and only if the name should be
   * included in the file list; <code>false</code> otherwise.
   *
   */
  public boolean accept(File dir, String name) {

    boolean accept = false;
    // Only names with an extension can match
    int i = name.lastIndexOf('.');
    // i > 0 gives names that start with a dot no extension, e.g. ".profile" is rejected. "a.txt"
    // gives "txt". A trailing dot gives an empty extension.
    if (i > 0) {
      String extension = name.substring(i+1);

      for (int j = 0; j < types.length; ++j) {
        // "*" accepts only names with an extension. A name with no dot is rejected even under "*".
        if ("*".equals(types[j])) {
          accept = true;
          break;
        }
        // The match is exact and case-sensitive: "TXT" does not match "txt".
        if (extension != null &&
            extension.equals(types[j])) {
              accept = true;
              break;
            }
      }
    }

    return accept;
  }

  /**
   * Main method to test filename filtering.
   */
  public static void main(String[] args) {

    String dirArg = null;
    FilenameFilter filter = null;

    if (args.length == 1) {
      dirArg = args[0];
    }
    else if (args.length == 2) {
      dirArg = args[0];
      StringTokenizer tokenizer = new StringTokenizer(args[1], ",");
      String[] tokens = new String[tokenizer.countTokens()];
      int i = 0;
      while (tokenizer.hasMoreTokens()) {
        tokens[i++] = tokenizer.nextToken();
      }
      filter = new FileTypeFilter(tokens);

    }
    else {
      System.out.println("Usage : com.jalmedex.utils.FileTypeFilter [directory] [filetype1,filetype2,...]");
      System.out.println("To list all files in a directory don't specify any file types");
      System.exit(0);
    }

    File dir = new File(dirArg);


    // With one argument the filter stays null, and listFiles(null) returns every entry.
    File[] fileList = dir.listFiles(filter);
    if (fileList == null) {
      System.out.println("Cannot list directory "+dir.getAbsolutePath());
      return;
    }
    System.out.println("Files in directory "+dir.getAbsolutePath()+" :");
    for (int i = 0; i < fileList.length; ++i) {
      System.out.println("> "+fileList[i].getName());
    }
  }

}
