/*
 * Accepts file names ending in .uim or .vim; each one names a bundle to convert.
 */
package norvora.help.tools.anttasks;

import java.io.File;
import java.io.FilenameFilter;

class MetadataFilenameFilter implements FilenameFilter {

  @Override
  public boolean accept(File dir, String name) {
    return name.endsWith(".uim") || name.endsWith(".vim");
  }
}
