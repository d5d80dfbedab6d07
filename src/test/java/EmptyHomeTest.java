import org.junit.After;
import org.junit.Before;

/**
 * Each test starts on an empty home directory and ends with every window closed.
 */
public abstract class EmptyHomeTest {
    @Before
    public void emptyHome() throws Exception {
        WizardDriver.resetHome();
    }

    @After
    public void close() {
        WizardDriver.closeAll();
    }
}
