/*
 * Checks AssembleTask, which reads pages from the input folder and writes one .assemble file per
 * page into out. Each .assemble file holds the page with its included views inlined, and the
 * localized properties of the page and of each view taken from the xml folder. The tests cover the
 * normal case, pages that are not PAGE or have no properties, and a missing input folder.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Tests of AssembleTask.
 */
public class AssembleTaskTest extends TaskTestSupport {

  /**
   * One fr locale with a single property whose name fills %s.
   */
  private static final String PROPS =
      "<PROPERTIES><LOCALE code=\"fr\"><PROPERTY name=\"%s\" value=\"v\"/></LOCALE></PROPERTIES>";

  /**
   * Only the input folder varies; the UIM and properties folders stay fixed as pages and xml, even
   * when the input folder does not exist.
   */
  private void run(String inputDir) {
    file("out").mkdirs();
    AssembleTask task = inProject(new AssembleTask());
    task.setInputDir(file(inputDir).getPath());
    task.setUimDir(file("pages").getPath());
    task.setLocalizedPropsDir(file("xml").getPath());
    task.setOutputDir(file("out").getPath());
    task.execute();
  }

  @Test
  public void assemblesPageWithIncludedViewAndProperties() throws Exception {
    // Home.uim ends with an INCLUDE of Foot.vim, and the output has that VIEW as the last child of
    // PAGE. The properties files follow in order, the page's own first and then the view's.
    write("pages/Home.uim", "<PAGE><FIELD LABEL=\"F\"/><INCLUDE FILE_NAME=\"Foot.vim\"/></PAGE>");
    write("pages/Foot.vim", "<VIEW><ACTION_CONTROL LABEL=\"A\"/></VIEW>");
    write("pages/notes.txt", "not a page");
    write("xml/Home.xmllocalizedproperties", String.format(PROPS, "F"));
    write("xml/Foot.xmllocalizedproperties", String.format(PROPS, "A"));

    run("pages");

    assertEquals("[Home.assemble]", Arrays.toString(file("out").list()));
    Document assemble = parse(file("out/Home.assemble"));
    assertEquals("VIEW", xpath(assemble, "name(/ASSEMBLE/UIM/PAGE/*[last()])"));
    assertEquals("A", xpath(assemble, "/ASSEMBLE/UIM/PAGE/VIEW/ACTION_CONTROL/@LABEL"));
    assertEquals(2, count(assemble, "/ASSEMBLE/PROPERTIES/PROPERTIESFILE"));
    assertEquals("Home.xmllocalizedproperties",
        xpath(assemble, "/ASSEMBLE/PROPERTIES/PROPERTIESFILE[1]/@FILENAME"));
    assertEquals("F", xpath(assemble, "//PROPERTIESFILE[1]/PROPERTIES/LOCALE/PROPERTY/@name"));
    assertEquals("Foot.xmllocalizedproperties",
        xpath(assemble, "/ASSEMBLE/PROPERTIES/PROPERTIESFILE[2]/@FILENAME"));
  }

  @Test
  public void skipsPageWithoutPageElementAndMissingProperties() throws Exception {
    // Bad.uim has VIEW, not PAGE, at its root, so Bad.assemble is expected to be empty or absent.
    // Lone.uim has no properties file, so its output has PAGE but no PROPERTIESFILE. Neither
    // output may still be held open.
    write("pages/Bad.uim", "<VIEW/>");
    write("pages/Lone.uim", "<PAGE/>");

    run("pages");

    assertEquals(0, file("out/Bad.assemble").length());
    assertClosed(file("out/Bad.assemble"));
    assertClosed(file("out/Lone.assemble"));
    Document lone = parse(file("out/Lone.assemble"));
    assertEquals(1, count(lone, "/ASSEMBLE/UIM/PAGE"));
    assertEquals(0, count(lone, "//PROPERTIESFILE"));
  }

  @Test
  public void missingInputDirectoryFails() {
    try {
      // A missing input folder must fail with this exact message.
      run("missing");
      fail("no BuildException");
    } catch (BuildException e) {
      assertEquals("Input directory must exist", e.getMessage());
    }
  }
}
