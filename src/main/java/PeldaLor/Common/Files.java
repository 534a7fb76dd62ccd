/*
 * Wraps Swing file dialogs and plain file reading and writing. SelectFile and SelectDirectory run
 * a JFileChooser, using the caller's chooser when one is given, and return the approved choice or
 * null. ReadFile, WriteFile and WriteBinary either take a path directly or go through SelectFile,
 * with private helpers turning the selection into an open reader or writer. Failures are shown to
 * the user in JOptionPane message boxes and reach callers only as a null or false return instead
 * of a propagated IOException.
 */
package PeldaLor.Common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class Files {
  
  // Just preferred_name without a path string generates file with the preferred_name in JFileChooser() current path.
  // By JFileChooser() programmer can display a different default path "before" calling SelectFile().  	
  // JFileChooser dialog can be an OPEN dialog OR a SAVE dialog.
  public static File SelectFile(
		JFileChooser jFile_chooser
	   ,boolean      is_open_dialog
	   ,String       preferred_name
	   ,FileFilter   filFilter
      ) {
    // A fresh chooser is made first and swapped for the caller's when one is passed, so state such
    // as the current directory carries over only when the caller reuses a chooser.
    JFileChooser file_chooser = new JFileChooser();    
    if(jFile_chooser != null) {
   	  file_chooser = jFile_chooser;  
    }
	// A null name leaves any selection already on a reused chooser in place.
	if(preferred_name != null) file_chooser.setSelectedFile(new File(preferred_name));
	file_chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    int ret_value = 0;
	
	file_chooser.setFileFilter(filFilter);
	if(is_open_dialog) ret_value = file_chooser.showOpenDialog(null);
	else               ret_value = file_chooser.showSaveDialog(null);  
	// The filter is taken back off the chooser once the dialog closes, which matters when the
	// caller passes in a chooser it keeps using.
	file_chooser.removeChoosableFileFilter(filFilter);
	// Cancel, close and error results all map to null.
	if(ret_value == JFileChooser.APPROVE_OPTION) {
	  return file_chooser.getSelectedFile();		
	} else {
	  return null;	
	}

  }

  public static File SelectDirectory(
		JFileChooser jFile_chooser
	   ,boolean      is_open_dialog
	   ,String       preferred_name
	   ,boolean      ask_create_preferred_directory
      ) {
	JFileChooser file_chooser = new JFileChooser();
	if(jFile_chooser != null) {
	  file_chooser = jFile_chooser;  
	}
	int ret_value = 0;
	
	file_chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	if(is_open_dialog) {
	  ret_value = file_chooser.showOpenDialog(null);
	} else {
      ret_value = file_chooser.showSaveDialog(null);
	}  
	if(ret_value == JFileChooser.APPROVE_OPTION) {
      File select_dir = file_chooser.getSelectedFile();
      // The create prompt appears only when asked for and for a non-empty preferred_name.
      if(ask_create_preferred_directory && preferred_name != null && !preferred_name.isEmpty()){
    	// showConfirmDialog offers Yes, No and Cancel; only Yes creates the directory.
    	if(JOptionPane.showConfirmDialog(null, 
    			String.format("<html>Do you want to create the new directory \"%s\" here?</html>",preferred_name)) == JOptionPane.YES_OPTION) {
          try {
  		    // The new directory is made inside the selected one, so choosing /data with "run1"
  		    // creates /data/run1; createDirectory fails if it already exists or the parent is
  		    // missing, and that exception is only shown, not returned.
  		    java.nio.file.Files.createDirectory(select_dir.toPath().resolve(preferred_name));
          } catch(Exception e) {
    	    JOptionPane.showMessageDialog(null, e.toString());
        }	
    	}
        
      }	    
      // Returns the selected parent even when a subdirectory was just created, so callers must
      // resolve preferred_name themselves.
      return select_dir;
    } else {
      return null;
    }

  }
  
  /**
   * Opens the file picked in an open dialog for reading; the reader uses the platform default
   * charset and the caller must close it. Returns null on cancel or when the file cannot be
   * opened.
   */
  private static BufferedReader vOpenFileWithChooser(
		JFileChooser file_chooser
	   ,FileFilter   file_filter
     ) {
	BufferedReader reader          = null;
	File           return_selected = SelectFile(file_chooser, true, null, file_filter);
	if(return_selected != null) {
	  try {
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(return_selected.getAbsolutePath())));
	    return reader;
	  } catch(Exception e) {
        JOptionPane.showMessageDialog(null,String.format("Error accessing file: \n%s\n", e.getMessage()));
        return null;		  
	  }
	} else {
      return null;
	}
  }
  
  /**
   * Returns the whole file with every line ending turned into "\n", including after the last line,
   * so "a\r\nb" reads as "a\nb\n". Returns null on cancel, on a null or empty path, or after an
   * IOException such as a missing file, and "" for an empty file.
   */
  public static  String ReadFile(
		 boolean     with_file_chooser
	    ,FileFilter  file_filter
	    ,String      file_path_name
	  ) {
	try {
      String         ret_str          = null;
      BufferedReader reader           = null;
      
      String line                     = null;
      if(with_file_chooser) {
        JFileChooser file_chooser = new JFileChooser();
    	reader = vOpenFileWithChooser(file_chooser, file_filter);
      } else {
        if(file_path_name == null || file_path_name.isEmpty()) {
          return null;	
        }
    	File file = new File(file_path_name);  
    	reader = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsolutePath())));;
      }
      if(reader != null){
        ret_str = "";
        try {
	    while ((line = reader.readLine()) != null) {
          ret_str += line + "\n";
	    }
        } finally {
	    // Closing in finally releases the file even if readLine throws; that IOException then
	    // reaches the outer catch.
	    reader.close();
        }
	  } 
      
      return ret_str;
    } catch (IOException e) {
      JOptionPane.showMessageDialog(null, "Error occured in reading from a file.");
      return null;
    }	  
  }
  
  /**
   * Opens the file chosen in a save dialog for writing, adding extension to the chosen path, so
   * "data" with ".csv" becomes "data.csv". With append true new data goes after existing content,
   * otherwise the file is truncated. The writer uses the platform default charset and the caller
   * must close it.
   */
  private static BufferedWriter vSaveFileWithChooser(
 		 JFileChooser file_chooser
 	    ,FileFilter   file_filter
 	    ,String       preferred_file_name
 	    ,String       extension
 	    ,boolean      append
      ) {
	BufferedWriter writer          = null;
	File           return_selected = SelectFile(file_chooser, false, preferred_file_name, file_filter); 
	if(return_selected != null) {
	  try {
		if(extension != null && !extension.isEmpty()) {
		  File return_selected_ext = new File(return_selected.getPath() + extension);
		  return_selected = return_selected_ext;
		}
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(return_selected.getAbsolutePath(), append)));
	    return writer;
	  } catch(Exception e) {
        JOptionPane.showMessageDialog(null, String.format("Error accessing file: \n%s\n", e.getMessage()));
        return null;		  
	  }
	} else {
      return null;
	}
  }

  /**
   * Writes wdata either straight to preferred_file_name+extension or to a file chosen in a new
   * save dialog, returning true on success.
   */
  public static boolean WriteFile    (
     boolean      with_file_chooser
	,FileFilter   file_filter
	,String       preferred_file_name
    ,String       extension
	,boolean      append
	,String       wdata
    ) {
	 try {
      BufferedWriter writer           = null;
      if(!with_file_chooser) {
        File file = new File(preferred_file_name+extension);
        try {
        // createNewFile returns true only when it made the file, so a new file is written from
        // empty; for an existing file the FileWriter append flag decides between adding to the end
        // and overwriting, while writer.append and writer.write both just emit wdata.
        if(file.createNewFile()) {
          writer = new BufferedWriter(new FileWriter(file));
          writer.write(wdata);
        } else {
		  writer = new BufferedWriter(new FileWriter(file, append));
    	  if(append)  writer.append(wdata);
    	  else         writer.write(wdata);
        }
        } finally {
    	if(writer != null) writer.close();  
        }
        // The direct-path branch returns here, so the code below runs only for the chooser branch.
        return true;
      } else {
        JFileChooser file_chooser = new JFileChooser();
    	writer = vSaveFileWithChooser(file_chooser, file_filter, preferred_file_name, extension, append);
      }
      // A null writer means the dialog was cancelled or the file failed to open, so cancelling
      // also shows this error box.
      if(writer != null) {
        try {
        if(append) {
          writer.append(wdata);
        } else {
          writer.write(wdata);
        }
        } finally {
        writer.close();  
        }
        return true;
      } else {
        JOptionPane.showMessageDialog(null, "Error occured in preparing a file.");
    	return false;
      }
    } catch (IOException e) {
      JOptionPane.showMessageDialog(null, "Error occured in writing strings to a file.");
      return false;
    }	  
  }
  
  /**
   * Works like the boolean overload but takes the caller's chooser, so its directory and settings
   * carry over; a null chooser writes straight to preferred_file_name+extension.
   */
  public static boolean WriteFile    (
		 JFileChooser file_chooser
	    ,FileFilter   file_filter
	    ,String       preferred_file_name
	    ,String       extension
		,boolean      append
		,String       wdata
	  ) {
	if(file_chooser == null) {
      return WriteFile(false, file_filter, preferred_file_name, extension, append, wdata);
    } else { 
	  try {
        BufferedWriter writer = vSaveFileWithChooser(file_chooser, file_filter, preferred_file_name, extension, append);
        if(writer != null) {
          try {
          if(append) {
            writer.append(wdata);
          } else {
            writer.write(wdata);
          }
          } finally {
          writer.close();  
          }
          return true;
        } else {
          JOptionPane.showMessageDialog(null, "Error occured in preparing a file.");
          return false;
        }
      } catch (IOException e) {
        JOptionPane.showMessageDialog(null, "Error occured in writing strings to a file.");
        return false;
      }	  
    }
  }
  
  public static  String RemoveFileExtension(String filename, boolean remove_all_extensions) {
    if (!Utils.IsStringValid(filename)) {
      return filename;
    }
    String extPattern;
    // The lookbehind skips a dot at the very start, so ".bashrc" is kept. Removing all strips from
    // the first other dot, "a.tar.gz" becoming "a"; otherwise only the last goes, giving "a.tar".
    if(remove_all_extensions) extPattern = "(?<!^)[.]" + ".*";
    else                      extPattern = "(?<!^)[.]" + "[^.]*$";
    return filename.replaceAll(extPattern, "");
  }
  
  /**
   * Byte counterpart of WriteFile. In the chooser branch the dialog is preselected with
   * preferred_file_name+extension and the chosen file is used as is, without adding extension
   * again.
   */
  public static boolean WriteBinary  (
		 boolean      with_file_chooser
	    ,FileFilter   file_filter
	    ,String       preferred_file_name
        ,String       extension
	    ,boolean      append
	    ,byte[]       wdata
       ) {
	try {
      FileOutputStream writer = null;
      if(!with_file_chooser) {
        File file = new File(preferred_file_name+extension);
        // Same createNewFile rule as WriteFile: a new file is written from empty, an existing one
        // is appended to or truncated according to append.
        if(file.createNewFile()) {
          writer = new FileOutputStream(file);
        } else {
    	  writer = new FileOutputStream(file, append);
        }
        try {
        writer.write(wdata);
        } finally {
    	writer.close();  
        }
        return true;
      } else {
        JFileChooser file_chooser = new JFileChooser();
        File selected = SelectFile(file_chooser, false, preferred_file_name+extension, file_filter);
        if(selected != null) {
    	  writer = new FileOutputStream(selected, append);
        }
      }
      
      // Reached only from the chooser branch; null here means the dialog was cancelled.
      if(writer != null) {
        try {
        writer.write(wdata);
        } finally {
        writer.close();  
        }
        return true;
      } else {
        JOptionPane.showMessageDialog(null, "Error occured in preparing a file.");
    	return false;
      }
    } catch (IOException e) {
      JOptionPane.showMessageDialog(null, "Error occured in writing binary to a file.");
      return false;
    }	  
  }	
}
