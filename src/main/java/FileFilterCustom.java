/*
 * Restricts a file chooser to the given extensions while still showing directories.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FileFilterCustom extends FileFilter {
 
    String[] extensions;
    String description;
 
    FileFilterCustom(String [] exts, String desc) {
      extensions = exts;
      description = desc;
    }
 
    /**
     * Directories always pass, so the user can browse into them. A file passes only if its
     * extension equals one in the list exactly; a file with no extension never passes.
     */
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String this_extension = CodeSignerUtil.getFileExtension(file);
        if (this_extension != null) {
            for(int i = 0; i < extensions.length; i++) {
                if (extensions[i].equals(this_extension)) {
                    return true;
                }
            }
        }
        return false;
    }
    // The description of this filter
    public String getDescription() {
        return description;
    }
}
