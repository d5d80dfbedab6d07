/*
 * Tests the key page, reached through WizardDriver.atKeyPage for a Java application, or step by
 * step for APP_AIR. The page lists stores in a scroll pane, which keyList returns: the test
 * certificate, the browser profile that WizardDriver.firefoxProfile installs, and the stores
 * recorded with AddKeyStore. Keys show as radio buttons, enabled or disabled with a reason. A
 * store that needs a password shows a prompt panel until it is unlocked. Choosing a key fills the
 * wizard's settings map, which the driver reads by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import org.junit.Before;
import org.junit.Test;

public class KeyPageTest extends EmptyHomeTest {
    /**
     * The thumbprint expected for the full-chain key: CodeSignerUtil.getThumbPrint writes each of
     * SHA-1's 20 bytes as two uppercase hex digits, 40 characters in all.
     */
    static final String FULL_SHA1 = "95A58411E1CDF5070CF3E82CB03B7B740AE4B3B0";

    @Before
    public void blankConfig() {
        CodeSignerConfig.GetProjectList();
    }

    /**
     * Recording a store before the wizard opens makes the key page list it on its first load.
     */
    static void addStore(File store, String type) {
        CodeSignerConfig.AddKeyStore(WizardDriver.entry(CodeSignerConfig.KEY_STORE, store.getPath(), CodeSignerConfig.STORETYPE, type));
    }

    // the store titles of the key list, in order
    static List<String> titles(WizardDriver w) {
        List<String> titles = new ArrayList<String>();
        for (JLabel l : WizardDriver.all(w.keyList(), JLabel.class)) {
            // Titles are the labels that open with <html><b>. The pattern strips the html and b
            // tags, so <html><b>/x/keys.p12</b></html> becomes /x/keys.p12.
            if (l.getText().startsWith("<html><b>")) titles.add(l.getText().replaceAll("</?html>|</?b>", ""));
        }
        return titles;
    }

    static JLabel label(WizardDriver w, String text) {
        return WizardDriver.find(w.keyList(), JLabel.class, l -> l.getText().equals(text));
    }

    // the password prompt of a store: label 0, field 2, button 4, failure message 6
    static JPanel prompt(WizardDriver w, File store) {
        // Found by the store path the panel carries as client property keystore; null once the
        // store is unlocked and its prompt removed.
        return WizardDriver.find(w.keyList(), JPanel.class, p -> store.getPath().equals(p.getClientProperty("keystore")));
    }

    // job 7
    @Test
    public void listsTheTestCertificateTheFirefoxProfileAndTheAddedStores() throws Exception {
        // The profile's compatibility.ini points LastAppDir at the soft token's folder, which the
        // page is expected to use as the install directory.
        File profile = WizardDriver.firefoxProfile();
        File p12 = WizardDriver.copy("keys.p12");
        addStore(p12, CodeSignerConfig.KS_PKCS12);
        WizardDriver w = WizardDriver.atKeyPage();

        assertEquals(List.of("Self signed test certificate", "Firefox keystore", p12.getPath()), titles(w));
        assertEquals(profile.getPath(), label(w, "<html><b>Firefox keystore</b></html>").getToolTipText());
        assertTrue(w.key("Test key, only suitable for testing").isEnabled());
        JRadioButton full = w.key("Full Chain Signer");
        assertTrue(full.isEnabled());
        assertTrue(full.getToolTipText(), full.getToolTipText().contains("Subject DN: CN=Full Chain Signer, O=Test<br>"));
        assertTrue(full.getToolTipText(), full.getToolTipText().contains("Certificate chain length: 2"));
        // The added store starts locked: a password note and a prompt stand in for its keys.
        assertNotNull(label(w, "  This store has a password"));
        assertNotNull(prompt(w, p12));
    }

    // a library of the install directory that cannot be linked is passed over, and the loading ends
    @Test
    public void aLibraryThatCannotBeLinkedIsPassedOver() throws Exception {
        File install = new File(WizardDriver.HOME, "firefox");
        install.mkdirs();
        Files.writeString(new File(install, "libnspr4.so").toPath(), "not a library");
        // The flag is cleared first so that only this call can set it; true shows that loading ran
        // to its end past the file that is not a library.
        CollectCerts.loaded_ff_libs = false;
        CollectCerts.load_ff_libs(install.getPath());
        assertTrue(CollectCerts.loaded_ff_libs);
    }

    // the rules of readStores for a Firefox store: issuer, then chain length with the link
    @Test
    public void firefoxKeysOfAnotherIssuerOrAShortChainAreDisabledWithTheReason() throws Exception {
        WizardDriver.firefoxProfile();
        WizardDriver w = WizardDriver.atKeyPage();
        JRadioButton other = w.key("Other Signer");
        assertEquals("Other Signer - not an accepted code signing certificate.", other.getText());
        assertFalse(other.isEnabled());
        JRadioButton shortChain = w.key("Short Chain Signer");
        // In the browser store, a chain of one asks for intermediate certificates, and the page
        // adds an install link for them.
        assertEquals("Short Chain Signer - certificate chain length is only 1. Please install the intermediate certificates in your browser.", shortChain.getText());
        assertFalse(shortChain.isEnabled());
        JLinkLabel link = WizardDriver.find(w.keyList(), JLinkLabel.class, l -> true);
        assertEquals("http://globalsign.com/support/root-certificate/osroot.php", link.getText());
    }

    // the rules of readStores for AIR and a file store: no Firefox store, re-export for a short chain
    @Test
    public void airRefusesTheFirefoxStoreAndFileStoresAskForTheFullChain() throws Exception {
        WizardDriver.firefoxProfile();
        // A stored tool and a source directory let Next go from the APP_AIR application page to
        // the key page.
        CodeSignerConfig.AddExeLocation(CodeSignerConfig.EXE_ADT, WizardDriver.touch("sdk/adt").getPath());
        WizardDriver w = WizardDriver.open();
        w.selectType(CodeSignerConfig.APP_AIR, WizardDriver.touch("app.xml"));
        WizardDriver.choose(w.button("Select source directory")::doClick, WizardDriver.HOME);
        w.click(w.wizard.next);
        assertNotNull(label(w, "  This keystore is not supported for signing Adobe Air applications."));
        assertTrue(w.key("Test key").isEnabled());

        File p12 = WizardDriver.copy("keys.p12");
        WizardDriver.choose(w.button("Load a PKCS#12/PFX key store")::doClick, p12);
        JPanel prompt = prompt(w, p12);
        WizardDriver.onEdt(() -> ((JPasswordField) prompt.getComponent(2)).setText("storepass"));
        w.click((JButton) prompt.getComponent(4));
        assertTrue(w.key("Full Chain Signer").isEnabled());
        JRadioButton shortChain = w.key("Short Chain Signer");
        // In a file store, a chain of one asks for a re-export with the full chain instead.
        assertEquals("Short Chain Signer - certificate chain length is only 1. Please re-export your key with the full certificate chain.", shortChain.getText());
        assertFalse(shortChain.isEnabled());
        assertFalse(w.key("Other Signer").isEnabled());
        // No link label appears, since the browser store's keys are not listed for APP_AIR.
        assertNull(WizardDriver.find(w.keyList(), JLinkLabel.class, l -> true));
    }

    // job 8
    @Test
    public void anAddedStoreIsStoredAndUnlockedByItsPassword() throws Exception {
        WizardDriver w = WizardDriver.atKeyPage();
        File p12 = WizardDriver.copy("keys.p12");
        // This button's chooser is filtered to PKCS12 files, and the store is recorded in the
        // config at once, before any password is given.
        assertEquals("PKCS12 Files", WizardDriver.choose(w.button("Load a PKCS#12/PFX key store")::doClick, p12).getFileFilter().getDescription());
        assertTrue(CodeSignerConfig.KeyStoreExists(p12.getPath()));
        assertEquals(CodeSignerConfig.KS_PKCS12, CodeSignerConfig.GetAddedKeyStores()[0].getType());

        JPanel prompt = prompt(w, p12);
        JPasswordField password = (JPasswordField) prompt.getComponent(2);
        JLabel failed = (JLabel) prompt.getComponent(6);
        // The failure message stays hidden until a wrong password is tried.
        assertFalse(failed.isVisible());
        WizardDriver.onEdt(() -> password.setText("wrong"));
        w.click((JButton) prompt.getComponent(4));
        assertEquals("Password invalid.", failed.getText());
        assertTrue(failed.isVisible());
        WizardDriver.onEdt(() -> password.setText("wrong again"));
        assertFalse(failed.isVisible());
        // postActionEvent acts as Enter in the field, which tries the password just as the button
        // does.
        WizardDriver.onEdt(password::postActionEvent);
        assertTrue(failed.isVisible());

        WizardDriver.onEdt(() -> password.setText("storepass"));
        WizardDriver.onEdt(password::postActionEvent);
        assertNull(prompt(w, p12));
        assertTrue(w.key("Full Chain Signer").isEnabled());

        File jks = WizardDriver.copy("keys.jks");
        WizardDriver.choose(w.button("Load a Java key store")::doClick, jks);
        assertEquals(CodeSignerConfig.KS_JKS, CodeSignerConfig.GetAddedKeyStores()[1].getType());
        JPanel jksPrompt = prompt(w, jks);
        WizardDriver.onEdt(() -> ((JPasswordField) jksPrompt.getComponent(2)).setText("storepass"));
        w.click((JButton) jksPrompt.getComponent(4));
        assertNull(prompt(w, jks));
        // No profile was made in this test, so the list holds only the test certificate and the
        // two added stores.
        assertEquals(List.of("Self signed test certificate", p12.getPath(), jks.getPath()), titles(w));
        WizardDriver.closeAll();

        // After reopening, the stores come back from the config but their passwords do not, so the
        // JKS prompt shows again.
        w = WizardDriver.atKeyPage();
        assertEquals(List.of("Self signed test certificate", p12.getPath(), jks.getPath()), titles(w));
        assertNotNull(prompt(w, jks));
    }

    // job 9
    @Test
    public void removeTakesAnAddedStoreOutOfTheListAndTheConfig() throws Exception {
        File p12 = WizardDriver.copy("keys.p12");
        addStore(p12, CodeSignerConfig.KS_PKCS12);
        WizardDriver w = WizardDriver.atKeyPage();
        // The remove button is told apart from the others by its tooltip.
        JButton remove = WizardDriver.find(w.keyList(), JButton.class, b -> "Remove this key store".equals(b.getToolTipText()));
        w.click(remove);
        assertEquals(List.of("Self signed test certificate"), titles(w));
        assertFalse(CodeSignerConfig.KeyStoreExists(p12.getPath()));
    }

    // job 10
    @Test
    public void choosingAKeyPutsItsDetailsInTheSettings() throws Exception {
        File profile = WizardDriver.firefoxProfile();
        WizardDriver w = WizardDriver.atKeyPage();
        w.click(w.key("Full Chain Signer"));
        assertNull(w.problem());
        assertTrue(w.wizard.next.isEnabled());

        Map settings = w.settings();
        assertEquals("Full Chain Signer", settings.get(CodeSignerConfig.KEY_CN));
        assertEquals("full", settings.get(CodeSignerConfig.KEY_ALIAS));
        assertEquals(FULL_SHA1, settings.get(CodeSignerConfig.KEY_THUMBPRINT));
        assertEquals(profile.getPath(), settings.get(CodeSignerConfig.KEY_STORE));
        assertEquals(CodeSignerConfig.KS_PKCS11, settings.get(CodeSignerConfig.STORETYPE));
        String config = (String) settings.get(CodeSignerConfig.NSSCONFIG);
        // The NSS config names the soft-token library in the JVM library folder, on a line of its
        // own, and quotes the profile folder as configdir.
        assertTrue(config, config.contains("library=" + WizardDriver.nssDir() + File.separator + "libsoftokn3.so\n"));
        assertTrue(config, config.contains("configdir='" + profile.getPath() + "'"));
        assertEquals(WizardDriver.nssDir(), settings.get(CodeSignerConfig.INSTALLDIR));
    }
}
