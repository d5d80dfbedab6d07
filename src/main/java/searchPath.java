import java.io.File;

/**
 * Looks for a file of the given name in the PATH entries, in their order.
 */
public class searchPath {
    private String location = null;

    public searchPath(String name) {
        String path = System.getenv("PATH");
        if (path == null) return;
        for (String dir : path.split(File.pathSeparator)) {
            File f = new File(dir, name);
            if (f.isFile()) {
                location = f.getAbsolutePath();
                return;
            }
        }
    }

    // the absolute path of the first match, or null
    public String getLocation() {
        return location;
    }
}
