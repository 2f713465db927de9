/*
 * Checks Assemble2DocbookTask by writing one assemble file under assemble, running the task into
 * topics with locale fr, and reading the DocBook topic it writes back with XPath. The assemble
 * file wraps the given UIM markup in PAGE and holds one PROPERTIESFILE with an en and a fr LOCALE.
 * The first test covers the topic title, the description, the two tables and their rows. The
 * second covers the rules that leave rows out or change them. The last test checks how LocaleUtils
 * parses locale codes.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Tests of Assemble2DocbookTask, and of LocaleUtils, which parses its locale.
 */
public class Assemble2DocbookTaskTest extends TaskTestSupport {

  /**
   * The table is found through the title of its section, so every FIELDS lookup fails if the task
   * writes a different title for the fields section.
   */
  private static final String FIELDS = "/section/section[title='Fields and Columns']/table";
  private static final String LINKS = "/section/section[title='Links and Actions']/table";

  /**
   * The value is pasted into the attribute as it is, so values given here must not contain a
   * double quote, an ampersand or a less-than sign.
   */
  private static String prop(String name, String value) {
    return "<PROPERTY name=\"" + name + "\" value=\"" + value + "\"/>";
  }

  /**
   * The assemble file is named after the page, and the topic read back is topics/<page>.xml, so
   * the page name also picks the output file.
   */
  private Document run(String page, String uim, String en, String fr) throws Exception {
    write("assemble/" + page + ".assemble", "<ASSEMBLE><UIM><PAGE>" + uim + "</PAGE></UIM>"
        + "<PROPERTIES><PROPERTIESFILE><PROPERTIES><LOCALE code=\"en\">" + en + "</LOCALE>"
        + "<LOCALE code=\"fr\">" + fr + "</LOCALE></PROPERTIES></PROPERTIESFILE></PROPERTIES>"
        + "</ASSEMBLE>");
    // The output folder is made before execute, so the task is not relied on to create it.
    file("topics").mkdirs();
    Assemble2DocbookTask task = inProject(new Assemble2DocbookTask());
    task.setInputDir(file("assemble").getPath());
    task.setOutputDir(file("topics").getPath());
    // With fr, titles, labels and help come from the fr LOCALE, so a key found only under en gives
    // no row, as appliesTheRowRules shows with F.EnOnly.
    task.setLocale("fr");
    task.execute();
    return parse(file("topics/" + page + ".xml"));
  }

  @Test
  public void writesTopicWithDescriptionAndTables() throws Exception {
    // The title comes through CONNECT/SOURCE, and field labels come either from a LABEL attribute
    // or from a CONNECT/SOURCE property. The labelled CONTAINER gets a row of its own, and the
    // ACTION_CONTROL goes to the links table.
    Document topic = run("Home",
        "<PAGE_TITLE><CONNECT><SOURCE PROPERTY=\"Title\"/></CONNECT></PAGE_TITLE>"
            + "<FIELD LABEL=\"F.Name\"/><FIELD><CONNECT><SOURCE PROPERTY=\"F.Birth\"/></CONNECT>"
            + "</FIELD><CONTAINER LABEL=\"C.Cases\"><FIELD/></CONTAINER>"
            + "<ACTION_CONTROL LABEL=\"A.Save\"/>",
        prop("Title", "Home"),
        prop("Title", "Accueil") + prop("Help.PageDescription", "About the page")
            + prop("F.Name", "Name") + prop("F.Name.Help", "Name help")
            + prop("F.Birth", "Birth") + prop("F.Birth.Help", "Birth help")
            + prop("C.Cases", "Cases") + prop("C.Cases.Help", "Cases help")
            + prop("A.Save", "Save") + prop("A.Save.Help", "Save help"));

    // topicname holds the page name, Home, not the localized title Accueil.
    assertEquals("Home", xpath(topic, "/section/topic/@topicname"));
    assertEquals("Accueil", xpath(topic, "/section/title"));
    assertEquals("About the page", xpath(topic, "/section/section[title='Description']/para"));
    assertEquals("The following table describes the fields on this page.",
        xpath(topic, FIELDS + "/blockinfo/abstract/para"));
    assertEquals("Fields and Columns", xpath(topic, FIELDS + "/title"));
    // The string value of a row joins the text of its entries, so NameDescription means the
    // entries Name and Description.
    assertEquals("NameDescription", xpath(topic, FIELDS + "/tgroup/thead/row"));
    // Three rows, for F.Name, F.Birth and C.Cases; the unlabelled FIELD inside the container adds
    // none.
    assertEquals(3, count(topic, FIELDS + "/tgroup/tbody/row"));
    assertEquals("NameName help", xpath(topic, FIELDS + "/tgroup/tbody/row[1]"));
    assertEquals("BirthBirth help", xpath(topic, FIELDS + "/tgroup/tbody/row[2]"));
    assertEquals("CasesCases help", xpath(topic, FIELDS + "/tgroup/tbody/row[3]"));
    assertEquals("The following table describes the links and actions on this page.",
        xpath(topic, LINKS + "/blockinfo/abstract/para"));
    assertEquals("Links and Actions", xpath(topic, LINKS + "/title"));
    assertEquals("SaveSave help", xpath(topic, LINKS + "/tgroup/tbody/row"));
  }

  @Test
  public void appliesTheRowRules() throws Exception {
    write("assemble/notes.txt", "not an assemble file");
    file("assemble/CVS").mkdirs();
    // Of the four fields, the duplicate F.Name gives one row, F.NoHelp has no .Help key and
    // F.EnOnly has only en values, so one row is expected. C.Actions holds only an action and adds
    // no field row, even with a label and help. Help.Fields.Abstract and Help.Links.Abstract
    // replace the default abstract texts.
    Document topic = run("Rules",
        "<FIELD LABEL=\"F.Name\"/><FIELD LABEL=\"F.Name\"/><FIELD LABEL=\"F.NoHelp\"/>"
            + "<FIELD LABEL=\"F.EnOnly\"/>"
            + "<CONTAINER LABEL=\"C.Actions\"><ACTION_CONTROL LABEL=\"A.Go\"/></CONTAINER>",
        prop("F.EnOnly", "English") + prop("F.EnOnly.Help", "English help"),
        prop("F.Name", "Name:") + prop("F.Name.Help", "Name help") + prop("F.NoHelp", "None")
            + prop("C.Actions", "Actions") + prop("C.Actions.Help", "Actions help")
            + prop("A.Go", "Go") + prop("A.Go.Help", "Go help")
            + prop("Help.Fields.Abstract", "Fields abstract")
            + prop("Help.Links.Abstract", "Links abstract"));

    assertEquals("[Rules.xml]", Arrays.toString(file("topics").list()));
    // With no PAGE_TITLE, the section title is empty.
    assertEquals("", xpath(topic, "/section/title"));
    // With no Help.PageDescription, no Description section is written.
    assertEquals(0, count(topic, "/section/section[title='Description']"));
    assertEquals(1, count(topic, FIELDS + "/tgroup/tbody/row"));
    // The label "Name:" is expected as "Name", without its trailing colon.
    assertEquals("Name", xpath(topic, FIELDS + "/tgroup/tbody/row/entry[1]"));
    assertEquals(1, count(topic, FIELDS + "/tgroup/tbody/row/entry[2]//para"));
    assertEquals("Fields abstract", xpath(topic, FIELDS + "/blockinfo/abstract/para"));
    assertEquals("Links abstract", xpath(topic, LINKS + "/blockinfo/abstract/para"));
    assertEquals("GoGo help", xpath(topic, LINKS + "/tgroup/tbody/row"));
  }

  @Test
  public void parsesLocaleCodes() {
    // A code of language only, or language_country, maps to that Locale. Anything after a second
    // underscore is dropped, as in en_GB_X. A country part shorter than two letters is dropped, as
    // in en_G.
    assertEquals(new Locale("en"), LocaleUtils.parseLocale("en"));
    assertEquals(new Locale("en", "GB"), LocaleUtils.parseLocale("en_GB"));
    assertEquals(new Locale("en", "GB"), LocaleUtils.parseLocale("en_GB_X"));
    assertEquals(new Locale("en"), LocaleUtils.parseLocale("en_G"));
    assertEquals(new Locale("en"), LocaleUtils.parseLocale("en_G_X"));
    // Surrounding spaces are trimmed; a one-letter language and a null code both give null.
    assertEquals(new Locale("fr", "CA"), LocaleUtils.parseLocale(" fr_CA "));
    assertNull(LocaleUtils.parseLocale("e"));
    assertNull(LocaleUtils.parseLocale(null));
  }
}
