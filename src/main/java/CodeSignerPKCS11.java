import java.security.Provider;
import java.security.Security;

public class CodeSignerPKCS11 {
    /**
     * The configuration text is handed inline ("--" prefix) to the JDK's own SunPKCS11 provider,
     * which returns a new provider configured with it.
     */
    public static Provider getInstance(String cfg){
        return Security.getProvider("SunPKCS11").configure("--" + cfg);
    }
}
