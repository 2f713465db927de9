package norvora.help.tools.anttasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.DomSerializer;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Post process all generated Html files whose names start with DMN and replace
 * the first numeric sequence in the content of each bold tag with a -.
 *
 * Bold content starting with "Table" is left unchanged.
 */
public class PostprocessHtmlHelp extends Task {

  private String helpDir;

  private boolean verbose;

  private boolean madeReplacement;

  /**
   * Set the helpDir parameter.
   *
   * @param s
   */
  public void setHelpDir(String s) {
    helpDir = s;
  }

  /**
   * Set the verbose property.
   *
   * @param b
   */
  public void setVerbose(boolean b) {
    verbose = b;
  }

  /**
   * Execute method.
   */
  @Override
  public void execute()
      throws BuildException {

    if (helpDir == null) {
      throw new BuildException("Help directory must be specified");
    }
    if (verbose) {
      System.out.println("Help directory is " + helpDir);
    }

    File helpDirectory = new File(helpDir);
    File[] inputFiles = helpDirectory.listFiles();
    if (inputFiles == null) {
      throw new BuildException("Help directory must exist");
    }

    if (verbose) {
      System.out.println("Number of files: " + inputFiles.length);
    }

    for (File inputFile : inputFiles) {

      madeReplacement = false;

      if (verbose) {
        System.out.println("Processing file " + inputFile.getAbsoluteFile());
      }

      // Only files whose names start with "DMN" and contain ".html" anywhere are processed.
      if (!inputFile.isFile() || inputFile.getName().indexOf(".html") == -1
          || inputFile.getName().indexOf("DMN") != 0) {
        if (verbose) {
          System.out.println("Skipping " + inputFile.getAbsoluteFile());
        }
        continue; // Skip any folders and any non html files
      }

      try {
        // Text must be html formatted or it won't parse
        HtmlCleaner cleaner = new HtmlCleaner();
        TagNode node = cleaner.clean(inputFile);
        // Create a dom document to run queries on
        CleanerProperties props = cleaner.getProperties();
        // HtmlCleaner output is turned into a DOM so bold tags can be queried and edited.
        Document sourceDoc = new DomSerializer(props, true).createDOM(node);

        // Find all bold tags in document
        // Check contents of each tag
        NodeList bolds = sourceDoc.getElementsByTagName("b");

        for (int j = 0; j < bolds.getLength(); j++) {

          Node currentBold = bolds.item(j);

          String content = currentBold.getTextContent();

          if (verbose) {
            System.out.println("Content: " + content);
          }

          if (tagContentNeedsReplacing(content)) {
            // setTextContent replaces all children, so markup nested inside a bold tag is
            // flattened to text.
            currentBold.setTextContent(replaceNumericSequence(content));

            if (verbose) {
              System.out.println(
                "New segment is " + replaceNumericSequence(content));
            }
            madeReplacement = true;
          }
        }

        if (madeReplacement) {

          if (verbose) {
            System.out.println("Made a replacement, replacing file");
          }
          // Write document back to file
          inputFile.delete();
          FileOutputStream fos = new FileOutputStream(
            inputFile.getAbsolutePath(), true);

          OutputFormat of = new OutputFormat("HTML", "ISO-8859-1", true);
          XMLSerializer serializer = new XMLSerializer(fos, of);

          serializer.serialize(sourceDoc.getDocumentElement());
          fos.close();

        } else {
          if (verbose) {
            System.out.println("No replacement");
          }
        }

      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        throw new BuildException(e);
      } catch (ParserConfigurationException e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Method that takes a String and replaces its first numeric sequence
   * (digits, optionally followed by digits and dots) with a -.
   *
   * At this point it is guaranteed that the content contains a numeric
   * sequence.
   *
   * e.g. "Segment 6.2 summary" becomes "Segment - summary"
   *
   * @param content
   * @return edited string
   */
  private String replaceNumericSequence(String content) {

    String numericSequence = getNumericSubSequence(content);

    // indexOf finds the first match, which is the same first digit run that getNumericSubSequence
    // found.
    int indStart = content.indexOf(numericSequence);
    int indEnd = indStart + numericSequence.length();
    String result = content.substring(0, indStart) + "-"
        + content.substring(indEnd, content.length());

    if (verbose) {
      System.out.println("Replaced " + content + " with " + result);
    }

    return result;

  }

  /**
   * Method to decide whether the contents of a tag contain a numeric
   * sequence that needs replacing.
   *
   * Any table topic is ignored, assuming that these were correctly formatted.
   *
   * @param content
   * @return true if the content is not a table topic and contains a numeric
   * sequence
   */
  private boolean tagContentNeedsReplacing(String content) {

    // Don't replace for a table topic, assume these are formatted correctly
    if (content != null && content.indexOf("Table") != 0) { // Not a table topic
      String numericSubSequence = getNumericSubSequence(content);
      if (numericSubSequence != null) {
        return true;
      }
    }

    return false;

  }

  /*
   * Find the first numeric sequence in the content. The sequence starts with a
   * digit and continues over digits and dots, e.g.
   *
   * 2.4.1 is one sequence
   *
   * Returns null if the content contains no digit.
   */
  private String getNumericSubSequence(String content) {

    StringBuffer numericSequence = new StringBuffer();
    boolean inSequence = false;

    for (int i = 0; i < content.length(); i++) {

      // Trailing dots are included, e.g. "Step 3. Run" gives "3." and becomes "Step - Run".
      if (inSequence) {
        if (Character.isDigit(content.charAt(i))
            || content.charAt(i) == '.') {
          numericSequence.append(content.charAt(i));
        } else {
          break;
        }
      } else {
        if (Character.isDigit(content.charAt(i))) {
          numericSequence.append(content.charAt(i));
          inSequence = true;
        }
      }
    }

    if (numericSequence.toString().equals("")) {
      return null;
    }

    return numericSequence.toString();

  }

}
