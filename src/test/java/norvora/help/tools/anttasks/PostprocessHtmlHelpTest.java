/*
 * Checks PostprocessHtmlHelp, which rewrites the HTML files in the help folder whose names start
 * with DMN_. It changes the numbers in their bold headings and leaves all other files untouched.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Tests of PostprocessHtmlHelp.
 */
public class PostprocessHtmlHelpTest extends TaskTestSupport {

  /**
   * Two bold texts are filled in by format; the third, "Table 2 Fields", is fixed and expected
   * unchanged.
   */
  private static final String HTML = "<html><body><p><b>%s</b></p><p><b>%s</b></p>"
      + "<p><b>Table 2 Fields</b></p></body></html>";

  private void run() {
    PostprocessHtmlHelp task = inProject(new PostprocessHtmlHelp());
    task.setHelpDir(file("html").getPath());
    task.execute();
  }

  @Test
  public void replacesFirstNumberInBoldTags() throws Exception {
    // "Segment 6.2 summary" is expected to become "Segment - summary" and "Step 3. Run" to become
    // "Step - Run". The number, with its dots, turns into a dash, while "Table 2 Fields" keeps its
    // number.
    File page = write("html/DMN_page.html",
        String.format(HTML, "Segment 6.2 summary", "Step 3. Run"));

    run();

    assertClosed(page);
    String html = read(page);
    assertTrue(html, html.contains("<b>Segment - summary</b>"));
    assertTrue(html, html.contains("<b>Step - Run</b>"));
    assertTrue(html, html.contains("<b>Table 2 Fields</b>"));
  }

  @Test
  public void leavesOtherFilesAsTheyWere() throws Exception {
    // help.html lacks the DMN_ prefix, and DMN_plain has no numbers in its headings, so both must
    // stay byte for byte the same.
    String other = String.format(HTML, "Segment 6.2 summary", "Step 3. Run");
    String plain = String.format(HTML, "Segment summary", "Step Run");
    write("html/help.html", other);
    write("html/DMN_plain.html", plain);

    run();

    assertEquals(other, read(file("html/help.html")));
    assertEquals(plain, read(file("html/DMN_plain.html")));
  }
}
