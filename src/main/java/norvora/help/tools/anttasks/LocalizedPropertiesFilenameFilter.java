package norvora.help.tools.anttasks;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * FilenameFilter for LocalizedProperties2Xml tool.
 */
public class LocalizedPropertiesFilenameFilter implements FilenameFilter {

  private final String theFilePrefix;

  /**
   * Constructor
   *
   * @param fileprefix
   */
  public LocalizedPropertiesFilenameFilter(String fileprefix) {
    theFilePrefix = fileprefix;
  }

  /**
   * Accepts only properties files with the specified file prefix.
   */
  @Override
  public boolean accept(File dir, String name) {
    // Both "Page.properties" and "Page_fr.properties" match; requiring "." or "_" after the prefix
    // keeps "PageX.properties" out.
    return name.endsWith(".properties") &&
            (name.startsWith(theFilePrefix + ".") ||
                    name.startsWith(theFilePrefix + "_"));
  }

  /**
   * Filter the specified input files.
   *
   * @param inputFiles
   * input files
   *
   * @return accepted files
   */
  public File[] filter(File[] inputFiles) {

    Vector<File> v = new Vector<File>();

    if (inputFiles != null) {
      for (File file : inputFiles) {
        // The directory argument is unused by accept, so null is passed.
        if (accept(null, file.getName())) {
          v.add(file);
        }
      }
    }

    File[] result = new File[0];
    result = v.toArray(result);
    return result;

  }

}
