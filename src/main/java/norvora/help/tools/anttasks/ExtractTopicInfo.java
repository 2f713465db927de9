package norvora.help.tools.anttasks;

import norvora.help.tools.util.DocmakerTopic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.xml.serialize.EncodingInfo;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Build a topic info index.
 */
public class ExtractTopicInfo extends Task {

  private String filePath;
  private String guidesDir;

  private Vector<DocmakerTopic> topics;

  private DocumentBuilderFactory dbf;
  private DocumentBuilder db;

  private boolean verbose;

  /**
   * Set the parameter file path.
   *
   * @param path a file path.
   */
  public void setFile(String path) {
    filePath = path;
  }

  /**
   * Set the parameter guides directory.
   *
   * @param path a path.
   */
  public void setGuidesDir(String path) {
    guidesDir = path;
  }

  /**
   * Set the verbose output property.
   *
   * @param v verbose
   */
  public void setVerbose(boolean v) {
    verbose = v;
  }

  /**
   * Execute method.
   */
  @Override
  public void execute() throws BuildException {

    dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(false);
    dbf.setValidating(false);

    try {
      db = dbf.newDocumentBuilder();
    } catch (Exception e) {
      throw new BuildException(e);
    }

    File output = new File(filePath);
    File guides = new File(guidesDir);
    topics = new Vector<DocmakerTopic>();

    // The task refuses to overwrite an earlier index, so a rebuild must remove it first.
    if (output.exists()) {
      throw new BuildException("Output file already exists.");
    }

    if (!guides.exists() || !guides.isDirectory()) {
      throw new BuildException(
        "Guides directory must be a folder and must exist.");
    }

    // Each direct subfolder is a component; its name becomes the component name of every topic
    // found beneath it.
    File[] guideSubfolders = guides.listFiles();
    for (int i = 0; i < guideSubfolders.length; i++) {
      // Ignore files and the UsingOnlineHelp folder
      if (guideSubfolders[i].isDirectory()
          && !guideSubfolders[i].getName().equalsIgnoreCase("UsingOnlineHelp")) {
        try {
          processComponent(guideSubfolders[i]);
        } catch (Exception e) {
          e.printStackTrace();
          throw new BuildException(e);
        }
      }
    }

    // At this point the Vector topics is populated. We must now write out an xml document.
    try {
      // createNewFile is a no-op here in practice since the existence check above already failed
      // on an existing file; the stream below creates it anyway.
      output.createNewFile();

      OutputFormat of = new OutputFormat();
      of.setIndent(3);

      // Output is declared ISO-8859-1; characters above 255 cannot be written directly by the
      // serializer.
      EncodingInfo ei = new EncodingInfo("ISO-8859-1", null, 255);
      of.setEncoding(ei);
      of.setOmitXMLDeclaration(false);

      FileOutputStream fos = new FileOutputStream(output);
      XMLSerializer xs = new XMLSerializer(fos, of);

      Document outputDoc = db.newDocument();
      Element topicsElement = outputDoc.createElement("topics");

      // Topics are written in discovery order, which follows listFiles order and is not sorted.
      for (int i = 0; i < topics.size(); i++) {
        DocmakerTopic ti = topics.elementAt(i);
        Element cur = ti.getTopicElement(outputDoc);
        topicsElement.appendChild(cur);
      }

      // The root is attached only after all topics are appended, so the document has exactly one
      // element root.
      outputDoc.appendChild(topicsElement);

      xs.serialize(outputDoc);
      fos.flush();
      fos.close();

    } catch (Exception e) {
      e.printStackTrace();
      throw new BuildException(e);
    }
  }

  /**
   * Every entry of the component folder is passed on as a guide; processGuideFolder skips plain
   * files.
   */
  private void processComponent(File folder)
      throws Exception {
    String component = folder.getName();
    // Every subfolder is a guide, save in UsingOnlineHelp
    File[] guides = folder.listFiles();

    for (File guide : guides) {
      processGuideFolder(guide, component);
    }
  }

  private void processGuideFolder(File folder, String component)
      throws Exception {
    // If folder has book.xml, then process
    // else process subFolders
    File bookXml = new File(folder.getAbsolutePath() + "/book.xml");

    // A folder holding book.xml is a guide and is not searched further; otherwise each child is
    // searched recursively.
    if (bookXml.exists()) {
      if (verbose) {
        System.out.println("\nFound " + bookXml.getAbsolutePath());
      }
      // The parser is not namespace aware, so "xi:include" is matched by its literal prefixed tag
      // name below.
      Document guide = db.parse(bookXml.getAbsolutePath());
      String bookName = getBookTitle(guide).trim();
      bookName = trimString(bookName);
      if (verbose) {
        System.out.println("Title: " + bookName);
      }
      // Get all includes
      NodeList includes = guide.getElementsByTagName("xi:include");
      for (int i = 0; i < includes.getLength(); i++) {
        Element include = (Element) includes.item(i);
        String href = include.getAttribute("href");
        // Include paths are resolved relative to the folder holding book.xml.
        File incFile = new File(folder.getAbsolutePath() + "//" + href);
        processInclude(incFile, component, bookName);
      }

    } else if (folder.isDirectory()) {
      File[] guides = folder.listFiles();

      for (File guide : guides) {
        processGuideFolder(guide, component);
      }
    }
  }

  private void processInclude(File include, String component, String book)
      throws SAXException, IOException {
    // Should be a chapter, so find topic tags
    Document chapter = db.parse(include);

    // Only topic elements in the included file are indexed; nested includes inside chapters are
    // not followed.
    NodeList topicNL = chapter.getElementsByTagName("topic");

    if (verbose) {
      System.out.println("Found " + topicNL.getLength() + " topics");
    }

    for (int i = 0; i < topicNL.getLength(); i++) {
      Element topic = (Element) topicNL.item(i);

      String name = topic.getAttribute("topicname");
      if (verbose) {
        System.out.println("Topic name is " + name);
      }

      // The section name is the nearest enclosing title, found by walking up from the topic
      // element.
      String title = getParentTitle(topic);
      if (verbose) {
        System.out.println("Title is " + title);
      }

      DocmakerTopic ti = new DocmakerTopic();
      ti.setBookName(book);
      ti.setComponentName(component);
      ti.setTopicName(name);
      ti.setSectionName(title);

      topics.add(ti);
    }

  }

  /*
   * Find the title element of the parent, and return the concatenated text
   * value of all the children.
   */
  private String getParentTitle(Element e) {
    // Climbs one ancestor per call; an element's own title child counts for topics nested in it,
    // so the closest section wins.
    Node parent = e.getParentNode();

    if (parent == null) {
      // Reached document tree without finding title, return ""
      return "";
    }

    // The document node is not an element, so the climb ends with "" once the root element has no
    // title child.
    if (parent.getNodeType() != Node.ELEMENT_NODE) {
      return ""; // Shouldn't happen, but reached the end of the document without finding a title
    }

    Element parentElement = (Element) parent;

    NodeList titles = parentElement.getChildNodes();

    // Find title node of this node
    for (int i = 0; i < titles.getLength(); i++) {
      Node cur = titles.item(i);

      if (cur.getNodeType() == Node.ELEMENT_NODE) {
        Element curElement = (Element) cur;
        if (curElement.getNodeName().equalsIgnoreCase("title")) {
          // Concatenate recursively and return
          return trimString(concatenateChildElementText(curElement));
        }
      }
    }

    // If reached here, then did not find a title for the section. Look one level up, and recurse
    return getParentTitle(parentElement);

  }

  /*
   * Collapse line breaks, tabs and runs of spaces into single spaces.
   */
  private String trimString(String in) {

    String temp = in;

    // Each pass halves runs of spaces, so four passes collapse up to 16 spaces to one; longer runs
    // keep extra spaces. Line breaks and tabs are only replaced when followed by a space.
    temp = temp.replaceAll("\n ", " ");
    temp = temp.replaceAll("\t ", " ");
    temp = temp.replaceAll("  ", " ");
    temp = temp.replaceAll("  ", " ");
    temp = temp.replaceAll("  ", " ");
    temp = temp.replaceAll("  ", " ");

    return temp;
  }

  /*
   * Return the text of the single title element of the book.
   */
  private String getBookTitle(Document book)
      throws Exception {
    NodeList titles = book.getElementsByTagName("title");

    // Every title element in book.xml counts, so a book whose chapters or sections hold titles is
    // rejected here.
    if (titles.getLength() != 1) {
      throw new Exception("Could not find title element for book.");
    }

    Element title = (Element) titles.item(0);
    return concatenateChildElementText(title);
  }

  /*
   * Filter out anything that is not an element or a text node. Concatenate text
   * nodes, and recurse on child elements. Return all text nodes concatenated as
   * a string.
   */
  private String concatenateChildElementText(Element e) {

    // Comments, processing instructions and CDATA sections are dropped; only text nodes
    // contribute.
    StringBuffer text = new StringBuffer();

    NodeList children = e.getChildNodes();

    for (int i = 0; i < children.getLength(); i++) {
      Node cur = children.item(i);
      if (cur.getNodeType() == Node.ELEMENT_NODE) {
        // Recurse
        text.append(concatenateChildElementText((Element) cur));
      } else if (cur.getNodeType() == Node.TEXT_NODE) {
        text.append(cur.getNodeValue());
      }
    }

    return text.toString();
  }

}
