package norvora.help.tools.anttasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.util.FileUtils;
import org.apache.xml.serialize.EncodingInfo;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Ant task that turns each .uim page in the input directory into a .assemble XML file holding the
 * page, its included views and its localized properties.
 */
public class AssembleTask extends Task {

  public void setInputDir(String dir) {
    inputDir = dir;
  }

  public void setOutputDir(String dir) {
    outputDir = dir;
  }

  public void setUimDir(String dir) {
    uimDir = dir;
  }

  public void setLocalizedPropsDir(String dir) {
    localizedPropsDir = dir;
  }
  
  public void execute() throws BuildException {

    if (inputDir == null) 
      throw new BuildException("Input directory msut be specified");
    if (outputDir == null) 
      throw new BuildException("Output directory msut be specified");
    
    File inputDirectory = new File(inputDir);
    if (!inputDirectory.exists() || !inputDirectory.isDirectory())
      throw new BuildException("Input directory must exist");

    File outputDirectory = new File(outputDir);
    if (!outputDirectory.exists() || !outputDirectory.isDirectory())
      throw new BuildException("Output directory must exist");
    
    File[] inputFiles = inputDirectory.listFiles();
    for (File inputFile : inputFiles) {
      // Only .uim files are processed; every other file in the input directory is ignored.
      if (isUimFile(inputFile)) {
        String outputFileName = pageName(inputFile) + ".assemble";
        String outputFilePath = outputDirectory.getAbsolutePath() + File.separator + outputFileName;
        
        File outputFile = new File(outputFilePath); 
        try {
          // An IOException for one file is printed and the loop goes on, but any other failure
          // inside the conversion aborts the whole build.
          outputFile.createNewFile();
          uimFileToAssemble(inputFile, outputFile);
        } catch (IOException e) {
          e.printStackTrace();
        } 
      }
    }
                                                                                            
  }
  
  /**
   * Checks whether the given file has the .uim extension.
   */
  private boolean isUimFile(File inputFile) {
    // The extension is taken from the first dot, so "a.b.uim" yields "b.uim" and is not treated as
    // a .uim file.
    int index = inputFile.getName().indexOf('.');
    if (index != -1) {
      String ext = inputFile.getName().substring(index+1, inputFile.getName().length());
      return ext.equalsIgnoreCase("uim");
    }else{
      return false;
    }
  }

  /**
   * Returns the name up to the first dot, e.g. "Home.uim" gives "Home"; a name without a dot makes
   * substring throw.
   */
  private String pageName(File inputFile) {
    int index = inputFile.getName().indexOf('.');
    return inputFile.getName().substring(0, index);
  }

  private void uimFileToAssemble(File input, File output) {

    System.out.println("Processing file " + input.getAbsolutePath());
    
    // Parse the input file.
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    FileOutputStream fos = null;
    try { 
      // Do not resolve external entities in the parsed files.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();    
      Document uim = db.parse(input.getAbsolutePath());

      // Create a serializer for the output file.
      OutputFormat outputFormat = new OutputFormat();
      outputFormat.setIndent(3);
      // Output is written as ISO-8859-1; the last argument 0xFF is the highest character code the
      // serializer writes directly.
      EncodingInfo encodingInfo = new EncodingInfo("ISO-8859-1", null, 0xFF);
      outputFormat.setEncoding(encodingInfo);
      fos = new FileOutputStream(output);  
      XMLSerializer serializer = new XMLSerializer(fos, outputFormat);
      
      // Create the dom document for the assemble file.
      Document assemble = db.newDocument();
      Element assembleRoot = assemble.createElement("ASSEMBLE");
      assemble.appendChild(assembleRoot);
      Element uimElement = assemble.createElement("UIM");
      assembleRoot.appendChild(uimElement);
      // A page with no PAGE element, or with more than one, is skipped after a message, leaving
      // the output file created but empty.
      Element page = getPage(uim);
      if (page == null) {
        System.err.println("Null page element in file " + input.getName());
        return;
      }
      // The page is imported into the new document before views are appended, so the VIEW elements
      // are added to the copy that gets serialized.
      page = (Element)assemble.importNode(page, true);
      // The list holds one properties file per INCLUDE, in include order; getProperties appends
      // the page's own file at the end.
      Vector<File> extraPropertiesFiles = importVims(page, assemble, db);
      uimElement.appendChild(page);
      Element properties = getProperties(input, assemble, db, extraPropertiesFiles);
      assembleRoot.appendChild(properties);
      
      // output the final result.
      serializer.serialize(assemble);
      
    } catch (Exception e) {
      throw new BuildException(e);
    } finally {
      FileUtils.close(fos);
    }
    
    
  }

  /**
   * Builds the PROPERTIES element with one PROPERTIESFILE child per existing properties file;
   * missing files only produce a warning.
   */
  private Element getProperties(File input, Document assemble, DocumentBuilder db, Vector<File> propsFiles) throws SAXException, IOException {

    Element properties = assemble.createElement("PROPERTIES");

    // Now get all the properties files. The file corresponding to
    // this input file is in the localized properties directory.
    // There may also be other files we're interested in.
    File mainProps = new File(localizedPropsDir + File.separator + 
        pageName(input) + ".xmllocalizedproperties");
    
    // Add this one to our list of properties files since it is also
    // now considered just another one of the files.
    propsFiles.add(mainProps);
    
    // Iterates in reverse, so the page's own properties file comes first, followed by the include
    // files from last to first.
    for (int i = propsFiles.size(); i > 0; --i) {
      // Access the file.
      File curPropFile = propsFiles.elementAt(i - 1);
      if (curPropFile.exists()) {

        // Create the element to hold the content of this properties file.
        Element propertiesFile = assemble.createElement("PROPERTIESFILE");
        propertiesFile.setAttribute("FILENAME", curPropFile.getName());
        
        // Retrieve the <PROPERTIES> element from the file.
        Document propDocument = db.parse(curPropFile);
        NodeList propsList = propDocument.getElementsByTagName("PROPERTIES");
        // Both zero and several PROPERTIES elements take this branch; the PROPERTIESFILE element
        // is still added, just empty.
        if (propsList.getLength() == 1) {
          Element fileProperties = (Element) propsList.item(0);
          
          // Import and append to the main properties file.
          fileProperties = (Element)assemble.importNode(fileProperties, true);
          propertiesFile.appendChild(fileProperties);
          
        } else {
          System.err.println("Warning: file " + curPropFile.getAbsolutePath() + " has more than one PROPERTIES element");
        }
        properties.appendChild(propertiesFile);
      } else {
        System.out.println("Warning: cannot find properties file " + curPropFile.getAbsolutePath());
      }
    } 
    return properties;
  }
  
  private Element getPage(Document uim) {
    Element page = null;
    NodeList pages = uim.getElementsByTagName("PAGE");
    // Exactly one PAGE element is required; zero or several both return null.
    if (pages.getLength() == 1) {
      page = (Element)pages.item(0);
    } 
    return page;
  }
  
  private Vector<File> importVims(Element page, Document assemble, DocumentBuilder db) throws SAXException, IOException { 
    NodeList includes = page.getElementsByTagName("INCLUDE");
    Vector<File> extraPropertiesFiles = new Vector<File>();
    for (int i=0;i<includes.getLength();i++) {
      Element curInclude = (Element) includes.item(i);
      String filename = curInclude.getAttribute("FILE_NAME");

      // FILE_NAME is resolved against uimDir; if uimDir is unset the path starts with the string
      // "null".
      File includeFile = new File(uimDir + File.separator + filename); 
      
      Document vim = db.parse(includeFile); 
      NodeList views = vim.getElementsByTagName("VIEW");
      // Only a warning is printed; an include with zero VIEW elements is skipped, and of several
      // the first is used.
      if (views.getLength() != 1) {
        System.err.print("WARNING: zero or more than one VIEW element in include of " + filename);
      }
    
      // Get the view element and append it to the page element, treating it as another child.
      Element view = (Element) views.item(0);
      if (view == null) {
        continue;
      }
      view = (Element)assemble.importNode(view, true);
      page.appendChild(view);
      
      // We'll need this file later
      File extraPropertiesFile = new File(localizedPropsDir + File.separator + 
          pageName(includeFile) + ".xmllocalizedproperties");
      extraPropertiesFiles.add(extraPropertiesFile);
      System.out.println("Extra properties file: " + extraPropertiesFile.getAbsolutePath());
      
    }
    
    return extraPropertiesFiles;
  }
  
  private String inputDir; 
  private String outputDir;
  private String uimDir;
  private String localizedPropsDir;
  
}
