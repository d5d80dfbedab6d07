/*
 * Gathers signing keystores into a shared static list that FindCerts rebuilds on each call: the
 * bundled test certificate, the Windows system store on Windows, one read-only PKCS#11 entry for
 * each NSS profile directory found under a per-platform folder, then the stores from
 * CodeSignerConfig. Each entry is a CodeSignerKeyStore that load_keystore first tries without the
 * user's password. If that fails the entry is kept and marked as needing a password, and
 * loadKeyStore later retries it with the typed one. Before a profile entry is configured, the
 * native libraries are loaded from an install directory read from a file in that profile.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPasswordField;

public class CollectCerts {

    /**
     * Entries keep the order they were added in, whether or not their keystore loaded.
     */
    static ArrayList<CodeSignerKeyStore> keystores = new ArrayList<CodeSignerKeyStore>();
    public static Boolean loaded_ff_libs = false;
    /**
     * Set after any load that used a typed password succeeded, whatever the keystore type; nothing
     * shown here sets it back to false.
     */
    public static Boolean pkcs11_password_has_succeeded_once = false;

    /**
     * Password for the bundled test.pfx read in loadTestCert.
     */
    public static String test_pass = "testpassword";

    /**
     * Records the outcome on csks instead of returning it: a setup error goes to setException, a
     * failed load only sets needPassword, and a successful one stores the KeyStore and clears
     * needPassword. PKCS#11 entries first register a provider built from csks's config, PKCS#12
     * and JKS entries are read from the file csks names, and any other type is loaded with a null
     * stream.
     */
    public static void
    load_keystore(CodeSignerKeyStore csks, JPasswordField pass) {
        FileInputStream in = null;
        char password[] = null;

        if (csks.getType().equals(CodeSignerConfig.KS_PKCS11)) {
            Provider provider = null;
            try {

                if (!CodeSignerUtil.has_pkcs11) {
                    csks.setException(new ClassNotFoundException());
                    return;
                }

                provider = CodeSignerPKCS11.getInstance(csks.getConfig());
            } catch (Exception ex) {
                csks.setException(ex);
                return;
            }

            try {
                Security.addProvider(provider);
            } catch (Exception ex) {
                Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
                csks.setException(ex);
                return;
            }
        }

        if (csks.getType().equals(CodeSignerConfig.KS_PKCS12)
                || csks.getType().equals(CodeSignerConfig.KS_JKS)) {
            try {
                in = new FileInputStream(csks.getName());
            } catch (FileNotFoundException ex) {
                Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
                csks.setException(ex);
                return;
            }
        }

        KeyStore ks = null;

        try {
            // The entry's type string is used as the KeyStore type, so it must be one an installed
            // provider knows.
            ks = KeyStore.getInstance(csks.getType());
        } catch (KeyStoreException ex) {
            Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
            csks.setException(ex);
            return;
        }

        if (pass != null) {
            password = pass.getPassword();
        } else {
            // With no field, a random password is tried: the base-36 digits of a random long, e.g.
            // 1295 gives "zz". In practice only a store that ignores the password loads this way;
            // any other is marked as needing one.
            Random r = new Random();
            password = Long.toString(Math.abs(r.nextLong()), 36).toCharArray();
        }

        try {
            ks.load(in, password);
            csks.setNeedPassword(false);

            //only turn this back true on password success within current application lifetime
            if (pass != null) {
                pkcs11_password_has_succeeded_once = true;
            }

            csks.setKeyStore(ks);
        } catch (Exception ex) {
            // Any load failure is taken as a wrong or missing password, and the exception is not
            // kept.
            csks.setNeedPassword(true);
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ex) {
                Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Retries csks with the typed password and returns it as a one-element list; the shared
     * keystores list is left unchanged.
     */
    public static ArrayList<CodeSignerKeyStore>
    loadKeyStore(CodeSignerKeyStore csks, JPasswordField pass) {
        load_keystore(csks, pass);
        ArrayList<CodeSignerKeyStore> ksa = new ArrayList<CodeSignerKeyStore>();
        ksa.add(csks);
        return ksa;
    }

    /**
     * Loads the bundled test.pfx as PKCS#12, appends it to keystores and returns it; on a failure
     * it returns null and adds nothing.
     */
    public static CodeSignerKeyStore loadTestCert() {

        CodeSignerKeyStore csks = new CodeSignerKeyStore(null, CodeSignerUtil.getRString("SELF SIGNED TEST CERTIFICATE"), null, CodeSignerConfig.KS_TEST, null);

        KeyStore ks = null;

        try {
            ks = KeyStore.getInstance(CodeSignerConfig.KS_PKCS12);
        } catch (KeyStoreException ex) {
            Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }

        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("test.pfx");

        try {
            ks.load(in, test_pass.toCharArray());
        } catch (Exception ex) {
            Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ex) {
                Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        csks.setNeedPassword(false);
        csks.setKeyStore(ks);
        keystores.add(csks);
        return csks;
    }

    /**
     * Like loadKeyStore, returns a one-element list and leaves keystores unchanged, but tries the
     * new entry without a password.
     */
    public static ArrayList<CodeSignerKeyStore>
    addPKCS12(String file) {
        CodeSignerKeyStore csks = new CodeSignerKeyStore(null, file, null, CodeSignerConfig.KS_PKCS12, null);
        load_keystore(csks, null);
        ArrayList<CodeSignerKeyStore> ksa = new ArrayList<CodeSignerKeyStore>();
        ksa.add(csks);
        return ksa;
    }

    /**
     * The entry is appended even when loading failed, so stores that need a password still show
     * up.
     */
    private static void
    add_keystore(String type, String name, String config, String firefox_install_directory) {
        CodeSignerKeyStore csks = new CodeSignerKeyStore(null, name, config, type, firefox_install_directory);
        load_keystore(csks, null);
        keystores.add(csks);
    }

    /**
     * Returns a fixed path on Mac. Otherwise it returns the text after the last comma, or failing
     * that after the last '=', from the first line that contains AppDir and has text after one of
     * them. For AppDir=/opt/b that is /opt/b. It returns null when no line fits or reading fails.
     */
    private static String
    find_firefox_install_directory(File profile_file) {

        if (CodeSignerUtil.isMac()) {
            return File.separator + "Applications" + File.separator + "Firefox.app" + File.separator + "Contents" + File.separator + "MacOS";
        }

        FileInputStream fstream = null;
        try {
            fstream = new FileInputStream(profile_file);

            // Get the object of DataInputStream
            DataInputStream in = new DataInputStream(fstream);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);

            String s;
            while ((s = br.readLine()) != null) {
                int n = s.lastIndexOf("AppDir");

                if (n >= 0) {
                    n = s.lastIndexOf(",");
                    if (n >= 0 && s.length() > n + 1) {
                        return s.substring(n + 1, s.length());
                    }
                    n = s.lastIndexOf("=");
                    if (n >= 0 && s.length() > n + 1) {
                        return s.substring(n + 1, s.length());
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            System.out.println("Exception: " + e);
        } finally {
            // closed on the returns inside the loop too
            try {
                if (fstream != null) fstream.close();
            } catch (IOException e) {
                System.out.println("Exception: " + e);
            }
        }
        return null;
    }

    /**
     * Loads the libraries on a helper thread and waits at most three seconds for it; the flag is
     * set only when the thread finishes.
     */
    public static void load_ff_libs(final String firefox_install_directory) {
        if (!loaded_ff_libs) {
            Thread libsthread = new Thread() {

                @Override
                public void run() {
                    if (CodeSignerUtil.isWindows()) {
                        // Libraries are loaded one at a time in this order; the first is tried
                        // only on Windows.
                        load_ff_lib(firefox_install_directory, libosname("mozcrt19"));
                    }
                    load_ff_lib(firefox_install_directory, libosname("nspr4"));
                    load_ff_lib(firefox_install_directory, libosname("plc4"));
                    load_ff_lib(firefox_install_directory, libosname("plds4"));
                    load_ff_lib(firefox_install_directory, libosname("nssutil3"));
                    load_ff_lib(firefox_install_directory, libosname("nssdbm3"));
                    load_ff_lib(firefox_install_directory, libosname("freebl3"));
                    load_ff_lib(firefox_install_directory, libosname("sqlite3"));
                    load_ff_lib(firefox_install_directory, libosname("mozsqlite3"));
                    load_ff_lib(firefox_install_directory, libosname("softokn3"));
                    loaded_ff_libs = true;
                }
            };

            libsthread.start();
            try {
                libsthread.join(3000);
            } catch (InterruptedException ex) {
                Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A library whose file does not exist is skipped without any message, and one that cannot be
     * linked is logged and skipped. System.load needs an absolute path, so ff_dir must be absolute.
     */
    private static void load_ff_lib(String ff_dir, String lib) {
        // path and f name the same file: f for the existence check, path for System.load.
        String path = ff_dir + File.separator + lib;

        try {
            File f = new File(ff_dir, lib);
            if (f.exists() == true) {
                System.load(path);
            }
        } catch (Exception | UnsatisfiedLinkError ex) {
            Logger.getLogger(CollectCerts.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * nspr4 becomes nspr4.dll on Windows, libnspr4.so on Unix and libnspr4.dylib on any other
     * system.
     */
    private static String libosname(String lib) {
        String prefix = "";
        String suffix = "";
        if (CodeSignerUtil.isWindows()) {
            suffix = ".dll";
        } else if (CodeSignerUtil.isUnix()) {
            suffix = ".so";
            prefix = "lib";
        } else { //mac os
            suffix = ".dylib";
            prefix = "lib";
        }
        return prefix + lib + suffix;
    }

    /**
     * Accepts dir only when it holds cert8.db and key3.db and also xpti.dat or compatibility.ini;
     * otherwise nothing is added. xpti.dat is read when both exist.
     */
    public static void
    examine_directory(File dir) {

        File cert8 = new File(dir, "cert8.db");
        File key3 = new File(dir, "key3.db");
        File xpti = new File(dir, "xpti.dat");
        File compatibility = new File(dir, "compatibility.ini");
        String config = null;
        String firefox_install_directory = null;

        if (cert8.exists() == false
                || key3.exists() == false) {
            return;
        }

        if (xpti.exists() == false && compatibility.exists() == false) {
            return;
        }

        firefox_install_directory = find_firefox_install_directory(xpti.exists() ? xpti : compatibility);

        if (firefox_install_directory == null) {
            return;
        }

        load_ff_libs(firefox_install_directory);

        // PKCS#11 configuration for the NSS soft token reading this profile directory; the JDK's
        // provider needs the library's absolute path, in the install directory found above
        String library = firefox_install_directory + File.separator + libosname("softokn3");

        // Backslashes become forward slashes, so C:\p\q is passed as configdir='C:/p/q'.
        String nssargs = "configdir='" + dir.toString().replace("\\", "/") + "'"
                + " flags=readOnly";

        // Settings are one per line, and nssArgs is double-quoted because its value holds spaces
        // and single quotes.
        config = "name=NSS\n"
                + "library=" + library + "\n"
                + "slot=2" + "\n"
                + "nssArgs=\"" + nssargs + "\"";
        add_keystore(CodeSignerConfig.KS_PKCS11, dir.toString(), config, firefox_install_directory);
    }

    /**
     * Depth first, checks dir before its children. Plain files are passed too and are rejected in
     * examine_directory, as they hold no cert8.db.
     */
    private static void
    traverse(File dir) {
        examine_directory(dir);
        if (dir.isDirectory() && dir.canRead()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                // When dir's lowercased path contains the localized DESKTOP string, none of its
                // children are visited.
                if (dir.toString().toLowerCase().contains(CodeSignerUtil.getRString("DESKTOP"))) {
                    continue;
                }
                traverse(new File(dir, children[i]));
            }
        }
    }

    /**
     * Clears and refills the shared list and returns that same object, so a later call changes the
     * list a caller already holds.
     */
    public static ArrayList
    FindCerts() {

        keystores.clear();

        String homedir = null;

        //add self signed test cerificate
        loadTestCert();

        if (CodeSignerUtil.isMac()) {
            homedir = System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + "Firefox";
        } else if (CodeSignerUtil.isWindows()) {
            add_keystore(CodeSignerConfig.KS_MS, CodeSignerUtil.getRString("MICROSOFT WINDOWS KEYSTORE"), "", "");
            homedir = System.getenv("APPDATA") + File.separator + "Mozilla" + File.separator + "Firefox";
        } else {
            homedir = System.getProperty("user.home") + File.separator + ".mozilla" + File.separator + "firefox";
        }

        if (homedir != null) {
            File search_root = new File(homedir);
            traverse(search_root);

            // Added stores are rebuilt from type and name alone, with no PKCS#11 config.
            CodeSignerKeyStore[] store_list = CodeSignerConfig.GetAddedKeyStores();
            for (int i = 0; i < store_list.length; i++) {
                add_keystore(store_list[i].getType(), store_list[i].getName(), null, null);
            }
        }
        return (keystores);
    }
}
