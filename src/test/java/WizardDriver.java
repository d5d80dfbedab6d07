import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Drives the wizard as a user does, from the test thread: clicks and typing run on the event
 * thread, and each file chooser is answered once its window has opened.
 */
class WizardDriver {
    static final File HOME = new File(System.getProperty("user.home"));
    static final String TITLE = "Configure your project";

    Wizard wizard;

    // an empty home directory: no config file, no Firefox profile
    static void resetHome() throws Exception {
        if (HOME.exists()) {
            try (Stream<Path> paths = Files.walk(HOME.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        HOME.mkdirs();
    }

    // a config entry: setting names and values in turn, kept in that order
    static Map<String, String> entry(String... pairs) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) m.put(pairs[i], pairs[i + 1]);
        return m;
    }

    // a copy of a test resource in the home directory
    static File copy(String resource) throws Exception {
        File to = new File(HOME, "files/" + resource);
        to.getParentFile().mkdirs();
        Files.copy(WizardDriver.class.getResourceAsStream("/" + resource), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    static File touch(String name) throws Exception {
        File f = new File(HOME, "files/" + name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    // the folder of the NSS soft token, from the JVM's own library path
    static String nssDir() {
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            if (new File(dir, "libsoftokn3.so").exists()) return dir;
        }
        fail("libsoftokn3.so not found: install libnss3");
        return null;
    }

    // the legacy NSS profile of the test data as a Firefox profile of this home
    static File firefoxProfile() throws Exception {
        File profile = new File(HOME, ".mozilla/firefox/test.default");
        profile.mkdirs();
        for (String db : new String[]{"cert8.db", "key3.db", "secmod.db"}) {
            Files.copy(WizardDriver.class.getResourceAsStream("/profile/" + db), new File(profile, db).toPath());
        }
        Files.writeString(new File(profile, "compatibility.ini").toPath(),
                "[Compatibility]\nLastVersion=52.0\nLastOSABI=Linux\nLastAppDir=" + nssDir() + "\n");
        return profile;
    }

    // a new wizard on a config that main has made. It starts on the event thread, so that its
    // modal loop runs before any click: started from another thread, the loop could begin
    // inside a file chooser's and keep it from returning.
    static WizardDriver open() {
        CodeSignerConfig.GetProjectList();
        WizardDriver d = new WizardDriver();
        d.wizard = new CodeSignerWizard();
        SwingUtilities.invokeLater(d.wizard::start);
        waitFor(() -> dialog() != null);
        return d;
    }

    static JDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && TITLE.equals(((JDialog) w).getTitle())) return (JDialog) w;
        }
        return null;
    }

    static void closeAll() {
        onEdt(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> which) {
        for (T c : all(root, type)) {
            if (which.test(c)) return c;
        }
        return null;
    }

    static JButton button(Container root, String text) {
        JButton b = find(root, JButton.class, c -> text.equals(c.getText()));
        assertNotNull(text, b);
        return b;
    }

    JButton button(String text) {
        return button(dialog(), text);
    }

    // the radio button of a key, by the start of its text
    JRadioButton key(String text) {
        JRadioButton b = find(keyList(), JRadioButton.class, c -> c.getText().startsWith(text));
        assertNotNull(text, b);
        return b;
    }

    // the key page's list of stores
    JPanel keyList() {
        return (JPanel) find(dialog(), JScrollPane.class, c -> true).getViewport().getView();
    }

    void click(AbstractButton b) {
        onEdt(b::doClick);
    }

    // Enter, as typed anywhere in the dialog
    void enter() {
        onEdt(() -> SwingUtilities.processKeyBindings(new KeyEvent(wizard.problem_message, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
    }

    String problem() {
        return wizard.problem_message.isVisible() ? wizard.problem_message.getText() : null;
    }

    Map settings() throws Exception {
        Field f = Wizard.class.getDeclaredField("settings");
        f.setAccessible(true);
        return (Map) f.get(wizard);
    }

    // runs action, answering the file chooser it opens with answer (null cancels); the chooser.
    // The answer waits for the chooser's window to open, which the modal loop dispatches.
    static JFileChooser choose(Runnable action, File answer) {
        AtomicReference<JFileChooser> chooser = new AtomicReference<JFileChooser>();
        AWTEventListener opened = e -> {
            if (e.getID() != WindowEvent.WINDOW_OPENED || all((Window) e.getSource(), JFileChooser.class).isEmpty()) return;
            chooser.set(all((Window) e.getSource(), JFileChooser.class).get(0));
            SwingUtilities.invokeLater(() -> {
                if (answer == null) {
                    chooser.get().cancelSelection();
                } else {
                    chooser.get().setSelectedFile(answer);
                    chooser.get().approveSelection();
                }
            });
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(opened, AWTEvent.WINDOW_EVENT_MASK);
        try {
            onEdt(action);
        } finally {
            Toolkit.getDefaultToolkit().removeAWTEventListener(opened);
        }
        return chooser.get();
    }

    JFileChooser selectType(String type, File answer) {
        return choose(() -> CodeSignerWizard.combo.setSelectedItem(type), answer);
    }

    // a new wizard on the key page for a Java application
    static WizardDriver atKeyPage() throws Exception {
        WizardDriver w = open();
        w.selectType(CodeSignerConfig.APP_JAVA, touch("app.jar"));
        w.click(w.wizard.next);
        return w;
    }

    // a new wizard on the timestamp page, with the test key chosen
    static WizardDriver atTimestampPage() throws Exception {
        WizardDriver w = atKeyPage();
        w.click(w.key(CodeSignerUtil.getRString("ONLY SUITABLE FOR TESTING")));
        w.click(w.wizard.next);
        return w;
    }
}
