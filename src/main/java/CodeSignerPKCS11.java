import java.io.ByteArrayInputStream;
import java.security.Provider;

import sun.security.pkcs11.SunPKCS11;

public class CodeSignerPKCS11 {
    /**
     * The configuration text is encoded with the platform default charset.
     */
    public static Provider getInstance(String cfg){
        return new SunPKCS11(new ByteArrayInputStream(cfg.getBytes()));
    }
}
