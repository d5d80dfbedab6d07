/*
 * Checks CodeSignerConfig's static calls against the XML file in the home directory. Each test
 * starts from the blank config that GetProjectList writes, then adds projects, key stores or tool
 * locations and reads them back through the lookups. Entries are ordered name/value maps built by
 * WizardDriver.entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

// job 13: the config calls that the rest of the program makes
public class CodeSignerConfigTest extends EmptyHomeTest {
    /**
     * The same path that CodeSignerUtil.getConfigFileName builds, since HOME is read from
     * user.home too.
     */
    static final File CONFIG = new File(WizardDriver.HOME, ".codesigner.xml");

    @Before
    public void blankConfig() {
        CodeSignerConfig.GetProjectList();
    }

    @Test
    public void aBlankConfigIsWrittenWhenTheFileIsMissingOrUnreadable() throws Exception {
        // A blank config ends with an empty Config root element.
        assertTrue(Files.readString(CONFIG.toPath()).trim().endsWith("<Config/>"));
        // Content that is not XML is expected to be replaced by a blank config, with no projects
        // listed.
        Files.writeString(CONFIG.toPath(), "not xml");
        assertEquals(0, CodeSignerConfig.GetProjectList().length);
        assertTrue(Files.readString(CONFIG.toPath()).trim().endsWith("<Config/>"));
    }

    // an entry without a name is passed over by the lookups
    @Test
    public void projectsAreListedReadAndDeleted() {
        CodeSignerConfig.AddProject(WizardDriver.entry(CodeSignerConfig.APP_TYPE, CodeSignerConfig.APP_AIR));
        CodeSignerConfig.AddProject(WizardDriver.entry(CodeSignerConfig.PROJECT_NAME, "a", CodeSignerConfig.APP_TYPE, CodeSignerConfig.APP_JAVA,
                CodeSignerConfig.KEY_STORE, "/stores/a", CodeSignerConfig.NSSCONFIG, "name=NSS",
                CodeSignerConfig.STORETYPE, CodeSignerConfig.KS_PKCS11, CodeSignerConfig.INSTALLDIR, "/ff"));
        CodeSignerConfig.AddProject(WizardDriver.entry(CodeSignerConfig.PROJECT_NAME, "b"));
        // The nameless entry is listed as null, and the list keeps the order in which entries were
        // added.
        assertArrayEquals(new String[]{null, "a", "b"}, CodeSignerConfig.GetProjectList());
        assertTrue(CodeSignerConfig.ProjectExists("b"));
        assertEquals(CodeSignerConfig.APP_JAVA, CodeSignerConfig.GetValue("a", CodeSignerConfig.APP_TYPE));
        // A setting that the project lacks reads as null.
        assertNull(CodeSignerConfig.GetValue("b", CodeSignerConfig.APP_TYPE));

        // GetStore builds a key store from the project's KEY_STORE, NSSCONFIG, STORETYPE and
        // INSTALLDIR settings; an unknown project gives null.
        CodeSignerKeyStore store = CodeSignerConfig.GetStore("a");
        assertEquals("/stores/a", store.getName());
        assertEquals("name=NSS", store.getConfig());
        assertEquals(CodeSignerConfig.KS_PKCS11, store.getType());
        assertEquals("/ff", store.getInstallDir());
        assertNull(CodeSignerConfig.GetStore("c"));

        // Only the named project goes; the nameless entry and b stay.
        CodeSignerConfig.DeleteProject("a");
        assertArrayEquals(new String[]{null, "b"}, CodeSignerConfig.GetProjectList());
        assertFalse(CodeSignerConfig.ProjectExists("a"));
    }

    @Test
    public void addedKeyStoresAreListedFoundAndDeleted() {
        // Added stores are kept apart from projects and listed in the order added, so index 1 is
        // the second one.
        CodeSignerConfig.AddKeyStore(WizardDriver.entry(CodeSignerConfig.KEY_STORE, "/s/one.p12", CodeSignerConfig.STORETYPE, CodeSignerConfig.KS_PKCS12));
        CodeSignerConfig.AddKeyStore(WizardDriver.entry(CodeSignerConfig.KEY_STORE, "/s/two.jks", CodeSignerConfig.STORETYPE, CodeSignerConfig.KS_JKS));
        CodeSignerKeyStore[] stores = CodeSignerConfig.GetAddedKeyStores();
        assertEquals(2, stores.length);
        assertEquals("/s/two.jks", stores[1].getName());
        assertEquals(CodeSignerConfig.KS_JKS, stores[1].getType());
        assertTrue(CodeSignerConfig.KeyStoreExists("/s/one.p12"));

        // Stores are found and deleted by their path.
        CodeSignerConfig.DeleteKeyStore("/s/one.p12");
        assertFalse(CodeSignerConfig.KeyStoreExists("/s/one.p12"));
        assertEquals(1, CodeSignerConfig.GetAddedKeyStores().length);
    }

    // a location stored twice is read as the last one, and deleted with all its copies
    @Test
    public void toolLocationsAreStoredFoundAndDeletedWithEveryCopy() {
        CodeSignerConfig.AddExeLocation(CodeSignerConfig.EXE_ADT, "/old/adt");
        CodeSignerConfig.AddExeLocation(CodeSignerConfig.EXE_ADT, "/new/adt");
        CodeSignerConfig.AddExeLocation(CodeSignerConfig.EXE_JARSIGNER, "/jdk/jarsigner");
        assertEquals("/new/adt", CodeSignerConfig.GetExeLocation(CodeSignerConfig.EXE_ADT, CodeSignerConfig.EXE_LOCATION));
        assertTrue(CodeSignerConfig.ExeLocationExists(CodeSignerConfig.EXE_ADT));

        // Deleting one tool leaves the other tool's location in place.
        CodeSignerConfig.DeleteExeLocation(CodeSignerConfig.EXE_ADT);
        assertFalse(CodeSignerConfig.ExeLocationExists(CodeSignerConfig.EXE_ADT));
        assertNull(CodeSignerConfig.GetExeLocation(CodeSignerConfig.EXE_ADT, CodeSignerConfig.EXE_LOCATION));
        assertTrue(CodeSignerConfig.ExeLocationExists(CodeSignerConfig.EXE_JARSIGNER));
    }

    @Test
    public void installLinksGoByTheExactToolName() {
        assertEquals("http://www.oracle.com/technetwork/java/javase/downloads/index.html", CodeSignerConfig.GetInstallLink(CodeSignerConfig.EXE_JARSIGNER));
        assertEquals("http://msdn.microsoft.com/en-us/windowsserver/bb980924.aspx", CodeSignerConfig.GetInstallLink(CodeSignerConfig.EXE_SIGNTOOL));
        assertEquals("http://www.adobe.com/products/air/sdk", CodeSignerConfig.GetInstallLink(CodeSignerConfig.EXE_ADT));
        // An uppercase name gets no link, so the match is exact and case-sensitive.
        assertNull(CodeSignerConfig.GetInstallLink("ADT"));
    }
}
