/*
 * Checks RecursiveDocmakerTask, which walks the help folder for book.xml guides and writes a batch
 * script into docmaker.bat. The script sets DOCMAKER_HOME and JAVA_HOME, then changes to each
 * folder that holds guides and calls the command there once.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Tests of RecursiveDocmakerTask.
 */
public class RecursiveDocmakerTaskTest extends TaskTestSupport {

  /**
   * Returns the script's text so the tests can count its lines.
   */
  private String run(String docmakerHome, String javaHome) throws Exception {
    RecursiveDocmakerTask task = inProject(new RecursiveDocmakerTask());
    task.setBaseDir(file("help").getPath());
    task.setCommand("docmaker.bat");
    task.setDocmakerHome(docmakerHome);
    task.setJavaHome(javaHome);
    task.setOutScript(file("docmaker.bat").getPath());
    task.execute();
    return read(file("docmaker.bat"));
  }

  /**
   * Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus one; "a,b,"
   * split on "," gives three pieces, so 2.
   */
  private static int occurrences(String text, String part) {
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  public void runsCommandOnceInEachFolderOfGuides() throws Exception {
    // CompA holds two guide folders but gets one cd, CompB/Nested holds one, and CompC has no
    // book.xml. That makes two cd lines and two calls in all.
    write("help/CompA/Guide1/book.xml", "");
    write("help/CompA/Guide2/book.xml", "");
    write("help/CompB/Nested/Guide3/book.xml", "");
    write("help/CompC/notes.txt", "");
    file("docmaker").mkdirs();
    file("java").mkdirs();

    String script = run(file("docmaker").getPath(), file("java").getPath());

    // Each set line is expected to end with a bare \n.
    assertEquals(1, occurrences(script, "set DOCMAKER_HOME=" + file("docmaker").getPath() + "\n"));
    assertEquals(1, occurrences(script, "set JAVA_HOME=" + file("java").getPath() + "\n"));
    assertEquals(1, occurrences(script, "cd /d \"" + file("help/CompA").getAbsolutePath() + "\""));
    assertEquals(1,
        occurrences(script, "cd /d \"" + file("help/CompB/Nested").getAbsolutePath() + "\""));
    assertEquals(2, occurrences(script, "cd /d"));
    assertEquals(2, occurrences(script, "call docmaker.bat"));
  }

  @Test
  public void leavesOutUnexpandedAndMissingHomes() throws Exception {
    file("help").mkdirs();
    // A folder that exists under the unexpanded name is still left out.
    file("${docmaker.home}").mkdirs();
    // A home path still holding ${ is left out even though that folder exists, and a missing Java
    // folder is left out too. So the script has no set line at all.
    String script = run(file("${docmaker.home}").getPath(), file("nojava").getPath());
    assertFalse(script, script.contains("set "));
  }
}
