/*
 * Checks ExtractTopicInfo, which reads every book.xml under the guides folder, follows its
 * XInclude of ch.xml, and writes each topic it finds to topics.xml. For each topic it records the
 * topic name, component, book and the title of the section that holds it. DocmakerTopic reads
 * those fields back from each written topic element.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import norvora.help.tools.util.DocmakerTopic;

import org.apache.tools.ant.BuildException;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Tests of ExtractTopicInfo.
 */
public class ExtractTopicInfoTest extends TaskTestSupport {

  /**
   * One chapter holds a topic in an outer section and one in a nested section, and the nested
   * title has a line break and spaces in it.
   */
  private static final String CHAPTER = "<chapter><title>Chapter</title>"
      + "<section><title>Outer</title><topic topicname=\"T1\">tbr</topic>"
      + "<section><title>Inner\n  part</title><topic topicname=\"T2\">tbr</topic></section>"
      + "</section></chapter>";

  /**
   * The book gets the given title markup and one XInclude of its chapter, which sits beside it as
   * ch.xml.
   */
  private void guide(String path, String bookTitles) throws Exception {
    write(path + "/book.xml", "<book>" + bookTitles + "<xi:include href=\"ch.xml\" "
        + "xmlns:xi=\"http://www.w3.org/2003/XInclude\"/></book>");
    write(path + "/ch.xml", CHAPTER);
  }

  private void run() {
    ExtractTopicInfo task = inProject(new ExtractTopicInfo());
    task.setGuidesDir(file("guides").getPath());
    task.setFile(file("topics.xml").getPath());
    task.execute();
  }

  private void assertTopic(Element e, String name, String section) {
    DocmakerTopic topic = new DocmakerTopic(e);
    assertEquals(name, topic.getTopicName());
    assertEquals("CompA", topic.getComponentName());
    assertEquals("User Guide", topic.getBookName());
    assertEquals(section, topic.getSectionName());
  }

  @Test
  public void indexesTopicsOfIncludedChapters() throws Exception {
    // The component is the first folder under guides, and the book title's spaces collapse to
    // "User Guide". Only two topics are expected in all, both from CompA, so the UsingOnlineHelp
    // guide adds none. The readme files are not taken as guides.
    guide("guides/CompA/Guides/User", "<title>\n  User\n    Guide </title>");
    guide("guides/UsingOnlineHelp/Help", "<title>Help</title>");
    write("guides/CompA/readme.txt", "not a guide");
    write("guides/CompA/Guides/readme.txt", "not a guide");

    run();

    NodeList topics = parse(file("topics.xml")).getElementsByTagName("topic");
    assertEquals(2, topics.getLength());
    assertTopic((Element) topics.item(0), "T1", "Outer");
    // The nested topic gets its own section's title, with the line break and spaces collapsed to
    // one space.
    assertTopic((Element) topics.item(1), "T2", "Inner part");
  }

  @Test
  public void refusesExistingOutputAndBookWithTwoTitles() throws Exception {
    // A book whose title check finds a chapter title as well must fail; the message shows the
    // wrapped exception's class.
    guide("guides/CompA/User", "<title>A</title><chapter><title>B</title></chapter>");
    try {
      run();
      fail("book with two titles accepted");
    } catch (BuildException e) {
      assertEquals("java.lang.Exception: Could not find title element for book.", e.getMessage());
    }

    // An existing topics.xml must be refused rather than overwritten.
    write("topics.xml", "old");
    try {
      run();
      fail("existing output overwritten");
    } catch (BuildException e) {
      assertEquals("Output file already exists.", e.getMessage());
    }
  }
}
