/*
 * Carries one key store together with where it came from: its name or file, config text, type,
 * install directory and status flags. The flags and the stored exception are set after
 * construction to record whether a password is needed, whether a prompt was shown and what failed.
 */
import java.security.KeyStore;

public class CodeSignerKeyStore{
    private KeyStore ks;
    private String   name;
    private String   config;
    private String   type;
    private String   install_directory; // for nss stores
    private Boolean  need_password;
    private Boolean  pass_prompt_visible;    
    private Exception ex;
    
    /**
     * Starts with both flags false and no exception, whatever the other arguments.
     */
    public CodeSignerKeyStore(KeyStore k, String s, String c, String t, String id){
        ks = k;
        name = s;
        config = c;
        type = t;
        install_directory = id;        
        need_password = false;
        pass_prompt_visible = false;        
        ex = null;
    }
    
    public KeyStore getKeyStore(){ return ks; }
    public String getName(){ return name; }
    public String getType(){ return type; }
    public void setType(String t){ type = t; }
    public String getConfig(){ return config; }
    public String getInstallDir(){ return install_directory; }
    public Boolean needPassword(){ return need_password; }
    public Boolean passPromptVisible(){ return pass_prompt_visible; }
    public void setNeedPassword(Boolean b){ need_password = b; }
    public void setKeyStore(KeyStore k){ ks = k; }
    /**
     * Only sets the flag to true; no method clears it.
     */
    public void setPassPromptVisible(){ pass_prompt_visible = true; }
    public void setName(String s){ name = s; }
    public void setException(Exception e){ ex = e; }
    /**
     * Returns the exception's string form, or null when none was set.
     */
    public String getException(){ if(ex!=null) return ex.toString(); else return null; }
}
