/*
 * Checks LocalizedProperties2Xml, which turns each properties bundle in the resources folder into
 * a .xmllocalizedproperties file. Each file holds one LOCALE for the root bundle and one per
 * listed locale. The tests cover the values written, the command-line main, and when outputs are
 * removed, kept or rewritten from modification times.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Tests of LocalizedProperties2Xml on the bundles in src/test/resources, which are on the class
 * path as ResourceBundle needs.
 */
public class LocalizedProperties2XmlTest extends TaskTestSupport {

  /**
   * The folder of Page.uim on the class path, which also holds the Page and View bundles.
   */
  private final File propertiesDir = resourceFile("Page.uim").getParentFile();

  /**
   * Turns a class-path resource into a File; this only works while resources are plain files, and
   * any failure is raised as IllegalStateException.
   */
  private static File resourceFile(String name) {
    try {
      return new File(LocalizedProperties2XmlTest.class.getResource("/" + name).toURI());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private File run(String outputDir) {
    LocalizedProperties2Xml task = inProject(new LocalizedProperties2Xml());
    // The list has a space after the comma, which the task must ignore to find fr.
    task.setLocaleList("en, fr");
    task.setPropertiesDir(propertiesDir.getPath());
    task.setOutputDir(file(outputDir).getPath());
    task.execute();
    return file(outputDir);
  }

  @Test
  public void writesRootAndListedLocalesWithFrenchValues() throws Exception {
    // Only the Page and View bundles give output files.
    File out = run("out");

    String[] names = out.list();
    Arrays.sort(names);
    assertEquals("[Page.xmllocalizedproperties, View.xmllocalizedproperties]",
        Arrays.toString(names));
    Document page = parse(new File(out, "Page.xmllocalizedproperties"));
    // Three LOCALE elements are expected, in order: the root bundle with an empty code, then en,
    // then fr.
    assertEquals(3, count(page, "/PROPERTIES/LOCALE"));
    assertEquals("", xpath(page, "/PROPERTIES/LOCALE[1]/@code"));
    assertEquals("en", xpath(page, "/PROPERTIES/LOCALE[2]/@code"));
    assertEquals("fr", xpath(page, "/PROPERTIES/LOCALE[3]/@code"));
    assertEquals("Home", xpath(page, "//LOCALE[@code='en']/PROPERTY[@name='Title']/@value"));
    assertEquals("Accueil", xpath(page, "//LOCALE[@code='fr']/PROPERTY[@name='Title']/@value"));
    assertEquals("Name", xpath(page, "//LOCALE[@code='fr']/PROPERTY[@name='Name']/@value"));
    assertEquals(0, count(page, "//PROPERTY[@name='Extra']"));
  }

  @Test
  public void mainWritesTheSameFileAndChecksItsArguments() throws Exception {
    File byTask = run("task");
    // main takes the locale list, output folder and properties folder in that order, and must
    // write the same text as the task.
    LocalizedProperties2Xml.main(new String[] {"en, fr", file("main").getPath(),
        propertiesDir.getPath()});
    assertEquals(read(new File(byTask, "Page.xmllocalizedproperties")),
        read(file("main/Page.xmllocalizedproperties")));

    try {
      // With two arguments, main must fail with a message starting with its usage line.
      LocalizedProperties2Xml.main(new String[] {"en", "out"});
      fail("two arguments accepted");
    } catch (BuildException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Usage: LocalizedProperties2Xml"));
    }
  }

  @Test
  public void removesOutputWithoutPropertiesAndKeepsUpToDateOutput() throws Exception {
    // Bare has no bundle, so its output is removed. Page's output is 10 s newer than both Page
    // files, so it keeps its old text.
    File bare = write("out/Bare.xmllocalizedproperties", "old");
    File page = write("out/Page.xmllocalizedproperties", "old");
    long t = System.currentTimeMillis() / 1000 * 1000 - 100000;
    resourceFile("Page.properties").setLastModified(t - 20000);
    resourceFile("Page_fr.properties").setLastModified(t - 20000);
    page.setLastModified(t - 10000);
    // PageX.properties is newer, but it is not a file of bundle "Page".
    resourceFile("PageX.properties").setLastModified(t);

    run("out");

    assertFalse(bare.exists());
    assertEquals("old", read(page));

    // Page_fr is now 10 s newer than the output, so the second run rewrites it with the fr values.
    resourceFile("Page_fr.properties").setLastModified(t);
    run("out");
    assertTrue(read(page).contains("Accueil"));
  }
}
