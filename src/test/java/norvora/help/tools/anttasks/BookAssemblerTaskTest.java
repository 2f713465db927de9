/*
 * Checks BookAssemblerTask, which groups the chapter files in chapters into books under out. The
 * limit is MAX, 0.001 MB. Each book gets a folder named after its first and last chapters, holding
 * a book.xml that copies bookinfo.xml and XIncludes each chapter by its absolute path.
 */
package norvora.help.tools.anttasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.apache.tools.ant.BuildException;
import org.junit.Test;

/**
 * Tests of BookAssemblerTask.
 */
public class BookAssemblerTaskTest extends TaskTestSupport {

  /** 0.001 MB, 1048 bytes. */
  private static final float MAX = 0.001f;

  /**
   * Writes size 'x' characters; written as ISO-8859-1, that is size bytes. The content is not XML,
   * since the book only points to it.
   */
  private File chapter(String name, int size) throws Exception {
    char[] text = new char[size];
    Arrays.fill(text, 'x');
    return write("chapters/" + name + ".xml", new String(text));
  }

  private String[] run(String chapterDir) throws Exception {
    write("bookinfo.xml", "<bookinfo>\n<productname>P</productname>\n</bookinfo>");
    file("out").mkdirs();
    BookAssemblerTask task = inProject(new BookAssemblerTask());
    task.setChapterDir(file(chapterDir).getPath());
    task.setOutputDir(file("out").getPath());
    task.setBookInfoPath(file("bookinfo.xml").getPath());
    task.setMaxBookSize(MAX);
    task.execute();
    return list("out");
  }

  /**
   * File.list gives no fixed order, so names are sorted before they are compared.
   */
  private String[] list(String dir) {
    String[] names = file(dir).list();
    Arrays.sort(names);
    return names;
  }

  @Test
  public void splitsChaptersIntoBooks() throws Exception {
    // With sizes 600, 600 and 100 bytes, Alpha and DateOf are expected in one book and Gamma in
    // another. Names are split at capitals in folder names, so DateOf becomes Date Of.
    File alpha = chapter("Alpha", 600);
    File dateOf = chapter("DateOf", 600);
    File gamma = chapter("Gamma", 100);

    assertEquals("[Alpha - Date Of, Gamma - Gamma]", Arrays.toString(run("chapters")));
    // The chapter files stay in place after the run.
    assertEquals("[Alpha.xml, DateOf.xml, Gamma.xml]", Arrays.toString(list("chapters")));
    // Carriage returns are removed so the comparison holds for either line ending. The book has
    // role user, a title prefixed with "Norvora Help: ", the bookinfo lines unchanged and one
    // include per chapter in name order.
    String book = read(file("out/Alpha - Date Of/book.xml")).replace("\r", "");
    assertTrue(book, book.contains("<book role=\"user\">\n"
        + "<title>Norvora Help: Alpha - Date Of</title>\n"
        + "<bookinfo>\n<productname>P</productname>\n</bookinfo>\n"
        + "<xi:include href=\"" + alpha.getAbsolutePath() + "\"\n"
        + "xmlns:xi=\"http://www.w3.org/2003/XInclude\"/>\n"
        + "<xi:include href=\"" + dateOf.getAbsolutePath() + "\"\n"
        + "xmlns:xi=\"http://www.w3.org/2003/XInclude\"/>\n</book>\n"));
    book = read(file("out/Gamma - Gamma/book.xml"));
    assertTrue(book, book.contains("<xi:include href=\"" + gamma.getAbsolutePath() + "\""));
  }

  @Test
  public void largeChapterMakesItsOwnBookAndChapterDirIsNeeded() throws Exception {
    // A 2000-byte chapter, larger than MAX on its own, still gets a book of its own named Big -
    // Big.
    chapter("Big", 2000);
    chapter("Small", 100);

    assertEquals("[Big - Big, Small - Small]", Arrays.toString(run("chapters")));
    try {
      // A missing chapter folder must fail with a message containing "not found".
      run("missing");
      fail("no BuildException");
    } catch (BuildException e) {
      assertTrue(e.getMessage().contains("not found"));
    }
  }
}
