/*
 * Builds chapter files from page files. execute sorts the pages in pagesDir by path and groups
 * neighbouring pages that share a chapter name into outputDir/<name>.xml. Each chapter is opened
 * by createNewChapterFile, filled by concatenatePageToChapter and closed by wrapupChapterFile.
 * These three methods share the outstr and outpw fields, so only one chapter can be open at a
 * time. Pages whose title holds no letter are skipped.
 */
package norvora.help.tools.anttasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ChapterizerTask extends Task {

  public void setOutputDir(String dir) {
    outputDir = dir;
  }
  
  public void setPagesDir(String dir) {
    pagesDir = dir;
  }
  
  public void execute() throws BuildException {
    
    if (pagesDir == null) 
      throw new BuildException("pagesDir not set");
    
    if (outputDir == null)
      throw new BuildException("outputDir not set");
    
    File dirPages = new File(pagesDir);
    if (!dirPages.exists() || !dirPages.isDirectory()) {	
      throw new BuildException("pagesDir '" + pagesDir + "' not found.");
    }
    else {
      File[] inputPagesFiles = dirPages.listFiles();
      Vector<File> pageFiles = new Vector<File>();
      for (File inputPagesFile : inputPagesFiles) {
        pageFiles.add(inputPagesFile);
      }
      
      // Sorting by pathname fixes the order of the pages. The loop below starts a new chapter
      // whenever a page's chapter name differs from the previous page's.
      Collections.sort(pageFiles);
      
      if (pageFiles.size() == 0) {
        System.out.println("No page files - nothing to do");
      } else {
        try {
          // The first page always opens the first chapter, so the loop starts at index 1.
          File curFile = pageFiles.elementAt(0);
          String chapterName = getChapterName(curFile);
          
          File chapterFile = createNewChapterFile(chapterName);
          concatenatePageToChapter(curFile, chapterFile);
          for (int i = 1; i<pageFiles.size(); i++) {
            curFile = pageFiles.elementAt(i);
            if (chapterName.equals(getChapterName(curFile))) {
              concatenatePageToChapter(curFile, chapterFile);
            }
            else {
              // The open chapter must be closed before createNewChapterFile replaces the shared
              // writer fields.
              wrapupChapterFile(chapterFile);
              chapterName = getChapterName(curFile);
              chapterFile = createNewChapterFile(chapterName);
              concatenatePageToChapter(curFile, chapterFile);
            }
          }
          wrapupChapterFile(chapterFile); // tidy up the last chapter
        } catch (Exception e) {
          throw new BuildException(e);
          }
        
        System.out.println("Chapterization complete");
      }
    } 
  }
  
  /**
   * The chapter name is the file name up to the first underscore, so Date_Entry.xml gives Date. A
   * name with no underscore uses the part before the first dot, so Date.xml also gives Date.
   */
  private String getChapterName(File f) {
    String fileName = f.getName();
    int index = fileName.indexOf('_');
    if (index == -1) {
      // Title pages (have the form <application>.<extension>)
      int dotIndex = fileName.indexOf(".");
      return fileName.substring(0, dotIndex);
    } else {
      return fileName.substring(0, index);
    }
    
  }
  
  // also used by Book to build book titles
  protected String getChapterNamePretty(String chapterNameTitleCase) {
    // A space goes before an uppercase letter that has a non-uppercase character after it or
    // before it, so letters inside an acronym stay together. For example, DateOf gives Date Of,
    // and HTMLPage gives HTML Page, since T, M and L have uppercase on both sides.
    StringBuffer chapterNamePretty = new StringBuffer(chapterNameTitleCase.substring(0, 1));
    int i;
    for(i = 1; i < chapterNameTitleCase.length() - 1; i++) {
      char prevCh = chapterNameTitleCase.charAt(i-1);
      char ch = chapterNameTitleCase.charAt(i);
      char nextCh = chapterNameTitleCase.charAt(i+1);
      
      if ((Character.isUpperCase(ch) && !Character.isUpperCase(nextCh)) 
          || (Character.isUpperCase(ch) && !Character.isUpperCase(prevCh))) {
        chapterNamePretty.append(" ").append(chapterNameTitleCase.substring(i, i+1));
      }
      else {
        chapterNamePretty.append(chapterNameTitleCase.substring(i, i+1));
      }
    }
    // After the loop, i is the last index; a one-character name has no character left to add.
    if (i < chapterNameTitleCase.length()) {
      chapterNamePretty.append(chapterNameTitleCase.substring(i, i+1));
    }
    return chapterNamePretty.toString();
  }
  
  private File createNewChapterFile(String chapterName) throws IOException {
    System.out.println("New chapter: " + chapterName);
    // createNewFile leaves an existing file in place, but the FileOutputStream then truncates it,
    // so the chapter is written from scratch.
    File chapterFile = new File(outputDir + File.separator + chapterName + ".xml");
    chapterFile.createNewFile();
    outstr = new FileOutputStream(chapterFile); 
    outpw = new PrintWriter(new OutputStreamWriter(outstr, "ISO-8859-1"));
    
    outpw.println("<chapter>");
    outpw.println("<title>" + getChapterNamePretty(chapterName) + "</title>");
    outpw.flush();
    
    return chapterFile;
  }
  
  private void concatenatePageToChapter(File pageFile, File chapterFile) throws IOException {
    if (pageFileHasNoTitle(pageFile)) {
      System.out.println("Skipping page with no title: " + pageFile.getAbsolutePath());
      return;
    }
    InputStreamReader freader = new InputStreamReader(new FileInputStream(pageFile), "ISO-8859-1");
    BufferedReader breader = new BufferedReader(freader);
    // Page lines are copied as text without parsing. Both the reader and the writer use
    // ISO-8859-1.
    for (String line = breader.readLine(); line != null; line = breader.readLine()) {
      outpw.println(line);
    }
    
    outpw.flush();
    breader.close();
    freader.close();
  }
  
  private void wrapupChapterFile(File chapterFile) throws IOException {
    // Closes the writer and stream that createNewChapterFile opened. outpw must not be used again
    // until the next chapter is created.
    outpw.println("</chapter>");
    outpw.flush();
    outpw.close();
    outstr.close();
  }
  
  private boolean pageFileHasNoTitle(File pageFile) throws IOException {
    InputStreamReader freader = new InputStreamReader(new FileInputStream(pageFile), "ISO-8859-1");
    BufferedReader breader = new BufferedReader(freader);
    for (String line = breader.readLine(); line != null; line = breader.readLine()) {
      if (line.indexOf("title") != -1) {
        // Adding 6 skips the word title and one more character, normally the > of <title>, so
        // <title>Dates</title> leaves Dates</title>.
        int ind1 = line.indexOf("title")+6;
        String title = line.substring(ind1, line.length());
        if (title.length() == 0) {
          breader.close();
          freader.close();
          return true; // this case occurs when the title is on the next line
        }
        else {
          char ch = title.charAt(0);
          // A letter found before a tag character or the second-to-last character counts as real
          // title text, so <title></title> is treated as having no title.
          for (int i = 0; i < title.length()-1 && ch != '<' && ch != '>' && ch != '/'; i++, ch = title.charAt(i)) {
            if (Character.isLetter(ch)) {
              breader.close();
              freader.close();
              return false;
            }
          }
          breader.close();
          freader.close();
          return true;
        }
      }
    }
    // A page where no line mentions title also counts as untitled.
    breader.close();
    freader.close();
    return true;
  }
  
  private String outputDir;
  private FileOutputStream outstr;
  private PrintWriter outpw;
  private String pagesDir;
}
