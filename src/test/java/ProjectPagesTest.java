/*
 * Tests the last two pages: the timestamp page, reached by WizardDriver.atTimestampPage with the
 * test key chosen, and the project-name page after it. Both write into the wizard's settings map,
 * which the driver reads by reflection. It stays one live map, so a reference fetched early shows
 * every later edit. Finish is expected to close the dialog and save the settings as a new project.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

public class ProjectPagesTest extends EmptyHomeTest {
    /**
     * The timestamp URL the page holds before any edit, and the one a finished project keeps.
     */
    static final String DEFAULT_URL = "http://timestamp.globalsign.com/scripts/timestamp.dll";

    static JTextField field() {
        // Each page shows one text field, so the first showing one is that page's field.
        return WizardDriver.find(WizardDriver.dialog(), JTextField.class, f -> f.isShowing());
    }

    // job 11
    @Test
    public void timestampKeepsTheDefaultTakesAnEditAndCanBeLeftOut() throws Exception {
        WizardDriver w = WizardDriver.atTimestampPage();
        Map settings = w.settings();
        assertEquals(DEFAULT_URL, settings.get(CodeSignerConfig.TIMESTAMP_URL));
        JTextField url = field();
        WizardDriver.onEdt(() -> url.setText("http://tsa.test/stamp"));
        assertEquals("http://tsa.test/stamp", settings.get(CodeSignerConfig.TIMESTAMP_URL));

        JCheckBox none = WizardDriver.find(WizardDriver.dialog(), JCheckBox.class, c -> true);
        assertEquals("Don't use a timestamp", none.getText());
        // Ticking stores an empty URL and disables the field; unticking brings back the edited
        // URL, not the default.
        w.click(none);
        assertEquals("", settings.get(CodeSignerConfig.TIMESTAMP_URL));
        assertFalse(url.isEnabled());
        w.click(none);
        assertEquals("http://tsa.test/stamp", settings.get(CodeSignerConfig.TIMESTAMP_URL));
        assertTrue(url.isEnabled());
    }

    // job 12
    @Test
    public void anEmptyOrExistingNameIsAProblemAndFinishSavesTheProject() throws Exception {
        CodeSignerConfig.GetProjectList();
        CodeSignerConfig.AddProject(WizardDriver.entry(CodeSignerConfig.PROJECT_NAME, "existing"));
        WizardDriver w = WizardDriver.atTimestampPage();
        w.click(w.wizard.next);
        JDialog dialog = WizardDriver.dialog();
        JTextField name = field();
        // The name field takes focus after the page shows, so the test waits for it before typing.
        WizardDriver.waitFor(name::isFocusOwner);
        assertEquals("Please enter a project name", w.problem());
        // The problem follows each edit: a taken name or an empty one keeps Finish disabled.
        WizardDriver.onEdt(() -> name.setText("existing"));
        assertEquals("This project already exists", w.problem());
        assertFalse(w.wizard.finish.isEnabled());
        WizardDriver.onEdt(() -> name.setText(""));
        assertEquals("Please enter a project name", w.problem());
        WizardDriver.onEdt(() -> name.setText("signed app"));
        assertNull(w.problem());
        assertTrue(w.wizard.finish.isEnabled());

        w.click(w.wizard.finish);
        assertFalse(dialog.isDisplayable());
        // Projects are listed in the order they were added.
        assertArrayEquals(new String[]{"existing", "signed app"}, CodeSignerConfig.GetProjectList());
        assertEquals(CodeSignerConfig.APP_JAVA, CodeSignerConfig.GetValue("signed app", CodeSignerConfig.APP_TYPE));
        // The application file is the app.jar that atKeyPage touched in the home's files folder.
        assertEquals(new File(WizardDriver.HOME, "files/app.jar").getPath(), CodeSignerConfig.GetValue("signed app", CodeSignerConfig.APP_FILE));
        assertEquals("Test Certificate", CodeSignerConfig.GetValue("signed app", CodeSignerConfig.KEY_CN));
        assertEquals("test", CodeSignerConfig.GetValue("signed app", CodeSignerConfig.KEY_ALIAS));
        // A thumbprint is SHA-1 in hex, 20 bytes at two characters each, so 40.
        assertEquals(40, CodeSignerConfig.GetValue("signed app", CodeSignerConfig.KEY_THUMBPRINT).length());
        assertEquals(DEFAULT_URL, CodeSignerConfig.GetValue("signed app", CodeSignerConfig.TIMESTAMP_URL));
        CodeSignerKeyStore store = CodeSignerConfig.GetStore("signed app");
        assertEquals("Self signed test certificate", store.getName());
        assertEquals(CodeSignerConfig.KS_TEST, store.getType());
    }
}
