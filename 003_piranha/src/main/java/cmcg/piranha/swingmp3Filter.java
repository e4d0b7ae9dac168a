package cmcg.piranha;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and MP3 files (".mp3" in any case).
 */
public class swingmp3Filter extends FileFilter {

  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".mp3");
  }

  public String getDescription() {
    return "MP3 files (*.mp3)";
  }
}
