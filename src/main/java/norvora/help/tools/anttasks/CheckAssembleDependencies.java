/*
 * Checks an assemble directory against the dependency files that the inherited include and exclude
 * patterns select under basedir. If the directory is absent, the task does nothing. If no file
 * matches, the whole directory is deleted. Otherwise each matching file is given to an
 * AssembleDependencySaxParser together with this task and the directory.
 */
package norvora.help.tools.anttasks;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

public class CheckAssembleDependencies extends MatchingTask {
  
  public void setBasedir(String dir) {
    basedir = dir;
  }

  public void setAssembledir(String dir) {
    assembleDirName = dir;
  }
  
  public void execute() throws BuildException {
    if(basedir == null) throw new BuildException("basedir not set");
    if(assembleDirName == null) throw new BuildException("assembledir not set");
    
    File assembleDir = new File(assembleDirName);
    if(!assembleDir.exists()) return;
    
    DirectoryScanner ds = getDirectoryScanner(new File(basedir));
    String[] files = ds.getIncludedFiles();
    if(files ==  null || files.length == 0) {
      log("No dependency files found.  Removing directory '" + assembleDirName + "'...");
      deleteDirectory(assembleDir);
      return;
    }
    else {
      for(String filename: files) {
         File dependencyFile = new File(basedir, filename);
         log("Checking dependency file '" + dependencyFile.getPath() + "'...");
         
         AssembleDependencySaxParser adsp = new AssembleDependencySaxParser(this, assembleDir, dependencyFile);
         adsp.parse();
      }
    }
  }
  
  private void deleteDirectory(File dir) {
    // listFiles returns null when the path is not a readable directory. The results of delete are
    // ignored, and the directory itself is removed last, after its contents.
    File[] files = dir.listFiles();
    
    if( files != null ) {
    for(File file: files) {
      if(file.isFile())
        file.delete();
      else
        deleteDirectory(file);
    }}
    
    dir.delete();
  }
  
  private String basedir;
  private String assembleDirName;
}
