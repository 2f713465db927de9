package norvora.help.tools.anttasks;

import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Shared set-up of the task tests: a temporary folder, an Ant project for each task, and helpers
 * that write, read and query files.
 */
public abstract class TaskTestSupport {

  /**
   * Each test gets a fresh folder, which is deleted afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Gives the task a new, initialized project, as Ant does before setting attributes. */
  protected <T extends Task> T inProject(T task) {
    Project project = new Project();
    // init loads Ant's default tasks and properties, so tasks can rely on a non-null, set-up
    // project.
    project.init();
    task.setProject(project);
    return task;
  }

  /** A path under the temporary folder. */
  protected File file(String path) {
    return new File(tmp.getRoot(), path);
  }

  /** Writes text to a file under the temporary folder, creating its folders. */
  protected File write(String path, String text) throws IOException {
    File f = file(path);
    // file() always resolves under the temporary root, so there is always a parent folder.
    f.getParentFile().mkdirs();
    // ISO-8859-1 writes one byte per char, so the file length equals the text length. Chars above
    // 255 become '?'.
    Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    return f;
  }

  protected String read(File f) throws IOException {
    // Every byte decodes to exactly one char, so read returns what write stored.
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
  }

  protected Document parse(File f) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
  }

  /** Fails if this process still holds the file open, as /proc/self/fd shows where there is one. */
  protected void assertClosed(File f) throws IOException {
    // listFiles is null where there is no /proc, and then the loop runs zero times and the check
    // passes.
    File[] descriptors = new File("/proc/self/fd").listFiles();
    for (int i = 0; descriptors != null && i < descriptors.length; i++) {
      try {
        assertNotEquals(f.getCanonicalPath() + " left open", f.getCanonicalFile().toPath(),
            Files.readSymbolicLink(descriptors[i].toPath()));
      } catch (IOException e) {
        // the descriptor was closed after the listing
      }
    }
  }

  /** The string value of an XPath expression. */
  protected String xpath(Node node, String expr) throws Exception {
    // A path that matches nothing gives the empty string.
    return XPathFactory.newInstance().newXPath().evaluate(expr, node);
  }

  /** The number of nodes an XPath expression selects. */
  protected int count(Node node, String expr) throws Exception {
    // An expression that does not select nodes throws an XPathExpressionException rather than
    // returning 0.
    return ((NodeList) XPathFactory.newInstance().newXPath().evaluate(expr, node,
        XPathConstants.NODESET)).getLength();
  }
}
