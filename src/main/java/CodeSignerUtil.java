import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.security.MessageDigest;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

/**
 * Shared helpers: texts from CodeSignerBundle, the config file's place, the operating system,
 * and small file, component and certificate utilities.
 */
public class CodeSignerUtil {
    // the JDK's own PKCS#11 provider, configured per store by CodeSignerPKCS11
    public static Boolean has_pkcs11 = Security.getProvider("SunPKCS11") != null;

    public static String getRString(String key){
        return ResourceBundle.getBundle("CodeSignerBundle").getString(key);
    }

    // the XML config file in the user's home directory
    public static String getConfigFileName(){
        return System.getProperty("user.home") + File.separator + ".codesigner.xml";
    }

    private static String osName(){
        return System.getProperty("os.name").toLowerCase();
    }

    public static Boolean isWindows(){ return osName().contains("win"); }
    public static Boolean isMac(){ return osName().contains("mac"); }
    public static Boolean isUnix(){ String os = osName(); return os.contains("nix") || os.contains("nux") || os.contains("aix"); }

    // the text after the last dot, case kept, or null when the name has no dot
    public static String getFileExtension(File f){
        String name = f.getName();
        int i = name.lastIndexOf('.');
        return (i == -1) ? null : name.substring(i + 1);
    }

    // index of c in its parent, -1 when c is null or has no parent
    public static int getComponentIndex(Component c){
        if (c != null && c.getParent() != null){
            Container parent = c.getParent();
            for (int i = 0; i < parent.getComponentCount(); i++){
                if (parent.getComponent(i) == c) return i;
            }
        }
        return -1;
    }

    // SHA-1 of the encoded certificate, in hex
    public static String getThumbPrint(X509Certificate cert) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    // a path cut to at most max characters, keeping its end
    public static String truncateString(String s, int max){
        if (s.length() <= max) return s;
        return "..." + s.substring(s.length() - (max - 3));
    }
}
