package norvora.help.tools.anttasks;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class BookAssemblerTask extends Task {

  public void setChapterDir(String dir) {
    chapterDir = dir;
  }
  
  public void setBookInfoPath(String path) {
    bookInfoPath = path;
  }
  
  public void setMaxBookSize(float size) {
    maxBookSize = size; 
  }
  
  public void setOutputDir(String dir) {
    outputDir = dir;
  }
  
  public void execute() throws BuildException {
    
    if (chapterDir == null) 
      throw new BuildException("chapterDir not set");
    
    if (outputDir == null)
      throw new BuildException("outputDir not set");
    
    File dirChapter = new File(chapterDir);
    if (!dirChapter.exists() || !dirChapter.isDirectory()) {	
      throw new BuildException("chapterDir '" + chapterDir + "' not found.");
    }
    else {
      File[] inputChapterFiles = dirChapter.listFiles();
      Vector<File> chapterFiles = new Vector<File>();
      for (File inputChapterFile : inputChapterFiles) {
        chapterFiles.add(inputChapterFile);
      }
      
      // Files are sorted by path, which fixes chapter order and therefore how chapters are split
      // into books.
      Collections.sort(chapterFiles);

      if (chapterFiles.size() == 0) {
        System.out.println("No chapter files - nothing to do");
      } else {
        try {
          File curFile;
          Book curBook = null;
          for (int i = 0; i<chapterFiles.size(); i++) {
            curFile = chapterFiles.elementAt(i);

            // is this a new book?
            if (curBook == null) {
              // Every file in chapterDir is treated as a chapter, so books are written to
              // outputDir, where a later run does not read them back in.
              curBook = new Book(bookInfoPath, curFile, maxBookSize);
            } else {
              curBook.addChapterToBook(curFile);
            }
            
            // A book is written as soon as it goes over the limit, so every book holds at least
            // one chapter even if that chapter alone exceeds the size.
            if (curBook.reachedMaxSize()) {
              curBook.writeBook(outputDir);
              curBook = null;
            }
          } // done iterating over chapter files
          // write the last book, which has not reached the maximum size
          if (curBook != null) {
            curBook.writeBook(outputDir);
          }
        } catch (Exception e) {
          throw new BuildException(e);
          }
        System.out.println("Book assembly complete");
        
      } // Chapter files found 
    } // Chapter Directory found 

  }
  
  private String outputDir;
  private String chapterDir;
  private String bookInfoPath;
  /**
   * Default maximum is 1 MB when maxBookSize is not set.
   */
  private float maxBookSize = 1;/*mb*/
}
