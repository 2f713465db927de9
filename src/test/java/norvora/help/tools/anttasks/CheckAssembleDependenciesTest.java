/*
 * Checks CheckAssembleDependencies, which reads DEPEND lists from the *.xml files under basedir.
 * It deletes each page's .assemble file in assembledir when one of the files it depends on is
 * newer than that file or missing. With no dependency files, it removes assembledir.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

/**
 * Tests of CheckAssembleDependencies.
 */
public class CheckAssembleDependenciesTest extends TaskTestSupport {

  /**
   * basedir may be null, to check that the task refuses to run without it.
   */
  private void run(String basedir, String assembledir) {
    CheckAssembleDependencies task = inProject(new CheckAssembleDependencies());
    task.setBasedir(basedir == null ? null : file(basedir).getPath());
    task.setAssembledir(file(assembledir).getPath());
    task.setIncludes("*.xml");
    task.execute();
  }

  /**
   * Builds one DEPEND element for a page, with one FILE per dependency path.
   */
  private static String depend(String page, File... files) {
    StringBuilder s = new StringBuilder("<DEPEND PAGE_ID=\"" + page + "\">");
    for (File f : files) {
      s.append("<FILE NAME=\"").append(f.getPath()).append("\"/>");
    }
    return s.append("</DEPEND>").toString();
  }

  @Test
  public void deletesAssembleFilesWithNewerOrMissingDependencies() throws Exception {
    // The time is cut to whole seconds, since some file systems keep modification times only to
    // the second. It is also set 100 s in the past so that t + 10000 is not in the future.
    long t = System.currentTimeMillis() / 1000 * 1000 - 100000;
    File newer = write("pages/Newer.uim", "");
    File older = write("pages/Older.uim", "");
    File olderToo = write("pages/OlderToo.vim", "");
    File[] assembles = {write("assemble/A.assemble", ""), write("assemble/B.assemble", ""),
        write("assemble/C.assemble", "")};
    for (File f : assembles) {
      f.setLastModified(t);
    }
    newer.setLastModified(t + 10000);
    older.setLastModified(t - 10000);
    olderToo.setLastModified(t - 10000);
    // A depends on a file 10 s newer and is deleted, B depends on a missing file and is deleted,
    // and C depends only on older files and stays.
    write("deps/deps.xml", "<DEPENDENCIES>" + depend("A", older, newer)
        + depend("B", file("pages/Gone.uim")) + depend("C", older, olderToo) + "</DEPENDENCIES>");

    run("deps", "assemble");

    assertFalse(assembles[0].exists());
    assertFalse(assembles[1].exists());
    assertTrue(assembles[2].exists());
  }

  @Test
  public void removesAssembleDirWithoutDependencyFilesAndSkipsMissingDir() throws Exception {
    // There is no .xml file under deps, so the first run removes the assemble folder. The second
    // run finds it missing and must not fail.
    write("assemble/A.assemble", "");
    write("deps/readme.txt", "");

    run("deps", "assemble");
    assertFalse(file("assemble").exists());

    run("deps", "assemble");
    assertFalse(file("assemble").exists());

    try {
      // A null basedir must fail with a message naming basedir.
      run(null, "assemble");
      fail("no BuildException without basedir");
    } catch (BuildException e) {
      assertTrue(e.getMessage().contains("basedir"));
    }
  }
}
