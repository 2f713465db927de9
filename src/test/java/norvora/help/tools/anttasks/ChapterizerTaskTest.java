/*
 * Checks ChapterizerTask, which groups the page sections in pages into one chapter file per name
 * prefix before the first underscore. Each chapter has a title spaced at capitals and copies the
 * sections of its pages.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

/**
 * Tests of ChapterizerTask.
 */
public class ChapterizerTaskTest extends TaskTestSupport {

  private void run(String pagesDir) {
    file("chapters").mkdirs();
    ChapterizerTask task = inProject(new ChapterizerTask());
    task.setPagesDir(file(pagesDir).getPath());
    task.setOutputDir(file("chapters").getPath());
    task.execute();
  }

  private void page(String name, String title) throws Exception {
    write("pages/" + name + ".xml", "<section><title>" + title + "</title></section>");
  }

  @Test
  public void groupsPagesIntoChaptersByPrefix() throws Exception {
    // Person, Person_home and Person_search share the Person chapter and appear in name order.
    // Person_blank, whose title is empty, is left out of it.
    page("Person_search", "Search");
    page("Person_home", "Home");
    page("Person", "People");
    page("DateOf_list", "D\u00e9but");
    page("Person_blank", "");

    run("pages");

    String[] names = file("chapters").list();
    Arrays.sort(names);
    assertEquals("[DateOf.xml, Person.xml]", Arrays.toString(names));
    // The exact chapter text is compared, line ends aside, so any extra whitespace or wrapping in
    // the output breaks this test.
    assertEquals("<chapter>\n<title>Date Of</title>\n"
        + "<section><title>D\u00e9but</title></section>\n</chapter>\n",
        read(file("chapters/DateOf.xml")).replace("\r", ""));
    assertEquals("<chapter>\n<title>Person</title>\n"
        + "<section><title>People</title></section>\n"
        + "<section><title>Home</title></section>\n"
        + "<section><title>Search</title></section>\n</chapter>\n",
        read(file("chapters/Person.xml")).replace("\r", ""));
  }

  @Test
  public void keepsAcronymsTogetherAndNeedsPagesDir() {
    // A run of capitals stays one word, so HTMLPage becomes "HTML Page", not one word per letter.
    assertEquals("HTML Page", new ChapterizerTask().getChapterNamePretty("HTMLPage"));
    try {
      // A missing pages folder must fail with a message containing "not found".
      run("missing");
      fail("no BuildException");
    } catch (BuildException e) {
      assertTrue(e.getMessage().contains("not found"));
    }
  }
}
