package com.jalmedex.utils;

import java.io.File;

/**
 * A subclass of {@link com.jalmedex.utils.FileTypeFilter}
 * that also accepts directories.
 *
 */
public class FileTypeAndDirectoryFilter extends FileTypeFilter {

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
    // Construct new file object
    File newFile = new File(dir, name);
    // Directories pass whatever their name, so listings still show them. Other names fall back to
    // the suffix check.
    if (newFile.isDirectory()) {
      accept = true;
    }
    else {
      accept = super.accept(dir, name);
    }
    return accept;
  }
}
