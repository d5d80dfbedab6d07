/*
 * Runs a four-page setup wizard for a code-signing project, with pages built on demand by getPanel
 * and the project saved by finish. The application page picks an application type, the file to
 * sign and, for APP_AIR, a source directory, and locates the matching signing tool from the saved
 * config or by searching the path. The key page lists the keystores from CollectCerts and lets the
 * user unlock, add or remove them, filtering keys by the type chosen earlier. All pages write
 * their results into one shared map, and setProblem reports what still blocks progress, with null
 * clearing it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CodeSignerWizard extends Wizard {
    /**
     * Extension lists are paired with the description string that follows each, and every pair
     * goes to FileFilterCustom to restrict a file chooser.
     */
    String filter_authenticode[] = {"cab", "cat", "ctl", "dll", "exe", "ocx"};
    String filter_authenticode_desc = "*.cab, *.cat, *.ctl, *.dll, *.exe, *.ocx";
    String filter_kernel[] = {"sys", "cat", "cab"};
    String filter_kernel_desc = "*.sys, *.cat, *.cab";
    String filter_java[] = {"jar"};
    String filter_java_desc = "JAR Files";
    String filter_adobe[] = {"xml"};
    String filter_adobe_desc = "XML Application Files";
    String filter_p12[] = {"p12", "pfx", "pkc12"};
    String filter_p12_desc = "PKCS12 Files";
    String filter_windows_exe[] = {"exe", "bat"};
    String filter_windows_exe_desc = "*.exe, *.bat";

    private static final String APP_PANEL = "app";
    private static final String KEY_PANEL = "key";
    private static final String TIMESTAMP_PANEL = "timestamp";
    private static final String NAME_PANEL = "name";

    /**
     * Vertical spacing, in pixels, added under each keystore block on the key page.
     */
    private final static int VERTICAL_GAP = 10;

    // if we get given a file in a directory, start the file browser back in that directory
    // and stay in that directory if we select a different application type
    private static File current_dir = null;
    /**
     * Set to true when the key page is built, at the same point the combo box is disabled.
     */
    static Boolean app_already_selected = false;
    /**
     * Static, so it is replaced by set_apptypes each time the application page is built, and the
     * key page disables whichever combo box was built last.
     */
    static JComboBox combo;
    /**
     * Builds a new combo box whose first entry is a placeholder prompt; the application page
     * treats index 0 as no type selected.
     */
    public static void set_apptypes(){
        String apptypes[];
        // APP_AUTHENTICODE and APP_KERNELDRIVER are offered only on Windows; every other platform
        // gets just APP_JAVA and APP_AIR after the placeholder.
        if (CodeSignerUtil.isWindows()){
            apptypes = new String[]{ CodeSignerUtil.getRString("SELECT APPLICATION TYPE ..."), CodeSignerConfig.APP_AUTHENTICODE, CodeSignerConfig.APP_KERNELDRIVER, CodeSignerConfig.APP_JAVA, CodeSignerConfig.APP_AIR };
        }
        else {
            apptypes = new String[]{ CodeSignerUtil.getRString("SELECT APPLICATION TYPE ..."), CodeSignerConfig.APP_JAVA, CodeSignerConfig.APP_AIR };
        }
        combo = new JComboBox(apptypes);
    }
        
    /**
     * The titles line up with this array by position. The key page reads APP_TYPE from the map to
     * filter stores, so the application page must stay before it.
     */
    private static String[] panels = {APP_PANEL, KEY_PANEL, TIMESTAMP_PANEL, NAME_PANEL};
    /**
     * Localized titles, one per entry of panels and in the same order.
     */
    private static String[] panel_titles = {CodeSignerUtil.getRString("SELECT APPLICATION"), CodeSignerUtil.getRString("SELECT SIGNING KEY"), CodeSignerUtil.getRString("ADD TIMESTAMP"), CodeSignerUtil.getRString("SET PROJECT NAME")};

    // check for suitability of keystore for this app type
    private static Boolean not_suitable(CodeSignerKeyStore csks, String this_app_type, String app_type, String store_type, JPanel panel){
        // Returns true only when both the application type and the store type match the given
        // pair, for example APP_AIR with a PKCS#11 store.
        if (this_app_type.equals(app_type) && csks.getType().equals(store_type)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the application page in a fixed order and reports only the first gap. The file to
     * sign comes first, then the signing tool, then, for APP_AIR only, the source directory. For
     * example, an AIR file with a tool found but no directory reports the source-directory
     * message. Reads only client properties kept on the tool panel, so every handler that changes
     * one of them calls this again.
     */
    private void setAppProblem(JPanel p){
        if(p.getClientProperty("app_location") == null){
            setProblem(CodeSignerUtil.getRString("SELECT APPLICATION PROBLEM"));
        }
        else if (p.getClientProperty("exe_location") == null)
            setProblem(CodeSignerUtil.getRString("SELECT_SIGNING_TOOL_FOR")+p.getClientProperty("app_type"));
        else if (p.getClientProperty("source_dir") == null && p.getClientProperty("app_type").equals(CodeSignerConfig.APP_AIR))
            setProblem(CodeSignerUtil.getRString("SELECT SOURCE DIRECTORY"));
        else // all good, remove problem
            setProblem(null);
    }

    /**
     * Adds one block per keystore to panel, each with a title row, an optional remove button and
     * then one of four bodies: a not-supported notice, a load failure, a password prompt or radio
     * buttons for the keys. Every key button joins the shared group, so only one key can be chosen
     * across all stores. component_index is the insert position, where -1 appends. When is_unlock
     * is true, the loop stops at the first store that still needs a password.
     */
    private void readStores(final JPanel panel, final ButtonGroup group, final Map map, ArrayList keystores, int component_index, Boolean is_unlock){
        MouseListener ml_keystore_panel = new MouseListener() {
            public void mouseClicked(MouseEvent e) { }
            public void mousePressed(MouseEvent e) { }
            public void mouseReleased(MouseEvent e) { }
            // The button's parent is the title row and its grandparent is the keystore block, so
            // hovering the remove button highlights the whole block in white.
            public void mouseEntered(MouseEvent e) { JButton b = (JButton)e.getSource();JPanel pnl=(JPanel)b.getParent().getParent(); pnl.setBackground(Color.WHITE); }
            // Restores the block to the outer panel's background instead of a remembered colour.
            public void mouseExited(MouseEvent e) { JButton b = (JButton)e.getSource();JPanel pnl=(JPanel)b.getParent().getParent(); pnl.setBackground(panel.getBackground()); }
        };

        // Removes the keystore block from the list and deletes the store from the config by its
        // name, so it does not reappear the next time the page is built.
        ActionListener al_remove = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton b = (JButton) e.getSource();
                JPanel pn = (JPanel) b.getClientProperty("panel");
                // remove panel from ui
                panel.remove(pn);
                panel.revalidate();
                panel.repaint();

                // remove this keystore from the config
                CodeSignerConfig.DeleteKeyStore((String) b.getClientProperty("keystore"));
            }
        };

        // Selecting a key radio button copies that key's details into the map for later signing.
        // The CN comes from the action command and the other values come from the button's client
        // properties.
        ActionListener al = new ActionListener(){
            public void actionPerformed(ActionEvent e){
                String cn = e.getActionCommand();
                JRadioButton b = (JRadioButton) e.getSource();

                // A non-null action command clears the problem; the CN set as the command is never
                // null, so choosing any enabled key unblocks the page.
                setProblem(((cn != null) ? null : CodeSignerUtil.getRString("PLEASE SELECT A SIGNING KEY")));
                map.put(CodeSignerConfig.KEY_CN, cn);
                map.put(CodeSignerConfig.KEY_ALIAS, b.getClientProperty("alias"));
                map.put(CodeSignerConfig.KEY_THUMBPRINT, b.getClientProperty("sha1"));
                map.put(CodeSignerConfig.KEY_STORE, b.getClientProperty("store"));
                map.put(CodeSignerConfig.STORETYPE, b.getClientProperty("storetype"));
                map.put(CodeSignerConfig.NSSCONFIG, b.getClientProperty("config"));
                map.put(CodeSignerConfig.INSTALLDIR, b.getClientProperty("installdir"));
            }
        };

        // Handles both the Unlock button (action command "button") and Enter in the password field
        // (command "pw"). Both paths need the same keystore and field, and they are found from
        // whichever component fired.
        ActionListener al_unlock = new ActionListener() {
            public void actionPerformed(ActionEvent e){
                JPasswordField pw;
                CodeSignerKeyStore csks;

                String cmd = e.getActionCommand();
                if (cmd.equals("button")){
                    JButton bt = (JButton) e.getSource();
                    csks = (CodeSignerKeyStore) bt.getClientProperty("csks");
                    pw = (JPasswordField) bt.getClientProperty("pw");
                }
                else {
                    pw = (JPasswordField) e.getSource();
                    csks = (CodeSignerKeyStore) pw.getClientProperty("csks");
                }


                // pnl is the password row; its parent is the keystore block that holds the prompt.
                JPanel pnl = (JPanel) pw.getParent();
                // Tries to open the store with the typed password; an empty result list means
                // nothing could be loaded.
                ArrayList keystore = CollectCerts.loadKeyStore(csks, pw);
                if (keystore.size() > 0){
                    // Inserts the unlocked store's new block at the prompt block's index, so the
                    // store stays in the same place in the list.
                    readStores(panel, group, map, keystore, CodeSignerUtil.getComponentIndex(pnl.getParent()), true);
                    // only remove panel if we have added a keystore
                    if (! csks.needPassword()) panel.remove(pnl.getParent());
                    else if (pnl.getComponentCount() > 5)
                        pnl.getComponent(6).setVisible(true);
                }
                // Relayout runs even when nothing loaded, so the list stays current either way.
                panel.validate();
            }
        };
        for (int i = 0; i < keystores.size(); i++){
            String installdir = null;
            // Each element of keystores is a CodeSignerKeyStore.
            CodeSignerKeyStore csks = (CodeSignerKeyStore) keystores.get(i);
            String name = csks.getName();
            // A block is created for every entry; a store with a null name still adds an empty
            // block with the bottom gap.
            JPanel keystore_panel = new JPanel();

            // stop here if this keystore still requires a password
            // readStores is re-run for it once it is unlocked
            if (is_unlock){
                if (csks.needPassword())
                    break;
            }

            // don't display null keystore
            if (name != null){
                String alias;
                KeyStore ks = csks.getKeyStore();
                Certificate cert;
                Certificate[] chain;
                // Created per store so that the document listener of this store's password field
                // hides only its own message.
                JLabel failed_msg = new JLabel(CodeSignerUtil.getRString("PASSWORD INVALID."));



                // panel for keystore title, and remove button
                JPanel keytitle_panel = new JPanel();
                String storetype = csks.getType();
                String config = csks.getConfig();
                installdir = csks.getInstallDir();
                // A PKCS#11 store shows a fixed localized title, and its real name goes into the
                // tooltip.
                JLabel keystorename = new JLabel("<html><b>"+((csks.getType().equals(CodeSignerConfig.KS_PKCS11))?CodeSignerUtil.getRString("FIREFOX KEYSTORE"):name)+"</b></html>");
                if (csks.getType().equals(CodeSignerConfig.KS_PKCS11))
                    keystorename.setToolTipText(name);
                
                // The icon is loaded from "close.jpg" on the context class loader's resource path.
                JButton remove_button = new JButton(new ImageIcon(Thread.currentThread().getContextClassLoader().getResource("close.jpg")));

                remove_button.setToolTipText(CodeSignerUtil.getRString("CLOSE"));
                remove_button.setContentAreaFilled(false);
                remove_button.setBorderPainted(false);
                remove_button.setFocusable(false);
                keystore_panel.setLayout(new BoxLayout(keystore_panel, BoxLayout.PAGE_AXIS));
                keystore_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
                remove_button.addMouseListener(ml_keystore_panel);
                remove_button.addActionListener(al_remove);
                // The remove handler reads back the block to remove and the store name to delete
                // from these two properties.
                remove_button.putClientProperty("panel", keystore_panel);
                remove_button.putClientProperty("keystore", name);
                keytitle_panel.setLayout(new BoxLayout(keytitle_panel, BoxLayout.X_AXIS));
                keytitle_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
                keytitle_panel.add(keystorename);
                keytitle_panel.setOpaque(false);


                // don't allow removal of the Firefox, MS/IE or Test store
                if (! ( 
                    csks.getType().equals(CodeSignerConfig.KS_PKCS11) ||
                    csks.getType().equals(CodeSignerConfig.KS_MS) ||
                    csks.getType().equals(CodeSignerConfig.KS_TEST)
                    )){
                    keytitle_panel.add(remove_button);
                    keytitle_panel.add(Box.createHorizontalGlue());
                }
                keystore_panel.add(keytitle_panel);

                // Filter keys, and disable keys and keystores that are not approriate

                // Authenticode and kernel driver signing cannot use PKCS#11 or JKS keys,
                // AIR cannot use PKCS#11 keys and kernel drivers cannot use the test store
                String apptype = (String) map.get(CodeSignerConfig.APP_TYPE);
                    
                // Disallowed pairs: APP_AUTHENTICODE or APP_KERNELDRIVER with PKCS#11 or JKS,
                // APP_AIR with PKCS#11, and APP_KERNELDRIVER with the test store. For example, a
                // kernel driver with the test store shows only the notice, and none of its keys
                // are listed.
                if (
                    ((apptype.equals(CodeSignerConfig.APP_AUTHENTICODE) || apptype.equals(CodeSignerConfig.APP_KERNELDRIVER)) && storetype.equals(CodeSignerConfig.KS_PKCS11))
                    ||
                    ((apptype.equals(CodeSignerConfig.APP_AUTHENTICODE) || apptype.equals(CodeSignerConfig.APP_KERNELDRIVER)) && storetype.equals(CodeSignerConfig.KS_JKS))
                    ||
                    (apptype.equals(CodeSignerConfig.APP_AIR) && storetype.equals(CodeSignerConfig.KS_PKCS11))
                    ||
                     (apptype.equals(CodeSignerConfig.APP_KERNELDRIVER) && storetype.equals(CodeSignerConfig.KS_TEST))
                    )
                {
                    JLabel none_suitable = new JLabel("  "+CodeSignerUtil.getRString("  THIS KEYSTORE ")+" "+CodeSignerUtil.getRString("IS NOT SUPPORTED FOR SIGNING ")+" "+apptype+" "+CodeSignerUtil.getRString(" APPLICATIONS."));
                    keystore_panel.add(none_suitable);
                }
                // if we have a keystore exception, display failure message
                else if (csks.getException() != null){
                    JLabel load_failed = new JLabel("  "+CodeSignerUtil.getRString("FAILED TO LOAD"));
                    load_failed.setToolTipText(csks.getException());
                    keystore_panel.add(load_failed);
                }
                // if this keystore needs password, display only if password prompt has not been added yet
                else if (csks.needPassword() && !csks.passPromptVisible()){

                    // hide the failed message when the password is edited
                    DocumentListener documentListener = new DocumentListener(){
                        public void changedUpdate(DocumentEvent event)
                        {
                            changed(event);
                        }
                        public void insertUpdate(DocumentEvent event)
                        {
                            changed(event);
                        }
                        public void removeUpdate(DocumentEvent event)
                        {
                            changed(event);
                        }
                        private void changed(DocumentEvent event)
                        {
                            // Any edit to the password hides a "password invalid" message left
                            // from the last attempt.
                            failed_msg.setVisible(false);
                        }
                     };

                    // flag password prompt added
                     csks.setPassPromptVisible();
                     
                     JPanel pwpanel = new JPanel();
                     pwpanel.setLayout(new BoxLayout(pwpanel, BoxLayout.X_AXIS));
                     pwpanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                     pwpanel.setOpaque(false);
                     // The row's maximum size keeps BoxLayout from stretching the prompt across
                     // the full width of the list.
                     pwpanel.setMaximumSize(new Dimension(500, 25));
                     JLabel pp = new JLabel("  "+CodeSignerUtil.getRString("  THIS STORE HAS A PASSWORD"));
                     JPasswordField pw = new JPasswordField(CodeSignerUtil.getRString("ENTER PASSWORD:"));
                     pw.setMaximumSize(new Dimension(100, 25));
                     pw.setText("");
                     // Button and field both carry the keystore so al_unlock can find it from
                     // whichever one fired, and the button also carries the field to read the
                     // password from.
                     JButton bt = new JButton(CodeSignerUtil.getRString("UNLOCK"));
                     bt.putClientProperty("pw", pw);
                     bt.putClientProperty("csks", csks);
                     pwpanel.putClientProperty("keystore", name);
                     bt.setActionCommand("button");
                     bt.addActionListener(al_unlock);
                     pw.addActionListener(al_unlock);
                     pw.putClientProperty("csks", csks);
                     pw.setActionCommand("pw");
                     pw.getDocument().addDocumentListener(documentListener);
                     pwpanel.add(pp);
                     pwpanel.add(Box.createRigidArea(new Dimension(20, 0)));
                     pwpanel.add(pw);
                     pwpanel.add(Box.createRigidArea(new Dimension(5, 0)));
                     pwpanel.add(bt);
                     pwpanel.add(Box.createRigidArea(new Dimension(5, 0)));
                     // Starts hidden; al_unlock shows it only when the store still needs a
                     // password after an attempt.
                     failed_msg.setVisible(false);
                     pwpanel.add(failed_msg);
                     keystore_panel.add(pwpanel);
                }
                else { // no exceptions, keystore loaded
                    try {
                        Enumeration aliases = ks.aliases();
                        // Set for any usable key entry, including keys that are later disabled, so
                        // the "no suitable keys" message appears only when no key entry got past
                        // the certificate, chain and DN checks.
                        Boolean found_a_key = false;
                        // iterate through keystore for keys
                        while (aliases.hasMoreElements()) {
                            Boolean need_intermediate = false;
                            Boolean matching_cert = true;
                            alias = (String) aliases.nextElement();

                            // Only private-key entries are listed; trusted-certificate entries and
                            // entries without a certificate, chain or subject DN are skipped.
                            if (ks.isKeyEntry(alias)) {
                                cert = ks.getCertificate(alias);
                                if (cert == null) continue;
                                chain = ks.getCertificateChain(alias);
                                                
                                X509Certificate x509 = (X509Certificate) cert;
                                if (chain != null && x509 != null){
                                    String dn = x509.getSubjectDN().getName();
                                    if (dn == null || dn.length() == 0) continue;
                                    found_a_key = true;

                                    // extract CN
                                    int end = dn.length();
                                    // Takes the text after "CN=" up to the comma before the next
                                    // attribute. For example, "CN=Foo Bar, O=Acme, C=US" gives
                                    // index 3 and next_equals 13, so s is "Foo Bar, O" and its
                                    // last comma at 7 gives "Foo Bar". With "O=Acme, CN=Foo" there
                                    // is no later '=', so the result is "Foo". If there is no CN,
                                    // the whole DN is used.
                                    int index = dn.indexOf("CN=");
                                    String s = dn;
                                    if (index != -1){
                                        index = index + 3; // length of CN=
                                        s = dn.substring(index, end);
                                        end = s.length();
                                        // is there a next attribute?
                                        int next_equals = dn.indexOf("=", index);
                                        if (next_equals != -1){
                                            s = dn.substring(index, next_equals);
                                            int comma = s.lastIndexOf(",");
                                            if (comma != -1) end = comma;
                                        }
                                    }
                                    String cn = s.substring(0,end);
                                    String idn = x509.getIssuerDN().getName();

                                    JRadioButton ab = new JRadioButton(cn);
                                    List usages = null;
                                    try
                                    {
                                        usages = x509.getExtendedKeyUsage();
                                    }
                                    catch (CertificateParsingException cpe){ 
                                        System.out.println(cpe);
                                    }
                                    // only do GlobalSign specific checking if we are not using a test keystore
                                    if (!csks.getType().equals(CodeSignerConfig.KS_TEST)){
                                        // If this is not a known GlobalSign Code Signing Certificate,
                                        // mark it and disable the radio button
                                        if (! (
                                                idn.contains("GlobalSign CodeSigning")
                                                ||
                                                idn.contains("GlobalSign ObjectSign")
                                                ||
                                                idn.contains("Cybertrust SureObject"))
                                              )
                                        {
                                            cn = cn + CodeSignerUtil.getRString(" - NOT A GLOBALSIGN CODE SIGNING CERTIFICATE.");
                                            ab.setText(cn);
                                            ab.setEnabled(false);
                                        }
                                        // check for chain length of at least 2
                                        else {
                                            // A chain of fewer than two certificates lacks the
                                            // intermediate, so the key is disabled and shown in
                                            // red. PKCS#11 and KS_MS stores get install-in-browser
                                            // advice plus a link label, and file stores get
                                            // re-export advice. For example, a lone self-issued
                                            // PFX certificate reads "… IS ONLY 1" and then the
                                            // re-export advice.
                                            if (chain.length < 2){
                                                cn = cn + CodeSignerUtil.getRString("  - CERTIFICATE CHAIN LENGTH IS ONLY ")+" "+chain.length;
                                                if (storetype.equals(CodeSignerConfig.KS_PKCS11) || storetype.equals(CodeSignerConfig.KS_MS)){
                                                    cn = cn + CodeSignerUtil.getRString(". PLEASE INSTALL THE INTERMEDIATE CERTIFICATES IN YOUR BROWSER.");
                                                    need_intermediate = true;
                                                }
                                                else
                                                    cn = cn + CodeSignerUtil.getRString(". PLEASE RE-EXPORT YOUR KEY WITH THE FULL CERTIFICATE CHAIN.");
                                                ab.setForeground(Color.RED);
                                                ab.setText(cn);
                                                ab.setEnabled(false);
                                            }
                                        }
                                    }
                                    else {
                                        // Only the visible label is replaced here; the action
                                        // command keeps the extracted CN, so selecting the key
                                        // still stores the real CN.
                                        ab.setText(CodeSignerUtil.getRString("ONLY SUITABLE FOR TESTING"));
                                    }

                                    // in any case, attach the key details to the radio button
                                    String sha1 = CodeSignerUtil.getThumbPrint(x509);
                                    // These properties are what the selection listener copies into
                                    // the map.
                                    ab.putClientProperty("alias", alias);
                                    ab.putClientProperty("sha1", sha1);
                                    ab.putClientProperty("store", name);
                                    ab.putClientProperty("storetype", storetype);
                                    ab.putClientProperty("config", config);
                                    ab.putClientProperty("installdir", installdir);
                                    group.add(ab);
                                    ab.setOpaque(false);
                                    ab.setRolloverEnabled(false);
                                    keystore_panel.add(ab,BorderLayout.CENTER);
                                    // For disabled keys cn has already had the warning text
                                    // appended, but a disabled button fires no action, so only
                                    // plain CNs reach the map.
                                    ab.setActionCommand(cn);

                                    // provide full key status in tool tip
                                    ab.setName(name);
                                    // The tooltip gathers the subject, issuer, alias, validity
                                    // period, hexadecimal serial number, SHA-1 thumbprint and
                                    // chain length for the user to check.
                                    ab.setToolTipText(
                                          CodeSignerUtil.getRString("<HTML>SUBJECT DN: ")+" "+dn+"<br>"
                                        + CodeSignerUtil.getRString("ISSUER DN: ")+" "+idn+"<br>"
                                        + CodeSignerUtil.getRString("KEYSTORE ALIAS: ")+" "+alias+"<br>"
                                        + CodeSignerUtil.getRString("VALID: ")+" "+x509.getNotBefore().toString()+CodeSignerUtil.getRString(" TO ")+""+x509.getNotAfter()+"<br>"
                                        + CodeSignerUtil.getRString("SERIAL: ")+" "+x509.getSerialNumber().toString(16)+"<br/>"
                                        + "Thumbprint(SHA1): "+sha1
                                        + CodeSignerUtil.getRString("<BR>CERTIFICATE CHAIN LENGTH: ")+" "+chain.length+"<html>");

                                    ab.addActionListener(al);
                                    if (need_intermediate){
                                        keystore_panel.add(new JLinkLabel("http://globalsign.com/support/root-certificate/osroot.php"));
                                    }
                                }
                            }
                        }
                        if (! found_a_key){
                            JLabel none_suitable = new JLabel(CodeSignerUtil.getRString("  NO SUITABLE KEYS FOUND"));
                            keystore_panel.add(none_suitable);
                        }
                    }
                    catch (Exception  e) {
                        // Any failure while reading aliases is only printed; keys added before it
                        // stay visible and the "no suitable keys" message is not added.
                        System.out.println("Exception: "+e);
                    }
                }
            }
            keystore_panel.add(Box.createRigidArea(new Dimension(0, VERTICAL_GAP)));
            // An index of -1 appends; an unlock passes the old block's index so the new block
            // takes its place.
            panel.add(keystore_panel, component_index);
            panel.validate();
        }
    }

    @Override
    JPanel getPanel(String panel_id, Map map) {
        
        // Every page is wrapped in the same fixed-size, left-aligned flow panel.
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING));
        p.setPreferredSize(new Dimension(700,350));

        // The key page needs APP_TYPE from the map, which the application page sets. Building it
        // disables the type combo box, so the type cannot change after the key list has been
        // filtered for it.
        if (panel_id.equals(KEY_PANEL)){
            setBusy(true);
            combo.setEnabled(false);
            app_already_selected = true;
            // The page starts blocked until a key radio button is selected.
            setProblem(CodeSignerUtil.getRString("PLEASE SELECT A SIGNING KEY"));
            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);

            final ButtonGroup group = new ButtonGroup();
            // Used below to hide the JKS button for APP_AUTHENTICODE and APP_KERNELDRIVER, in line
            // with the filter in readStores.
            final String app_type = (String) map.get(CodeSignerConfig.APP_TYPE);

            // Keystore discovery runs between setBusy(true) and setBusy(false).
            ArrayList keystores = CollectCerts.FindCerts();
            readStores(panel, group, map, keystores, -1, false);
            JScrollPane scrollPane = new JScrollPane(panel);
            scrollPane.setPreferredSize(new Dimension(690,300));
            scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
            Border scrollborder = BorderFactory.createTitledBorder(CodeSignerUtil.getRString("KNOWN KEYSTORES AND SIGNING KEYS"));
            scrollPane.setBorder(scrollborder);
            p.add(scrollPane);


            // load a keystore file
            ActionListener al_addstore = new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    JFileChooser chooser = new JFileChooser();
                    // offer a PKCS#12/PFX filter for PKCS#12 stores
                    String store_type = e.getActionCommand();
                    if (store_type.equals(CodeSignerConfig.KS_PKCS12))
                        chooser.setFileFilter(new FileFilterCustom(filter_p12, filter_p12_desc) );
                    int returnVal = chooser.showOpenDialog(p);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        String store = chooser.getSelectedFile().getAbsolutePath();
                        // Don't read from the file if it is already in our config
                        Boolean keystore_exists = CodeSignerConfig.KeyStoreExists(store);
                        if (!keystore_exists){
                            // The store starts with no password, so a protected file gets a
                            // password prompt from readStores.
                            CodeSignerKeyStore csks = new CodeSignerKeyStore(null,store,null,store_type,null);
                            ArrayList keystore = CollectCerts.loadKeyStore(csks,null);
                            readStores(panel, group, map, keystore, -1, false);
                            // panel sits inside the scroll pane's viewport, so two getParent calls
                            // reach the JScrollPane itself.
                            panel.getParent().getParent().validate();

                            // automatically scroll to bottom
                            JScrollPane pane = (JScrollPane)panel.getParent().getParent();
                            JScrollBar verticalScrollBar = pane.getVerticalScrollBar();
                            verticalScrollBar.setValue(verticalScrollBar.getMaximum());

                            // add the new store to the config file
                            HashMap keystore_config = new HashMap();
                            keystore_config.put(CodeSignerConfig.KEY_STORE, store);
                            keystore_config.put(CodeSignerConfig.STORETYPE, store_type);
                            CodeSignerConfig.AddKeyStore(keystore_config);
                        }
                    }
                }
            };

            JButton addp12 = new JButton(CodeSignerUtil.getRString("LOAD A PKCS#12/PFX KEY STORE"));
            addp12.addActionListener(al_addstore);
            addp12.setActionCommand(CodeSignerConfig.KS_PKCS12);
            p.add(addp12);
            // JKS loading is offered only for types other than APP_AUTHENTICODE and
            // APP_KERNELDRIVER, since readStores marks JKS stores as not supported for those two.
            if (!(app_type.equals(CodeSignerConfig.APP_AUTHENTICODE) || app_type.equals(CodeSignerConfig.APP_KERNELDRIVER))){
                JButton addjks = new JButton(CodeSignerUtil.getRString("LOAD A JAVA KEY STORE"));
                addjks.addActionListener(al_addstore);
                addjks.setActionCommand(CodeSignerConfig.KS_JKS);
                p.add(addjks);
            }
            setBusy(false);
        }
        // select java or authenticode or adobe AIR type, then select file, then scan for exe
        else if (panel_id.equals(APP_PANEL)){

            final JLabel filelabel = new JLabel();
            filelabel.setPreferredSize(new Dimension(500, 25));
            final JLabel sourcedir = new JLabel();
            JPanel app_panel = new JPanel();
            app_panel.setLayout(new BoxLayout(app_panel, BoxLayout.PAGE_AXIS));
            app_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
            final JPanel airp = new JPanel(new FlowLayout(FlowLayout.LEADING));
            final JLabel exe_label = new JLabel();
            final JPanel exe_panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            final JButton exe_select_button = new JButton(CodeSignerUtil.getRString("BROWSE"));
            final JButton exe_clear_button = new JButton(CodeSignerUtil.getRString("CLEAR_SETTING"));
            final JButton exe_rescan_button = new JButton(CodeSignerUtil.getRString("SEARCH_PATH_AGAIN"));
            final JPanel install_panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            final JLabel install_txt = new JLabel();
            final JPanel install_link_panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            final JLinkLabel install_link = new JLinkLabel("");

            // maximum number of path characters shown in the labels
            final int max_filename_width = 60;

            // A new combo box is built each time this page is built, and it starts on the
            // placeholder.
            set_apptypes();
            combo.setSelectedIndex(0);

            // Runs on every combo change and once at startup. For a real type it sets the file
            // filter and tool type, asks for a file and then finds the tool. Index 0, or a
            // cancelled dialog, clears every saved location and hides the tool panels. APP_TYPE is
            // written to the map even for the placeholder, so later pages always find a value.
            ActionListener al = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    int selection = combo.getSelectedIndex();
                    final String app_type = (String) combo.getSelectedItem();
                    map.put(CodeSignerConfig.APP_TYPE, app_type);
                    String exe_type = null;

                    if (selection != 0){
                        JFileChooser chooser = new JFileChooser();
                        if (app_type.equals(CodeSignerConfig.APP_AUTHENTICODE)) {
                            chooser.setFileFilter(new FileFilterCustom(filter_authenticode,filter_authenticode_desc) );
                            exe_type = CodeSignerConfig.EXE_SIGNTOOL;
                        }
                        else if (app_type.equals(CodeSignerConfig.APP_KERNELDRIVER)) {
                            chooser.setFileFilter(new FileFilterCustom(filter_kernel,filter_kernel_desc) );
                            exe_type = CodeSignerConfig.EXE_SIGNTOOL;
                        }
                        else if (app_type.equals(CodeSignerConfig.APP_JAVA)) {
                            chooser.setFileFilter(new FileFilterCustom(filter_java,filter_java_desc) );
                            exe_type = CodeSignerConfig.EXE_JARSIGNER;
                        }
                        else if (app_type.equals(CodeSignerConfig.APP_AIR)) {
                            chooser.setFileFilter(new FileFilterCustom(filter_adobe,filter_adobe_desc) );
                            exe_type = CodeSignerConfig.EXE_ADT;
                        }
                        else {
                            exe_panel.setVisible(false);
                        }

                        exe_panel.putClientProperty("exe_type", exe_type);
                        exe_panel.putClientProperty("app_type", app_type);
                        // Clears any tool location left from a previous type before the new file
                        // and tool are chosen.
                        exe_panel.putClientProperty("exe_location", null);

                        // we have given the current directory already, then navigate the
                        // file browser to the given directory first
                        if (current_dir != null)
                            chooser.setCurrentDirectory(current_dir);

                        // get a filename to sign
                        int returnVal = chooser.showOpenDialog(p);
                        // if a filename was selected set the label
                        if(returnVal == JFileChooser.APPROVE_OPTION) {
                            // remember this directory
                            current_dir = chooser.getCurrentDirectory();

                            filelabel.setText("<html><span>"+CodeSignerUtil.getRString("FILENAME: ")+""+ CodeSignerUtil.truncateString(chooser.getSelectedFile().getAbsolutePath(),max_filename_width) +"</span></html>");
                            if (chooser.getSelectedFile().getAbsolutePath().length() > max_filename_width){
                                filelabel.setToolTipText(chooser.getSelectedFile().getAbsolutePath());
                            }
                            else
                                filelabel.setToolTipText(null);
                            // update map
                            map.put(CodeSignerConfig.APP_FILE, chooser.getSelectedFile().getAbsolutePath());
                            exe_panel.putClientProperty("app_location", chooser.getSelectedFile().getAbsolutePath());

                            // The source-directory row is shown only after an AIR file has been
                            // chosen.
                            if (combo.getSelectedItem().equals(CodeSignerConfig.APP_AIR)) {
                                airp.setVisible(true);
                                setAppProblem(exe_panel);
                            }
                        }
                        // if dialog canceled, treat it as no selection
                        else if (returnVal == JFileChooser.CANCEL_OPTION){
                            selection = 0;
                        }

                        if (selection != 0){
                            String exe_location = null;
                            String exe_msg = null;
                            
                            // are any exe locations set
                            if (CodeSignerConfig.ExeLocationExists(exe_type)){
                                exe_location = CodeSignerConfig.GetExeLocation(exe_type, CodeSignerConfig.EXE_LOCATION);
                                // if exe location set, does it exist
                                if (exe_location != null){
                                    if (new File(exe_location).exists()){
                                        exe_msg = "<html><b>"+app_type+" "+CodeSignerUtil.getRString("SIGNING_TOOL_SET_TO")+"</b><br/>" + exe_location;
                                        exe_select_button.setVisible(false);
                                        exe_clear_button.setVisible(true);
                                        exe_rescan_button.setVisible(true);
                                        install_link_panel.setVisible(false);
                                        install_panel.setVisible(false);
                                    }
                                }
                            }
                            // scan the path
                            if (exe_msg == null){
                                // If the path search finds the tool, every button is hidden. If
                                // not, browse and rescan are shown with install instructions and a
                                // download link for this tool type.
                                exe_location = new searchPath(exe_type).getLocation();
                                // does it exist
                                if (exe_location != null){
                                    exe_msg = "<html><b>"+app_type+" "+CodeSignerUtil.getRString("SIGNING_TOOL_FOUND_AT")+""+"</b><br/> "+exe_location+"</html>";
                                    exe_select_button.setVisible(false);
                                    exe_rescan_button.setVisible(false);
                                    exe_clear_button.setVisible(false);
                                    install_panel.setVisible(false);
                                    install_link_panel.setVisible(false);
                                }
                                else {
                                    exe_msg = "<html><b>"+app_type+" "+CodeSignerUtil.getRString("SIGNING_TOOL_NOT_FOUND_ON_PATH")+"</b></html>";
                                    exe_select_button.setVisible(true);
                                    install_txt.setText("<html>"+CodeSignerUtil.getRString("IF_INSTALLED_BROWSE_TO")+"<b>'"+exe_type+"'</b>. "+
                                    CodeSignerUtil.getRString("OTHERWISE_INSTALL_FROM")+"</html>");
                                    install_link.setText(CodeSignerConfig.GetInstallLink(exe_type));
                                    install_panel.setVisible(true);
                                    install_link_panel.setVisible(true);
                                    exe_rescan_button.setVisible(true);
                                    exe_clear_button.setVisible(false);
                                    exe_select_button.setVisible(true);
                                }
                            }
                            // Records the found location, or null, where setAppProblem reads it.
                            exe_panel.putClientProperty("exe_location", exe_location);
                            exe_label.setText(exe_msg);
                            exe_panel.setVisible(true);
                        }
                    }

                    // if no application type selected, clear all locations
                    if (selection == 0){
                        exe_panel.putClientProperty("exe_location", null);
                        exe_panel.putClientProperty("source_dir", null);
                        exe_panel.putClientProperty("app_location", null);
                        exe_panel.setVisible(false);
                        install_panel.setVisible(false);
                        install_link_panel.setVisible(false);
                        filelabel.setText("");
                    }

                    // Hides the source-directory row when the selected type is not APP_AIR.
                    if (!combo.getSelectedItem().equals(CodeSignerConfig.APP_AIR)) {
                        if (airp.isVisible()){
                            airp.setVisible(false);
                        }
                    }
                    setAppProblem(exe_panel);
                }
            };
            // AIR: select the source directory
            ActionListener al_air = new ActionListener() {
                public void actionPerformed(ActionEvent e){
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    // we have given the current directory already, then navigate the
                    // file browser to the given directory first
                    if (current_dir != null)
                        chooser.setCurrentDirectory(current_dir);


                    // get a AIR source dir to sign
                    int returnVal = chooser.showOpenDialog(p);
                    // if a directory was selected set the label
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        // remember this directory
                        current_dir = chooser.getCurrentDirectory();
                        sourcedir.setText(CodeSignerUtil.getRString("<HTML>DIRECTORY: ")+""+ CodeSignerUtil.truncateString(chooser.getSelectedFile().getAbsolutePath(),max_filename_width) +"<br><html>");
                        map.put(CodeSignerConfig.SOURCE_DIR, chooser.getSelectedFile().getAbsolutePath());
                        exe_panel.putClientProperty("source_dir", chooser.getSelectedFile().getAbsolutePath());
                        setAppProblem(exe_panel);
                    }
                }
            };

            // If adt/signtool/jarsigner not found on path, browse for it
            ActionListener al_manually_select = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    JFileChooser chooser = new JFileChooser();
                    if (CodeSignerUtil.isWindows())
                        chooser.setFileFilter(new FileFilterCustom(filter_windows_exe,filter_windows_exe_desc) );
                    // get a new location for adt/signtool/jarsigner
                    int returnVal = chooser.showOpenDialog(p);
                    // if a filename was selected, store and show the new location
                    if(returnVal == JFileChooser.APPROVE_OPTION) {
                        String exe_type = (String) exe_panel.getClientProperty("exe_type");
                        String app_type = (String) exe_panel.getClientProperty("app_type");
                        String exe_location = chooser.getSelectedFile().getAbsolutePath();
                        CodeSignerConfig.AddExeLocation(exe_type, exe_location);
                        exe_label.setText("<html><b>"+app_type+" "+CodeSignerUtil.getRString("SIGNING_TOOL_SET_TO")+"</b><br/>"+exe_location);
                        exe_clear_button.setVisible(true);
                        exe_select_button.setVisible(false);
                        exe_rescan_button.setVisible(true);
                        exe_panel.putClientProperty("exe_location", exe_location);

                        install_link_panel.setVisible(false);
                        install_panel.setVisible(false);
                        setAppProblem(exe_panel);
                    }
                }
            };

            // Used by both the clear and rescan buttons. It deletes the saved location for this
            // tool type, searches the path again, and then shows either the found tool or the
            // browse and install options.
            ActionListener al_clear_selection = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    String exe_type = (String) exe_panel.getClientProperty("exe_type");
                    String app_type = (String) exe_panel.getClientProperty("app_type");
                    exe_clear_button.setVisible(false);
                    CodeSignerConfig.DeleteExeLocation(exe_type);
                    String exe_location = null;

                    exe_location = new searchPath(exe_type).getLocation();
                    if (exe_location != null){
                        exe_label.setText("<html><b>"+app_type+" "+CodeSignerUtil.getRString("SIGNING_TOOL_FOUND_AT")+"</b><br/> "+exe_location+"</html>");
                        exe_select_button.setVisible(false);
                        exe_rescan_button.setVisible(false);
                        exe_clear_button.setVisible(false);
                        install_panel.setVisible(false);
                        install_link_panel.setVisible(false);
                    }
                    else {
                      exe_label.setText("<html><b>"+app_type+" "+CodeSignerUtil.getRString("SIGNING_TOOL_NOT_FOUND_ON_PATH")+"</b></html>");
                      // setAppProblem is called below and sets its own message after this one.
                      setProblem(CodeSignerUtil.getRString("SELECT_SIGNING_TOOL_FOR")+exe_panel.getClientProperty("app_type"));
                      install_txt.setText("<html>"+CodeSignerUtil.getRString("IF_INSTALLED_BROWSE_TO")+"<b>'"+exe_type+"'</b>. "+
                      CodeSignerUtil.getRString("OTHERWISE_INSTALL_FROM")+"</html>");
                      install_link.setText(CodeSignerConfig.GetInstallLink(exe_type));
                      install_panel.setVisible(true);
                      install_link_panel.setVisible(true);
                      exe_rescan_button.setVisible(true);
                      exe_select_button.setVisible(true);
                      exe_clear_button.setVisible(false);
                    }
                    exe_panel.putClientProperty("exe_location", exe_location);
                    setAppProblem(exe_panel);
                }
            };

            // initialize app_panel data
            exe_panel.putClientProperty("source_dir", null);
            exe_panel.putClientProperty("app_location", null);
            exe_panel.putClientProperty("exe_location", null);
            combo.addActionListener(al);
            // Fires the handler once by hand with the placeholder selected, which puts the
            // placeholder into APP_TYPE, hides the tool panels and sets the initial problem.
            al.actionPerformed(new ActionEvent(combo,0,combo.getActionCommand()));
            JPanel combopanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
            combopanel.add(combo);
            combopanel.add(filelabel);
            app_panel.add(combopanel);
            JButton b = new JButton(CodeSignerUtil.getRString("SELECT SOURCE DIRECTORY"));
            b.addActionListener(al_air);
            airp.add(b);
            airp.add(sourcedir);
            app_panel.add(airp);
            exe_panel.add(exe_label);
            exe_panel.add(exe_clear_button);
            exe_panel.add(exe_select_button);
            exe_panel.add(exe_rescan_button);
            app_panel.add(exe_panel);
            exe_select_button.addActionListener(al_manually_select);
            exe_clear_button.addActionListener(al_clear_selection);
            exe_rescan_button.addActionListener(al_clear_selection);
            install_panel.add(install_txt);
            app_panel.add(install_panel);
            install_link_panel.add(install_link);
            app_panel.add(install_link_panel);
            // The tool and install rows start hidden and are shown only after a type and file are
            // chosen.
            exe_panel.setVisible(false);
            exe_clear_button.setVisible(false);
            exe_select_button.setVisible(false);
            exe_rescan_button.setVisible(false);
            install_panel.setVisible(false);
            p.add(app_panel);
        }
        else if (panel_id.equals(TIMESTAMP_PANEL)){
            final JTextField timestampurl =  new JTextField("http://timestamp.globalsign.com/scripts/timestamp.dll");
            ActionListener al = new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    // Disabling the field stores an empty URL. Enabling it again restores whatever
                    // text the field holds.
                    if (timestampurl.isEnabled()){
                        timestampurl.setEnabled(false);
                        map.put(CodeSignerConfig.TIMESTAMP_URL, "");
                     }
                    else {
                        timestampurl.setEnabled(true);
                        map.put(CodeSignerConfig.TIMESTAMP_URL, timestampurl.getText());
                    }
                }
            };

            DocumentListener documentListener = new DocumentListener(){
                public void changedUpdate(DocumentEvent event)
                {
                    changed(event);
                }
                public void insertUpdate(DocumentEvent event)
                {
                    changed(event);
                }
                public void removeUpdate(DocumentEvent event)
                {
                    changed(event);
                }
                private void changed(DocumentEvent event)
                {
                    map.put(CodeSignerConfig.TIMESTAMP_URL, timestampurl.getText());
                }
             };


            JLabel l = new JLabel(CodeSignerUtil.getRString("<HTML>ENTER AN OPTIONAL TIMESTAMPING URL<BR></HTML>"));
            p.add(l);
            timestampurl.setPreferredSize(new Dimension(400, 25));
            timestampurl.getDocument().addDocumentListener(documentListener);
            p.add(timestampurl);
            JCheckBox no_timestamp =  new JCheckBox(CodeSignerUtil.getRString("DON'T USE A TIMESTAMP"));
            no_timestamp.addActionListener(al);
            p.add(no_timestamp);
            // Sets the default URL in the map now, so it is used even if the user never edits the
            // field.
            map.put(CodeSignerConfig.TIMESTAMP_URL, timestampurl.getText());
        }
        // give this project a project name
        else if (panel_id.equals(NAME_PANEL)){
            DocumentListener documentListener = new DocumentListener(){
                public void changedUpdate(DocumentEvent event)
                {
                    changed(event);
                }
                public void insertUpdate(DocumentEvent event)
                {
                    changed(event);
                }
                public void removeUpdate(DocumentEvent event)
                {
                    changed(event);
                }
                private void changed(DocumentEvent event)
                {
                    int len = event.getDocument().getLength();
                    // Text typed into an empty field first clears the problem, and the duplicate
                    // check that follows can set it again. Clearing the field sets the problem,
                    // but the map keeps the last non-empty name.
                    setProblem((len > 0) ? null : CodeSignerUtil.getRString("PLEASE ENTER A PROJECT NAME"));
                    if (len > 0){
                        String p = new String();
                        try {
                            p = event.getDocument().getText(0, len);
                        } catch (Exception e){}
                        if (CodeSignerConfig.ProjectExists(p)){
                            setProblem(CodeSignerUtil.getRString("THIS_PROJECT_ALREADY_EXISTS"));
                        }
                        map.put(CodeSignerConfig.PROJECT_NAME, p);
                    }
                }
             };

            JLabel l = new JLabel(CodeSignerUtil.getRString("<HTML>ENTER A NAME FOR THIS PROJECT<BR></HTML>"));
            p.add(l);
            final JTextField ProjectName = new JTextField();
            ProjectName.setPreferredSize(new Dimension(400, 25));
            // The new field is empty, so the page always starts with the "enter a project name"
            // problem.
            setProblem((ProjectName.getText().length() > 1) ? null : CodeSignerUtil.getRString("PLEASE ENTER A PROJECT NAME"));
            ProjectName.getDocument().addDocumentListener(documentListener);
            p.add(ProjectName);
            // The page is shown only after it is built, so the focus request waits until then.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() { ProjectName.requestFocus(true); }
            });
        }
        else {
            // unknown panel id
            return(null);
        }
        return p;
    }
    @Override
    void finish(Map settings) {
        // save project even if we do not have a keystore or timestamping url set here
        CodeSignerConfig.AddProject(settings);
    }
    public CodeSignerWizard() {
        // Passes the window title, the page ids with their titles, and the icon resource name to
        // the base wizard.
        super(CodeSignerUtil.getRString("CONFIGURE YOUR PROJECT"),panels,panel_titles,"gsicon.gif");
    }
    /**
     * Builds a new wizard and starts it; static state such as current_dir carries over between
     * wizards started in the same run.
     */
    public static void startwiz() {
        CodeSignerWizard wizard = new CodeSignerWizard();
        wizard.start();
    }
    /**
     * Reads the project list first, so a config file exists before the wizard uses it.
     */
    public static void main(String[] args) {
        // writes a blank config file when none can be read
        CodeSignerConfig.GetProjectList();
        startwiz();
    }
}
