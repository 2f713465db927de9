/*
 * Reads a dependency XML file and deletes stale .assemble files from the assemble directory. Each
 * DEPEND element picks the .assemble file named by its PAGE_ID. Each FILE element after it is then
 * checked against that file. The .assemble file is deleted when a listed file is missing or was
 * modified more recently. Construct the parser, then call parse().
 */
package norvora.help.tools.anttasks;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.xerces.parsers.SAXParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XNIException;
import org.xml.sax.SAXException;

/**
 * A SAX parser for dependency files, which deletes .assemble files that are
 * older than the files they depend on.
 */
class AssembleDependencySaxParser extends SAXParser {
  
  private final Task theTask;
  private final File theAssembleDir;
  private final File theDependencyFile;

  /**
   * Set by each DEPEND element and read by the FILE elements that follow it, so parsing order
   * decides which .assemble file a FILE entry is checked against.
   */
  private File currentAssemblyFile;
  private boolean currentAssemblyFileExists;
  
  public AssembleDependencySaxParser(Task task, File assembleDir,
      File dependencyFile) {

    theTask = task;
    theAssembleDir = assembleDir;
    theDependencyFile = dependencyFile;
  }
  
  public void parse() {
    
    try {
      // do not resolve external entities from the dependency file
      setFeature("http://xml.org/sax/features/external-general-entities", false);
      setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parse("file:///" + theDependencyFile.getAbsolutePath());
    } catch (IOException e) {
      throw new BuildException(e);
    } catch (SAXException e) {
      throw new BuildException(e);
    }
  }
  
  public void startElement(QName element, XMLAttributes attributes,
      Augmentations augmentations) throws XNIException {
      
    if (element.rawname.equals("DEPEND")) {
      String pageID = attributes.getValue("PAGE_ID");
      currentAssemblyFile = new File(theAssembleDir, pageID + ".assemble");
      // Recorded once here, so FILE entries do nothing when the .assemble file is already absent.
      currentAssemblyFileExists = currentAssemblyFile.exists();
    } else if (element.rawname.equals("FILE") && currentAssemblyFileExists) {
      String dependsOnFileName = attributes.getValue("NAME");
      File dependsOnFile = new File(dependsOnFileName);
      // A dependency that no longer exists also counts as stale.
      if (dependsOnFile.exists()) {
        if (dependsOnFile.lastModified() > currentAssemblyFile
            .lastModified())
          deleteCurrentAssemblyFile();
      } else
        deleteCurrentAssemblyFile();
    }
  }
  
  private void deleteCurrentAssemblyFile() {
    
    theTask.log("Deleting " + currentAssemblyFile.getAbsolutePath());
    currentAssemblyFile.delete();
    // Cleared so later FILE entries under the same DEPEND skip the deleted file.
    currentAssemblyFileExists = false;
  }
}
