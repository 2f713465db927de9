package norvora.help.tools.anttasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * A docbook Book is made up of a series of chapters.
 * A book has an initial size and a maximum size in MB of
 * chapters that make up the book. Content after this size 
 * is dispersed into a new book.
 * 
 */
class Book {
  
  /**
   * Book stores an instance of Chapterizer to get chapter name 
   * prettified for display purposes in the book title.
   */
  private final ChapterizerTask ct;
  
  /**
   * Collection of chapter files that makes up the book
   */
  private final Vector<File> chapters;
  
  /**
   * DocBook file that contains commonly required information for a book
   */
  private final File bookInfo;
  
  /**
   * Title of the first chapter in this book, used in the book title
   */
  private final String  firstChapterName;
  
  /**
   * Title of the last chapter in this book, used in the book title
   */
  private String  lastChapterName;
  
  /**
   * Maximum size in bytes of chapters that this book can reference
   */
  private final double maxSize;
  
  /**
   * Current sum of the chapter sizes that have been added to this book
   */
  private double currentSize;
  
  /**
   * Constructor for a new book
   * 
   * @param bookInfoPath abs path to the DocBook file which contains appropriate
   * content required in every book
   * @param chapter initial chapter which will be the first chapter in this book
   * @param maxSizeMb the maximum combined size of all chapters in this book
   */
  public Book(String bookInfoPath, File chapter, float maxSizeMb) {
    // The limit is converted to bytes, e.g. 1.5 MB gives 1572864.
    maxSize = maxSizeMb * 1024*1024;
    ct = new ChapterizerTask();
    chapters = new Vector<File>();
    chapters.add(chapter);
    // Drops the last four characters, meaning a ".xml" extension, before prettifying; names
    // shorter than four characters throw.
    firstChapterName = ct.getChapterNamePretty(chapter.getName().substring(0, chapter.getName().length() - 4));
    lastChapterName =  ct.getChapterNamePretty(chapter.getName().substring(0, chapter.getName().length() - 4));
    bookInfo = new File(bookInfoPath);
    
    // Sizes are file lengths on disk in bytes, so the check compares the raw chapter files and not
    // the final output.
    currentSize = chapter.length();
  }
  
  /**
   * Builds the book title from the first and last chapter names
   * contained in the book.
   * Gets the chapter names prettified (from Chapterizer),
   * e.g. 'DateOf' is converted to 'Date Of'
   * 
   * @return title for this book
   */
  private String getBookTitle() {
    return firstChapterName + " - " + lastChapterName; 
  }
  
  /**
   * Add the given chapter to the book.
   * Updates the currentsize in bytes of all chapters contained in the book.
   * 
   * @param chapter to add to this book
   */
  public void addChapterToBook(File chapter) {
    lastChapterName = ct.getChapterNamePretty(chapter.getName().substring(0, chapter.getName().length() - 4));
    chapters.add(chapter);
    currentSize += chapter.length();
  }
  
  /**
   * Checks to see if this book has reached maximum size specified.
   * 
   * @return true if this books chapters have a total size greater than the maxsize in mb specified
   */
  public boolean reachedMaxSize() {
    // Strictly greater, so a book is closed by the chapter that takes it past the limit, and that
    // chapter stays in the book.
    return currentSize > maxSize;
  }
  
  /**
   * To be called when you don't want anymore chapters added to this book.
   * Stores this book in a new directory within an existing output directory,
   * in the order of the chapters.
   * 
   * The new directory will be titles appropriately along with the book file.
   * Currently the docbook extension .xml is given to the book file.
   * 
   * @param outputDir parent directory of the book directories to be added
   * @throws IOException
   */
  public void writeBook(String outputDir) throws IOException {
    // Create the book directory
    File bookDir = new File(outputDir + File.separator +  getBookTitle());
    // The directory is named after the book title, so two books with the same first and last
    // chapter names write to the same place.
    bookDir.mkdir();
    // Now create the book 
    File bookFile = new File(bookDir.getAbsolutePath() + File.separator + "book.xml");
    bookFile.createNewFile();
    
    System.out.println("Writing book file: " + bookFile.getAbsolutePath());
    
    // Write the chapters to the file.
    FileOutputStream outstr = new FileOutputStream(bookFile); 
    PrintWriter outpw = new PrintWriter(new OutputStreamWriter(outstr, "ISO-8859-1"));
    
    // Write DOCTYPE block
    outpw.println("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
    outpw.println("<!DOCTYPE book");
    outpw.println("PUBLIC \"-//OASIS//DTD DocBook XML V4.2//EN\"");
    outpw.println("\"http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd\">");
    
    // write the general book information
    
    outpw.println("<book role=\"user\">");
    // The book info file is copied verbatim after the title, so it must contain valid DocBook
    // content for inside a book element.
    outpw.println("<title>Norvora Help: " + getBookTitle() + "</title>");
    InputStreamReader freader = new InputStreamReader(new FileInputStream(bookInfo), "ISO-8859-1");
    BufferedReader breader = new BufferedReader(freader);
    for (String line = breader.readLine(); line != null; line = breader.readLine()) {
      outpw.println(line);
    }
    
    outpw.flush();
    
    // Iterate through the chapters
    for (int i=0; i < chapters.size(); i++) {
      File curChapter = chapters.elementAt(i);
      // Chapters are pulled in with XInclude on absolute paths, so the book only resolves while
      // the chapter files stay in place.
      outpw.println("<xi:include href=\"" + curChapter.getAbsolutePath() + "\"");
      outpw.println("xmlns:xi=\"http://www.w3.org/2003/XInclude\"/>");
    }
    
    outpw.println("</book>");
    outpw.flush();
    breader.close();
    freader.close();
    outpw.close();
    outstr.close();
  }
}
