package norvora.help.tools.anttasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Generate a batch script that runs a DocMaker command in every directory
 * that contains guides.
 */
public class RecursiveDocmakerTask extends Task {

  private File baseDir;
  private String command;
  private String outScript;
  private String docmakerHome;
  private String javaHome;

  private Vector<File> docmakerParentDirs;

  // **************************************************************************
  // Setter methods
  // **************************************************************************

  public void setBaseDir(String arg) {
    baseDir = new File(arg);
  }

  public void setDocmakerHome(String arg) {
    docmakerHome = arg;
  }

  public void setJavaHome(String arg) {
    javaHome = arg;
  }

  public void setCommand(String arg) {
    command = arg;
  }

  public void setOutScript(String arg) {
    outScript = arg;
  }

  // **************************************************************************
  // Execute method
  // **************************************************************************
  @Override
  public void execute()
      throws BuildException {
    docmakerParentDirs = new Vector<File>();

    // Recursively find all output directories
    processDirectory(baseDir);

    File outputFile = new File(outScript);

    try {
      outputFile.createNewFile();
      FileOutputStream outstr = new FileOutputStream(outputFile);
      PrintWriter outpw = new PrintWriter(outstr);

      writeDocmakerHome(outpw);
      writeJavaHome(outpw);

      for (int i = 0; i < docmakerParentDirs.size(); i++) {
        File cur = docmakerParentDirs.elementAt(i);
        // The script uses Windows cmd syntax; "/d" lets cd change drive as well.
        outpw.println("cd /d \"" + cur.getAbsolutePath() + "\"");
        outpw.println("call " + command);
        // Stops at the first directory whose command fails and exits with its error level.
        outpw.println("if not %ERRORLEVEL%==0 goto FAIL");
      }

      outpw.println("goto END");
      outpw.println(":FAIL");
      outpw.println("echo An error has occurred running DocMaker.");
      outpw.println("exit %ERRORLEVEL%"); // Exit with error level DocMaker returned
      outpw.println(":END");
      outpw.flush();
      outpw.close();
      outstr.flush();
      outstr.close();

    } catch (IOException e) {
      throw new BuildException(e);
    }

  }

  /**
   * Write out as the DOCMAKER_HOME environment variable, if one has been set.
   */
  private void writeDocmakerHome(PrintWriter outpw) {
    if (validDir(docmakerHome)) {
      outpw.println("set DOCMAKER_HOME=" + docmakerHome);
    }
  }

  /**
   * Write out as the JAVA_HOME environment variable, if one has been set.
   */
  private void writeJavaHome(PrintWriter outpw) {
    if (validDir(javaHome)) {
      outpw.println("set JAVA_HOME=" + javaHome);
    }
  }

  private boolean validDir(String dirName) {
    boolean result = false;

    // Ignore unexpanded Ant property references
    if (dirName != null && !dirName.contains("${")) {
      File dir = new File(dirName);
      result = dir.isDirectory();
    }

    return result;
  }

  private void processDirectory(File dir) {
    // Does this directory contain a book xml?
    File bookXml = new File(dir.getAbsolutePath() + "//book.xml");

    if (bookXml.exists()) {
      // Add parent dir in the vector
      File parentDir = dir.getParentFile();

      if (!contains(parentDir)) {
        docmakerParentDirs.add(parentDir);
      }
    }

    // Process any subdirectories
    File[] contents = dir.listFiles();
    if (contents == null) {
      throw new BuildException("Cannot read directory " + dir.getAbsolutePath());
    }

    // Recursion continues beneath guide folders too, so nested book.xml files add their own
    // parents.
    for (File content : contents) {
      if (content.isDirectory()) {
        processDirectory(content);
      }
    }
  }

  private boolean contains(File dir) {
    for (int i = 0; i < docmakerParentDirs.size(); i++) {
      File cur = docmakerParentDirs.elementAt(i);
      if (cur.equals(dir)) {
        return true;
      }
    }

    return false;
  }
}
