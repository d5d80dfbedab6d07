/*
 * Drives the wizard's first page through WizardDriver: setting a type on CodeSignerWizard.combo
 * opens a file chooser, which WizardDriver.choose approves with a file or cancels. Each test then
 * reads the page's labels, buttons, problem message and Next button. Each test opens its own
 * wizard on the empty home that EmptyHomeTest prepares, so any tool location a test needs is
 * stored through CodeSignerConfig before open. w.problem() is null while the message is hidden, so
 * assertNull on it means the page asks for nothing more.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.filechooser.FileFilter;

import org.junit.Test;

public class ApplicationPageTest extends EmptyHomeTest {
    WizardDriver w;

    /**
     * The first showing label whose text starts with the prefix, or null, which lets a test check
     * that a line has left the page.
     */
    JLabel label(String start) {
        return WizardDriver.find(WizardDriver.dialog(), JLabel.class, l -> l.isShowing() && l.getText().startsWith(start));
    }

    // job 3
    @Test
    public void aTypeOpensAChooserFilteredForItAndCancellingClearsTheChoice() throws Exception {
        w = WizardDriver.open();
        // A null answer cancels the chooser; the chooser is returned so that its filter can be
        // checked.
        JFileChooser chooser = w.selectType(CodeSignerConfig.APP_JAVA, null);
        FileFilter filter = chooser.getFileFilter();
        assertEquals("JAR Files", filter.getDescription());
        // The filter is expected to match only the lowercase jar extension and to reject a name
        // with no dot. It lets directories through so the user can move between them.
        assertTrue(filter.accept(new File("a.jar")));
        assertFalse(filter.accept(new File("a.JAR")));
        assertFalse(filter.accept(new File("a.xml")));
        assertFalse(filter.accept(new File("jar")));
        assertTrue(filter.accept(WizardDriver.HOME));
        assertEquals("Please select an application", w.problem());

        w.selectType(CodeSignerConfig.APP_JAVA, WizardDriver.touch("app.jar"));
        assertNotNull(label("<html><span>Filename: "));
        assertNull(w.problem());
        // A new type opens a new chooser, and cancelling it drops the jar chosen before: the file
        // line goes and Next is disabled again.
        chooser = w.selectType(CodeSignerConfig.APP_AIR, null);
        assertEquals("XML Application Files", chooser.getFileFilter().getDescription());
        assertEquals("Please select an application", w.problem());
        assertFalse(w.wizard.next.isEnabled());
        assertNull(label("<html><span>Filename: "));
    }

    @Test
    public void windowsAlsoOffersAuthenticodeAndKernelDrivers() {
        String os = System.getProperty("os.name");
        try {
            // set_apptypes is expected to read os.name when called. The property is restored in
            // finally even when an assertion fails, so later tests run on the real system.
            System.setProperty("os.name", "Windows 10");
            CodeSignerWizard.set_apptypes();
            assertEquals(5, CodeSignerWizard.combo.getItemCount());
            assertEquals(CodeSignerConfig.APP_AUTHENTICODE, CodeSignerWizard.combo.getItemAt(1));
            assertEquals(CodeSignerConfig.APP_KERNELDRIVER, CodeSignerWizard.combo.getItemAt(2));
        } finally {
            System.setProperty("os.name", os);
        }
        // Rebuilt on the restored property, the list has three types, which holds on a host that
        // is not Windows.
        CodeSignerWizard.set_apptypes();
        assertEquals(3, CodeSignerWizard.combo.getItemCount());
    }

    // job 4
    @Test
    public void javaFindsJarsignerOnThePath() throws Exception {
        w = WizardDriver.open();
        w.selectType(CodeSignerConfig.APP_JAVA, WizardDriver.touch("app.jar"));
        String text = label("<html><b>Java signing tool found at:").getText();
        // The path sits between the break and the closing tag: for text ending in <br/>
        // /x/jarsigner</html>, the index of the break plus its 6 characters lands on /x/jarsigner.
        String path = text.substring(text.indexOf("<br/> ") + 6, text.indexOf("</html>"));
        // This needs a jarsigner on the PATH of the test run; the path is the failure message.
        assertTrue(path, path.endsWith(File.separator + "jarsigner") && new File(path).canExecute());
        assertNull(w.problem());
        assertTrue(w.wizard.next.isEnabled());
    }

    // job 4: a stored location whose file is gone is passed over for the PATH, where adt is not
    @Test
    public void aToolNotFoundShowsTheInstallLinkWhichOpensInTheBrowser() throws Exception {
        // GetProjectList makes the blank config first, as open does, before the location is stored
        // in it.
        CodeSignerConfig.GetProjectList();
        CodeSignerConfig.AddExeLocation(CodeSignerConfig.EXE_ADT, new File(WizardDriver.HOME, "gone/adt").getPath());
        w = WizardDriver.open();
        w.selectType(CodeSignerConfig.APP_AIR, WizardDriver.touch("app.xml"));
        assertNotNull(label("<html><b>Adobe Air signing tool not found on path"));
        assertTrue(label("<html>If it is installed, browse to ").getText().contains("<b>'adt'</b>"));
        assertTrue(w.button("Browse").isShowing());
        assertEquals("Please select the signing tool for Adobe Air", w.problem());

        JLinkLabel link = WizardDriver.find(WizardDriver.dialog(), JLinkLabel.class, l -> l.isShowing());
        assertEquals("http://www.adobe.com/products/air/sdk", link.getText());
        File opened = new File("target/opened-url");
        // Deleting the file first keeps a previous run's output from satisfying the wait.
        opened.delete();
        WizardDriver.onEdt(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        // The URL is opened outside the event thread, so the test polls until target/opened-url
        // has content; trim drops a trailing line break.
        WizardDriver.waitFor(() -> opened.length() > 0);
        assertEquals(link.getText(), Files.readString(opened.toPath()).trim());
    }

    // job 5, and setAppProblem's order: the tool comes before the source directory
    @Test
    public void aBrowsedToolIsStoredFoundAgainAndClearedBackToThePath() throws Exception {
        File adt = WizardDriver.touch("sdk/adt");
        w = WizardDriver.open();
        w.selectType(CodeSignerConfig.APP_AIR, WizardDriver.touch("app.xml"));
        // Browse opens a chooser, and approving the file stores it as the tool's EXE_LOCATION in
        // the config.
        WizardDriver.choose(w.button("Browse")::doClick, adt);
        assertEquals(adt.getPath(), CodeSignerConfig.GetExeLocation(CodeSignerConfig.EXE_ADT, CodeSignerConfig.EXE_LOCATION));
        assertNotNull(label("<html><b>Adobe Air signing tool set to:</b><br/>" + adt.getPath()));
        assertEquals("Select source directory", w.problem());
        WizardDriver.closeAll();

        // A new wizard reads the stored location back from the config file.
        w = WizardDriver.open();
        w.selectType(CodeSignerConfig.APP_AIR, WizardDriver.touch("app.xml"));
        assertNotNull(label("<html><b>Adobe Air signing tool set to:</b><br/>" + adt.getPath()));
        assertTrue(w.button("Search path again").isShowing());
        assertFalse(w.button("Browse").isShowing());
        // Clear deletes the stored location, and the page falls back to the PATH, where adt is not
        // found in this run.
        w.click(w.button("Clear"));
        assertFalse(CodeSignerConfig.ExeLocationExists(CodeSignerConfig.EXE_ADT));
        assertNotNull(label("<html><b>Adobe Air signing tool not found on path"));
        assertTrue(w.button("Browse").isShowing());
        assertEquals("Please select the signing tool for Adobe Air", w.problem());
    }

    // job 6
    @Test
    public void airNeedsItsSourceDirectoryBeforeNext() throws Exception {
        CodeSignerConfig.GetProjectList();
        // Storing a tool that exists leaves the source directory as the only thing missing.
        CodeSignerConfig.AddExeLocation(CodeSignerConfig.EXE_ADT, WizardDriver.touch("sdk/adt").getPath());
        w = WizardDriver.open();
        w.selectType(CodeSignerConfig.APP_AIR, WizardDriver.touch("app.xml"));
        assertEquals("Select source directory", w.problem());
        assertFalse(w.wizard.next.isEnabled());

        File source = new File(WizardDriver.HOME, "files/sdk");
        JFileChooser chooser = WizardDriver.choose(w.button("Select source directory")::doClick, source);
        assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
        assertNull(w.problem());
        assertTrue(w.wizard.next.isEnabled());
        assertEquals(source.getPath(), w.settings().get(CodeSignerConfig.SOURCE_DIR));
    }
}
