/*
 * Tests drive the code-signing wizard's Swing dialog through WizardDriver helpers. One test runs
 * the program's main against an empty home and checks the config file, the first page's labels and
 * its buttons, then cancels. Another walks the four pages by Next, Previous and Enter, checking
 * which problem text and buttons each page shows. The last builds a one-page Wizard subclass and
 * finishes it by Enter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WizardTest extends EmptyHomeTest {
    // job 1
    @Test
    public void startOpensTheFirstPageOnAnEmptyHomeAndCancelEnds() throws Exception {
        // main runs on its own thread so the test can poll for the dialog meanwhile, and can later
        // join the thread to prove that Cancel lets main return.
        Thread main = new Thread(() -> CodeSignerWizard.main(new String[0]));
        main.start();
        WizardDriver.waitFor(() -> WizardDriver.dialog() != null);
        JDialog d = WizardDriver.dialog();

        String config = Files.readString(new File(WizardDriver.HOME, ".codesigner.xml").toPath());
        // Starting on an empty home writes a config holding only an empty Config element.
        assertTrue(config, config.trim().endsWith("<Config/>"));

        List<String> texts = new ArrayList<String>();
        // Hidden labels are recorded as null, so containsAll passes only for texts actually on
        // screen.
        for (JLabel l : WizardDriver.all(d, JLabel.class)) texts.add(l.isShowing() ? l.getText() : null);
        assertTrue(texts.toString(), texts.containsAll(List.of("1. Select application", "2. Select signing key",
                "3. Add timestamp", "4. Set project name", "<html><b>Select application<b/><br/></html>", "Please select an application")));
        assertFalse(WizardDriver.button(d, "Next >").isEnabled());
        assertFalse(WizardDriver.button(d, "< Previous").isEnabled());
        assertFalse(WizardDriver.button(d, "Finish").isEnabled());
        assertEquals("Select application type ...", CodeSignerWizard.combo.getSelectedItem());

        // The click runs on the event thread, as Swing components require.
        WizardDriver.onEdt(WizardDriver.button(d, "Cancel")::doClick);
        main.join(10000);
        assertFalse(main.isAlive());
        assertFalse(d.isDisplayable());
    }

    // job 2
    @Test
    public void pagesMoveByNextPreviousAndEnterAndAProblemComesBack() throws Exception {
        WizardDriver w = WizardDriver.open();
        Wizard z = w.wizard;
        // Choosing the Java type with an existing jar clears page 0's problem and enables Next.
        w.selectType(CodeSignerConfig.APP_JAVA, WizardDriver.touch("app.jar"));
        assertNull(w.problem());
        assertTrue(z.next.isEnabled());

        // Enter acts as Next, moving to page index 1, whose unmet key choice disables Next.
        w.enter();
        assertEquals(1, z.panel_current);
        assertEquals("Please select a signing key", w.problem());
        assertFalse(z.next.isEnabled());
        assertTrue(z.previous.isEnabled());

        // Going back shows page 0's own state again: no problem, Next enabled, Previous disabled.
        w.click(z.previous);
        assertEquals(0, z.panel_current);
        assertNull(w.problem());
        assertTrue(z.next.isEnabled());
        assertFalse(z.previous.isEnabled());

        w.click(z.next);
        assertEquals("Please select a signing key", w.problem());
        assertFalse(z.next.isEnabled());
        w.enter();
        assertEquals(1, z.panel_current);

        w.click(w.key("Test key"));
        assertNull(w.problem());
        w.click(z.next);
        assertEquals(2, z.panel_current);
        // The timestamp page at index 2 has no problem, so Enter passes straight on to page 3.
        w.enter();
        assertEquals(3, z.panel_current);
        assertEquals("Please enter a project name", w.problem());
        assertFalse(z.next.isEnabled());
        assertFalse(z.finish.isEnabled());

        // Page 3's problem disappears on leaving it and comes back on returning, so each page
        // keeps its own problem.
        w.click(z.previous);
        assertNull(w.problem());
        assertTrue(z.next.isEnabled());
        assertFalse(z.finish.isEnabled());
        w.click(z.next);
        assertEquals("Please enter a project name", w.problem());
        assertFalse(z.finish.isEnabled());

        // a key chosen again on the way back clears only the key page's problem
        w.click(z.previous);
        w.click(z.previous);
        w.click(w.key("Test key"));
        w.click(z.next);
        w.click(z.next);
        assertEquals("Please enter a project name", w.problem());
        assertFalse(z.finish.isEnabled());
    }

    // a wizard of one step finishes from its only page, by Enter as by Finish
    @Test
    public void aWizardOfOneStepFinishesFromItsOnlyPage() {
        List<Map> finished = new ArrayList<Map>();
        WizardDriver w = new WizardDriver();
        // The anonymous subclass gives every page an empty panel and records each settings map
        // passed to finish.
        w.wizard = new Wizard("One step", new String[]{"only"}, new String[]{"Only"}, "gsicon.gif") {
            JPanel getPanel(String id, Map settings) { return new JPanel(); }
            void finish(Map settings) { finished.add(settings); }
        };
        // start runs on the event thread, and the test waits until the Finish button shows.
        SwingUtilities.invokeLater(w.wizard::start);
        WizardDriver.waitFor(w.wizard.finish::isShowing);
        assertFalse(w.wizard.next.isEnabled());
        assertTrue(w.wizard.finish.isEnabled());
        w.enter();
        // One Enter called finish exactly once and closed the dialog.
        assertEquals(1, finished.size());
        assertFalse(w.wizard.finish.isShowing());
    }
}
