package norvora.help.tools.anttasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.xml.serialize.EncodingInfo;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 * This class reads the .assemble file for a single help story page, and outputs
 * an XML formatted with <TOPIC> elements, which will be used as the real help
 * for the page.
 */
public class Assemble2DocbookTask extends Task {
  private String inputDir;
  private String outputDir;
  private String locale;
  private Locale localeObj;
  private Vector<String> linksActions;
  private Vector<String> fieldsColumns;
  private boolean verbose;

  /**
   * Set the input directory for this task.
   *
   * @param s input directory parameter passed from the build file
   */
  public void setInputDir(String s) {
    inputDir = s;
  }

  /**
   * Set the flag indicating if a verbose output is required.
   *
   * @param b a new value for the verbose flag
   */
  public void setVerbose(boolean b) {
    verbose = b;
  }

  /**
   * Set the output directory for this task.
   *
   * @param s output directory parameter passed from the build file
   */
  public void setOutputDir(String s) {
    outputDir = s;
  }

  /**
   * Set the locale for this task.
   *
   * @param s locale parameter passed from the build file
   */
  public void setLocale(String s) {
    locale = s;
    localeObj = LocaleUtils.parseLocale(locale);
  }

  /**
   * Executes the task.
   *
   * @throws BuildException if there's a problem with the task definition
   */
  @Override
  public void execute() throws BuildException {
    // The vectors are cleared here and again for each file, so de-duplication of labels and
    // properties applies within a single page only.
    linksActions = new Vector<String>();
    fieldsColumns = new Vector<String>();
    if (inputDir == null) {
      throw new BuildException("Input directory must be specified");
    }
    if (outputDir == null) {
      throw new BuildException("Output directory must be specified");
    }

    File inputDirectory = new File(inputDir);
    if (!inputDirectory.exists() || !inputDirectory.isDirectory()) {
      throw new BuildException("Input directory must exist");
    }

    File outputDirectory = new File(outputDir);
    if (!outputDirectory.exists() || !outputDirectory.isDirectory()) {
      throw new BuildException("Output directory must exist");
    }

    // listFiles returns every entry in the directory; only .assemble files are converted. The result
    // is null if the directory cannot be read.
    File[] inputFiles = inputDirectory.listFiles();
    for (File inputFile : inputFiles) {
      if (!inputFile.isFile() || !inputFile.getName().endsWith(".assemble")) {
        continue;
      }
      String outputFileName = pageName(inputFile) + ".xml";
      String outputFilePath = outputDirectory.getAbsolutePath() + File.separator
          + outputFileName;
      File outputFile = new File(outputFilePath);
      try {
        // createNewFile is a no-op when the file already exists; the FileOutputStream later
        // truncates it anyway.
        outputFile.createNewFile();
        assembleFileToDocbook(inputFile, outputFile);
      } catch (IOException e) {
        // An IOException from one file is printed and the loop moves on to the next file, so the
        // build does not fail for it.
        e.printStackTrace();
      }
    }
  }

  /**
   * Extracts pagename out of <name>.assemble names. (The name is the name of
   * the story)
   *
   * @param inputFile a file with extension .assemble to extract pagename from
   * @return a pagename string
   */
  private String pageName(File inputFile) {
    // remove the ".assemble" at the end.
    return inputFile.getName().substring(0,
        inputFile.getName().length() - ".assemble".length());
  }

  /**
   * Method, that reads an assemble file and assembles a help file. Then it
   * writes the help file to a .xml file.
   *
   * @param input .assemble file to be read
   * @param output docbook formatted output file
   * @throws BuildException if IOException occurred
   */
  private void assembleFileToDocbook(File input, File output)
      throws BuildException {
    // Reset per input file so labels seen on a previous page do not suppress rows on this one.
    linksActions = new Vector<String>();
    fieldsColumns = new Vector<String>();
    if (verbose) {
      System.out.println("Processing " + input.getAbsolutePath()); //$NON-NLS-1$
    }
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try {
      // do not resolve external entities from the parsed files
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      Document assemble = db.parse(input.getAbsolutePath());

      OutputFormat of = new OutputFormat();
      of.setIndenting(false);
      // Output is written as ISO-8859-1 with 0xFF as the last directly encodable character;
      // characters above it have to be escaped by the serializer.
      EncodingInfo ei = new EncodingInfo("ISO-8859-1", null, 0xFF); //$NON-NLS-1$
      of.setEncoding(ei);
      // The XML declaration is left out so each file can be embedded as a fragment of a larger
      // document.
      of.setOmitXMLDeclaration(true);
      FileOutputStream fos = new FileOutputStream(output);
      XMLSerializer xs = new XMLSerializer(fos, of);
      Document docbook = db.newDocument();
      Element rootSection = docbook.createElement("section"); //$NON-NLS-1$

      Element topic = docbook.createElement("topic"); //$NON-NLS-1$
      topic.setAttribute("topicname", pageName(input)); //$NON-NLS-1$
      // The topic element carries the page name as an attribute and the literal text "tbr" as its
      // content.
      Text tbr = docbook.createTextNode("tbr"); //$NON-NLS-1$
      topic.appendChild(tbr);
      rootSection.appendChild(topic);

      Element title = docbook.createElement("title"); //$NON-NLS-1$
      String titleString = getTitle(assemble);
      Text titleText = docbook.createTextNode(titleString);
      title.appendChild(titleText);
      rootSection.appendChild(title);

      // Optional sections are appended only when non-null, so a page without description, fields
      // or links yields just topic and title.
      Element descriptionSection = setupDescriptionSection(assemble, docbook);
      if (descriptionSection != null) {
        rootSection.appendChild(descriptionSection);
      }

      Element fieldsAndColumnsSection = setupFieldsAndColumnsSection(assemble,
          docbook);
      if (fieldsAndColumnsSection != null) {
        rootSection.appendChild(fieldsAndColumnsSection);
      }

      Element linksActionsSection = setupLinksAndActionsSection(assemble,
          docbook);
      if (linksActionsSection != null) {
        rootSection.appendChild(linksActionsSection);
      }

      // The root is attached last, after all children are built; the document has exactly one root
      // element.
      docbook.appendChild(rootSection);

      xs.serialize(docbook);
      // The stream is closed only on success; when serialize throws, fos is left open.
      fos.close();
    } catch (IOException e) {
      throw new BuildException(e);
    } catch (SAXException e) {
      throw new BuildException(e);
    } catch (ParserConfigurationException e) {
      throw new BuildException(e);
    }
  }

  /**
   * Sets up the part of output document, which contains page description, when
   * there is one on the page
   *
   * @param assemble .assemble file
   * @param docbook document, where output will be written to
   * @return Element, which will be inserted into a docbook top path
   */
  private Element setupDescriptionSection(Document assemble, Document docbook) {
    String description = getValueForProperty(
        "Help.PageDescription", assemble); //$NON-NLS-1$
    Element desc = null;
    // getValueForProperty returns "" rather than null when nothing matches, so length is safe
    // here.
    if (description.length() != 0) {
      // create description section, title and description itself.
      desc = docbook.createElement("section"); //$NON-NLS-1$
      Element title = docbook.createElement("title"); //$NON-NLS-1$
      Text titleText = docbook
          .createTextNode(Messages.getString("Assemble2DocbookTask.0", localeObj)); //$NON-NLS-1$
      title.appendChild(titleText);
      desc.appendChild(title);

      Element descriptionPara = getParaForProperty(
          "Help.PageDescription", assemble, docbook); //$NON-NLS-1$
      desc.appendChild(descriptionPara);
    }
    return desc;
  }

  /**
   * Extracts the title string out of the assemble file, or returns empty
   * string, if there's no title in the file.
   *
   * @param assemble .assemble file to extract title from
   * @return title of the story or an empty string.
   */
  private String getTitle(Document assemble) {
    NodeList pageTitles = assemble.getElementsByTagName("PAGE_TITLE"); //$NON-NLS-1$
    Element pageTitle = (Element) pageTitles.item(0);
    if (pageTitle != null) {
      NodeList connects = pageTitle.getElementsByTagName("CONNECT"); //$NON-NLS-1$
      Element connect = (Element) connects.item(0);
      // Assumes PAGE_TITLE contains a CONNECT with a SOURCE; if either is missing, item(0) is null
      // and this throws NullPointerException.
      NodeList sources = connect.getElementsByTagName("SOURCE"); //$NON-NLS-1$
      Element source = (Element) sources.item(0);
      String property = source.getAttribute("PROPERTY"); //$NON-NLS-1$
      return getValueForProperty(property, assemble);
    } else {
      return ""; //$NON-NLS-1$
    }
  }

  /**
   * Extracts the value for a given property name out of the assemble file
   *
   * @param property property to extract value for
   * @param assemble assemble file to work with
   * @return value of the property from assemble file
   */
  private String getValueForProperty(String property, Document assemble) {
    // Only LOCALE elements whose code equals the task locale are searched; the first matching
    // PROPERTY wins, and "" is returned when none matches.
    Vector<Element> locales = getLocale(assemble);
    for (int i = 0; i < locales.size(); i++) {
      Element locale = locales.elementAt(i);
      NodeList propertyNodes = locale.getElementsByTagName("PROPERTY"); //$NON-NLS-1$
      for (int j = 0; j < propertyNodes.getLength(); j++) {
        Element curProperty = (Element) propertyNodes.item(j);
        if (curProperty.getAttribute("name").equals(property)) { //$NON-NLS-1$
          String result = curProperty.getAttribute("value"); //$NON-NLS-1$
          result = result.trim();
          // A single trailing colon is stripped, for example "Name:" becomes "Name"; a colon
          // anywhere else is kept.
          int indColon = result.lastIndexOf(':');
          if (indColon != -1 && indColon == result.length() - 1) {
            result = result.substring(0, indColon);
          }
          return result;
        }
      }
    }
    return ""; //$NON-NLS-1$
  }

  /**
   * Extracts the value for a given property name out of the assemble file and
   * puts it into a paragraph.
   *
   * @param propertyName property to extract value for
   * @param source assemble file to work with
   * @param target document to append new paragraph to
   * @return paragraph, containing the value of the property
   */
  private Element getParaForProperty(String propertyName, Document source,
      Document target) {
    String value = getValueForProperty(propertyName, source);
    return insertOlinkBody(value, target);
  }

  /**
   * Given input text this method creates an element of type PARA and inserts
   * the text into a TEXT element. A warning is printed if the text contains an
   * <olink> reference.
   *
   * @param input text string to work with
   * @param doc document, where the new element will live in
   * @return PARA that contains the text of the string
   */
  private Element insertOlinkBody(String input, Document doc) {
    /*
     * TODO: should have the outer logic of this code changed. Output different
     * markup if some olink tags are found.
     */
    int ind = input.indexOf("<olink");
    if (ind != -1) {
      System.out
          .println(
              "Warning: Usage of <olink> reference in help text is" +
              "no longer supported. Invalid content was: "
              + input);
    }
    Element para = doc.createElement("para"); //$NON-NLS-1$
    Text txt = doc.createTextNode(input);
    para.appendChild(txt);
    return para;
  }

  /**
   * Given a property value string this method returns a listitem object, which
   * includes the string.
   *
   * @param curProperty a string for processing
   * @param docbook document where to append new element to
   * @return text inserted into a listitem element
   */
  private Element getRelatedHelpListItem(Element curProperty, Document docbook) {
    String relatedHelpString = curProperty.getAttribute("value"); //$NON-NLS-1$
    return createListItem(relatedHelpString, docbook);
  }

  /**
   * Given a string of text, puts the text under a paragraph and turns that text
   * into a listitem
   *
   * @param topic text string to insert into a list
   * @param docbook docbook file to append element to
   * @return a new listitem containing a paragraph of text
   */
  private Element createListItem(String topic, Document docbook) {
    Element li = docbook.createElement("listitem"); //$NON-NLS-1$
    Element para = docbook.createElement("para"); //$NON-NLS-1$
    Text txt = docbook.createTextNode(topic);
    para.appendChild(txt);
    li.appendChild(para);
    return li;
  }

  /**
   * Method to extract all <locale> subelements for one code.
   *
   * @param assemble assemble file to extract <locale> elements from
   * @return vector of <locale> elements
   */
  private Vector<Element> getLocale(Document assemble) {
    NodeList localesNL = assemble.getElementsByTagName("LOCALE");
    Vector<Element> locales = new Vector<Element>();
    for (int i = 0; i < localesNL.getLength(); i++) {
      Element curLocale = (Element) localesNL.item(i);
      String code = curLocale.getAttribute("code");
      // locale must have been set through setLocale, otherwise this comparison throws
      // NullPointerException.
      if (locale.equals(code)) {
        locales.add(curLocale);
      }
    }
    return locales;
  }

  /**
   * Sets up a two-column documentation table in a section
   *
   * @param section a section to store a table
   * @param docbook docbook file to append element to
   * @param abstractText Documentation abstract for the table
   * @param titleText Doc file title for the table
   *
   * @return a <tbody> that will contain all <row>s of the table.
   */
  private Element setupTable(Element section, Document docbook,
      String abstractText, String titleText) {
    Element table = docbook.createElement("table"); //$NON-NLS-1$
    section.appendChild(table);
    Element blockinfo = docbook.createElement("blockinfo"); //$NON-NLS-1$
    table.appendChild(blockinfo);
    Element abstractElement = docbook.createElement("abstract"); //$NON-NLS-1$
    Element para = docbook.createElement("para"); //$NON-NLS-1$
    Text abstractTextValue = docbook.createTextNode(abstractText);
    para.appendChild(abstractTextValue);
    abstractElement.appendChild(para);
    blockinfo.appendChild(abstractElement);

    Text titleTextValue = docbook.createTextNode(titleText);
    Element tableTitle = docbook.createElement("title"); //$NON-NLS-1$
    tableTitle.appendChild(titleTextValue);
    table.appendChild(tableTitle);

    Element tgroup = docbook.createElement("tgroup"); //$NON-NLS-1$
    // Column widths 37* and 63* are proportional, giving the name column about 37% of the table
    // width.
    tgroup.setAttribute("cols", "2"); //$NON-NLS-1$
    Element colspec1 = docbook.createElement("colspec"); //$NON-NLS-1$
    colspec1.setAttribute("colwidth", "37*"); //$NON-NLS-1$ //$NON-NLS-2$
    colspec1.setAttribute("colnum", "1"); //$NON-NLS-1$
    Element colspec2 = docbook.createElement("colspec"); //$NON-NLS-1$
    colspec2.setAttribute("colwidth", "63*"); //$NON-NLS-1$ //$NON-NLS-2$
    colspec2.setAttribute("colnum", "2"); //$NON-NLS-1$
    tgroup.appendChild(colspec1);
    tgroup.appendChild(colspec2);

    Element thead = docbook.createElement("thead"); //$NON-NLS-1$
    Element row = docbook.createElement("row"); //$NON-NLS-1$
    Element entry1 = docbook.createElement("entry"); //$NON-NLS-1$
    Element entry2 = docbook.createElement("entry"); //$NON-NLS-1$
    Element paraName = docbook.createElement("para"); //$NON-NLS-1$
    Text textName = docbook
        .createTextNode(Messages.getString("Assemble2DocbookTask.2", localeObj)); //$NON-NLS-1$
    paraName.appendChild(textName);
    entry1.appendChild(paraName);

    Element paraDescription = docbook.createElement("para"); //$NON-NLS-1$
    Text textDescription = docbook
        .createTextNode(Messages.getString("Assemble2DocbookTask.3", localeObj)); //$NON-NLS-1$
    paraDescription.appendChild(textDescription);
    entry2.appendChild(paraDescription);

    row.appendChild(entry1);
    row.appendChild(entry2);
    thead.appendChild(row);
    tgroup.appendChild(thead);
    Element tbody = docbook.createElement("tbody"); //$NON-NLS-1$
    tgroup.appendChild(tbody);
    table.appendChild(tgroup);
    // Callers append their rows to the returned tbody, which is already attached under the table.
    return tbody;
  }

  /**
   * Method appends <section> under <topic> for all the <FIELD> and <COLUMN>
   * elements on a single page
   *
   * @param assemble assemble file to be processed
   * @param docbook docbook file for output
   *
   * @return a <section> containing all the <FIELD> and <COLUMN> elements on a
   *         page
   */
  private Element setupFieldsAndColumnsSection(Document assemble,
      Document docbook) {
    // Process any <FIELD>s and <COLUMN>s
    Element fieldsAndColumnsSection = null;
    Vector<Element> rows = getFieldsAndColumnsRows(assemble, docbook);
    // Get <CONTAINER>s - just look for those that have help text
    Vector<Element> containerRows = getContainerRows(assemble, docbook);
    // Container rows come after field and column rows, and both share the fieldsColumns
    // de-duplication set.
    rows.addAll(containerRows);
    if (rows.size() > 0) {
      fieldsAndColumnsSection = docbook.createElement("section"); //$NON-NLS-1$
      // create title
      Element title = docbook.createElement("title"); //$NON-NLS-1$
      Text textValue = docbook
          .createTextNode(Messages.getString("Assemble2DocbookTask.4", localeObj)); //$NON-NLS-1$
      title.appendChild(textValue);
      fieldsAndColumnsSection.appendChild(title);
      String abstractText = getValueForProperty("Help.Fields.Abstract",
          assemble);
      // When the page defines no abstract, a localized default message is used.
      if (abstractText.equals("")) {
        abstractText = Messages.getString("Assemble2DocbookTask.5", localeObj);
      }
      Element table = setupTable(fieldsAndColumnsSection, docbook,
          abstractText, Messages.getString("Assemble2DocbookTask.6", localeObj));
      for (int i = 0; i < rows.size(); i++) {
        Element curRow = rows.elementAt(i);
        table.appendChild(curRow);
      }
    }
    return fieldsAndColumnsSection;
  }

  /**
   * Method appends <section> under <topic> for all the <ACTION_CONTROL>
   * elements on a single page
   *
   * @param assemble assemble file to be processed
   * @param docbook docbook file for output
   *
   * @return a <section> containing all the <ACTION_CONTROL> elements on a page
   */
  private Element setupLinksAndActionsSection(Document assemble,
      Document docbook) {
    Element linksAndActionsSection = null;
    Vector<Element> rows = getLinksAndActionsRows(assemble, docbook);
    if (rows.size() > 0) {
      linksAndActionsSection = docbook.createElement("section"); //$NON-NLS-1$
      // create title
      Element title = docbook.createElement("title"); //$NON-NLS-1$
      Text textValue = docbook
          .createTextNode(Messages.getString("Assemble2DocbookTask.7", localeObj)); //$NON-NLS-1$
      title.appendChild(textValue);
      linksAndActionsSection.appendChild(title);
      String abstractText = getValueForProperty("Help.Links.Abstract",
          assemble);
      if (abstractText.equals("")) {
        abstractText = Messages.getString("Assemble2DocbookTask.8", localeObj);
      }
      Element table = setupTable(linksAndActionsSection, docbook, abstractText,
          Messages.getString("Assemble2DocbookTask.9", localeObj));
      for (int i = 0; i < rows.size(); i++) {
        Element curRow = rows.elementAt(i);
        table.appendChild(curRow);
      }
    }
    return linksAndActionsSection;
  }

  /**
   * Method, that returns a vector of documentation table rows for a given
   * section
   *
   * @param assemble assemble file to be processed
   * @param docbook docbook file for output
   *
   * @return a vector with rows for all the <ACTION_CONTROL> elements for a page
   */
  private Vector<Element> getLinksAndActionsRows(Document assemble,
      Document docbook) {
    Vector<Element> rows = new Vector<Element>();
    NodeList actionControls = assemble.getElementsByTagName("ACTION_CONTROL"); //$NON-NLS-1$
    for (int i = 0; i < actionControls.getLength(); i++) {
      Element curAC = (Element) actionControls.item(i);
      String property = curAC.getAttribute("LABEL"); //$NON-NLS-1$
      String propertyHelp = property + ".Help"; //$NON-NLS-1$
      // Each LABEL produces one row per page; an ACTION_CONTROL gets a row even if its help text
      // is empty.
      if (!linksActions.contains(property)) {
        linksActions.add(property);
        String name = getValueForProperty(property, assemble);
        Node helpPara = getParaForProperty(propertyHelp, assemble, docbook);
        Element row = docbook.createElement("row"); //$NON-NLS-1$
        Element nameEntry = docbook.createElement("entry"); //$NON-NLS-1$
        Element namePara = docbook.createElement("para"); //$NON-NLS-1$
        Text nameText = docbook.createTextNode(name);
        namePara.appendChild(nameText);
        Element helpEntry = docbook.createElement("entry"); //$NON-NLS-1$
        helpEntry.appendChild(helpPara);
        nameEntry.appendChild(namePara);
        row.appendChild(nameEntry);
        row.appendChild(helpEntry);
        rows.addElement(row);
      }
    }
    return rows;
  }

  /**
   * Method, that returns a vector of documentation table rows for a given
   * section
   *
   * @param assemble assemble file to be processed
   * @param docbook docbook file for output
   *
   * @return a vector with rows for all the <FIELD> elements for a page
   */
  private Vector<Element> getFieldsAndColumnsRows(Document assemble,
      Document docbook) {
    Vector<Element> rows = new Vector<Element>();
    NodeList fields = assemble.getElementsByTagName("FIELD");
    for (int i = 0; i < fields.getLength(); i++) {
      Element curField = (Element) fields.item(i);
      String property = curField.getAttribute("LABEL"); //$NON-NLS-1$
      // A FIELD without LABEL falls back to the PROPERTY of its first CONNECT/SOURCE; if that is
      // also absent, the field is skipped.
      if (property.equals("")) {
        NodeList connectNL = curField.getElementsByTagName("CONNECT");
        Element connect = null;
        if (connectNL.getLength() != 0) {
          connect = (Element) connectNL.item(0);
        }
        if (connect != null) {
          NodeList sourceNL = connect.getElementsByTagName("SOURCE");
          Element source = null;
          if (sourceNL.getLength() != 0) {
            source = (Element) sourceNL.item(0);
          }
          if (source != null) {
            property = source.getAttribute("PROPERTY");
          }
        }
      }
      if (!property.equals("") && !fieldsColumns.contains(property)) {
        fieldsColumns.add(property);
        String propertyHelp = property + ".Help"; //$NON-NLS-1$
        String name = getValueForProperty(property, assemble);
        String helpStr = getValueForProperty(propertyHelp, assemble);
        Node helpText = getParaForProperty(propertyHelp, assemble, docbook);
        // A field gets a row only when its ".Help" property has a non-empty value.
        if (helpStr.length() > 0) {
          Element row = docbook.createElement("row"); //$NON-NLS-1$
          Element nameEntry = docbook.createElement("entry"); //$NON-NLS-1$
          Element namePara = docbook.createElement("para"); //$NON-NLS-1$
          Text nameText = docbook.createTextNode(name);
          namePara.appendChild(nameText);
          Element helpEntry = docbook.createElement("entry"); //$NON-NLS-1$
          nameEntry.appendChild(namePara);
          helpEntry.appendChild(helpText);
          row.appendChild(nameEntry);
          row.appendChild(helpEntry);
          rows.addElement(row);
        }
      }
    }
    return rows;
  }

  /**
   * Method, that returns a vector of documentation table rows for a given
   * section
   *
   * @param assemble assemble file to be processed
   * @param docbook docbook file for output
   *
   * @return a vector with rows for all the <CONTAINER> elements for a page
   */
  private Vector<Element> getContainerRows(Document assemble, Document docbook) {
    Vector<Element> rows = new Vector<Element>();
    NodeList containers = assemble.getElementsByTagName("CONTAINER");
    for (int i = 0; i < containers.getLength(); i++) {
      Element curContainer = (Element) containers.item(i);
      String property = curContainer.getAttribute("LABEL"); //$NON-NLS-1$
      NodeList actionControls = curContainer
          .getElementsByTagName("ACTION_CONTROL");
      NodeList fields = curContainer.getElementsByTagName("FIELD");
      boolean actionControlsOnly = false;
      // A container that holds action controls but no fields is left out, since its controls
      // already appear in the links and actions table.
      if ((actionControls.getLength() > 0) && (fields.getLength() == 0)) {
        actionControlsOnly = true;
      }
      if (!property.equals("") && !actionControlsOnly
          && !fieldsColumns.contains(property)) {
        fieldsColumns.add(property);
        String propertyHelp = property + ".Help"; //$NON-NLS-1$
        String name = getValueForProperty(property, assemble);
        String help = getValueForProperty(propertyHelp, assemble);
        if (!help.equals("")) {
          Element row = docbook.createElement("row"); //$NON-NLS-1$
          Element nameEntry = docbook.createElement("entry"); //$NON-NLS-1$
          Element namePara = docbook.createElement("para"); //$NON-NLS-1$
          Text nameText = docbook.createTextNode(name);
          namePara.appendChild(nameText);
          Element helpEntry = docbook.createElement("entry"); //$NON-NLS-1$
          Element helpPara = docbook.createElement("para"); //$NON-NLS-1$
          Text helpText = docbook.createTextNode(help);
          helpPara.appendChild(helpText);
          nameEntry.appendChild(namePara);
          helpEntry.appendChild(helpPara);
          row.appendChild(nameEntry);
          row.appendChild(helpEntry);
          rows.addElement(row);
        }
      }
    }
    return rows;
  }
}
