/*
 * Keeps the signing tool's settings in one XML file under a Config root, which holds Project,
 * UserAddedKeyStore and ExeLocation entries whose child elements carry the values. Each lookup,
 * add and delete rereads the whole file through ReadDocument, so no parsed document is kept
 * between calls. Changes edit that fresh copy and hand it to WriteConfig, which rewrites the
 * entire file. An entry is found by the text of one identifying child, such as ProjectName or
 * ExeName, read through GetNodeValue.
 */
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CodeSignerConfig {
    /**
     * Path of the settings file, fixed when the class loads; every read and write in this class
     * goes to it.
     */
    public static String PROJECT_CONFIG          = CodeSignerUtil.getConfigFileName();
    public static String ROOT_ELEMENT            = "Config";
    public static String PROJECT_ELEMENT         = "Project";
    public static String KEYSTORE_ELEMENT        = "UserAddedKeyStore";
    public static String EXELOCATION_ELEMENT     = "ExeLocation";
    
    /**
     * Child element names inside an entry; AddToDoc writes whatever map keys it is given, so these
     * names only matter to the lookups that search for them.
     */
    public static String APP_TYPE                = "ApplicationType";
    public static String PROJECT_NAME            = "ProjectName";
    public static String APP_FILE                = "AppFileName";
    public static String SOURCE_DIR              = "SourceDirectory";
    public static String TIMESTAMP_URL           = "TimestampURL";
    public static String KEY_CN                  = "SigningKeyCN";
    public static String KEY_ALIAS               = "SigningKeyAlias";
    public static String KEY_THUMBPRINT          = "SigningKeyThumbPrint";    
    public static String KEY_STORE               = "SigningKeyStore";    
    public static String STORETYPE               = "SigningKeyStoreType";
    public static String NSSCONFIG               = "NSSConfig";    
    public static String INSTALLDIR              = "BrowserInstallDirectory";    
    public static String EXE_NAME                = "ExeName";
    public static String EXE_LOCATION            = "ExeFile";
    
    public static String KS_MS                   = "Windows-MY";
    public static String KS_JKS                  = "jks";
    public static String KS_PKCS11               = "PKCS11";
    public static String KS_PKCS12               = "PKCS12";
    public static String KS_TEST                 = "TestKey";
    
    public static String APP_AUTHENTICODE        = "Microsoft Authenticode";            
    public static String APP_KERNELDRIVER        = "Microsoft Kernel Driver";        
    public static String APP_JAVA                = "Java";
    public static String APP_AIR                 = "Adobe Air";
    
    /**
     * The tool names carry the platform's executable suffix, so GetInstallLink only matches when
     * given the same platform-dependent string.
     */
    public static String EXE_JARSIGNER           = CodeSignerUtil.isWindows() ? "jarsigner.exe" : "jarsigner";
    public static String EXE_SIGNTOOL            = "signtool.exe";
    public static String EXE_ADT                 = CodeSignerUtil.isWindows() ? "adt.bat" : "adt";
    
    private static String INSTALL_SIGNTOOL       = "http://msdn.microsoft.com/en-us/windowsserver/bb980924.aspx";
    private static String INSTALL_JARSIGNER      = "http://www.oracle.com/technetwork/java/javase/downloads/index.html";
    private static String INSTALL_ADT            = "http://www.adobe.com/products/air/sdk";
    
    /**
     * Builds an in-memory document holding only the Config root; a parser configuration failure is
     * logged and ends the process, so a caller never receives null.
     */
    private static Document CreateBlank(){
        Document doc = null;
        try {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

                // root element
                doc = docBuilder.newDocument();
                Element rootElement = doc.createElement(ROOT_ELEMENT);
                doc.appendChild(rootElement);    
        } catch (ParserConfigurationException ex) {            
            Logger.getLogger(CodeSignerConfig.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        }
        return doc;
    }
    
    // Write a new config file containing only the root element
    private static void NewConfig(){        
        // A transform failure ends the process; IO failures are only logged inside WriteConfig and
        // show up when the file is read again.
        try {
            WriteConfig(CreateBlank());
        } catch (TransformerException ex) {
            Logger.getLogger(CodeSignerConfig.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        }
    }
    
    /**
     * Returns null for a missing file without logging, and null after logging for any other
     * failure, such as malformed XML or a bad encoding.
     */
    private static Document ReadDocument(){
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Any DOCTYPE declaration makes the parse fail, which lands in the general catch and
            // yields null.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(new InputStreamReader(new FileInputStream(PROJECT_CONFIG), "utf8")));
            // Merging adjacent text nodes lets GetNodeValue read a whole value from the first
            // child alone.
            doc.getDocumentElement().normalize();
            return doc;
        } catch (FileNotFoundException ex) {                            
            return null;
        } catch (Exception ex) {
            Logger.getLogger(CodeSignerConfig.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Appends one new entry element and saves the file; the same document is returned even when
     * the save failed, since that failure is only logged.
     */
    private static Document AddToDoc(String element_name, Document doc, Map settings){
        // The entry goes under the document's first child, which in a file created by CreateBlank
        // is the Config root.
        Node config = doc.getFirstChild();

        Node project = doc.createElement(element_name);
        Set keys = settings.keySet();
        Iterator it = keys.iterator();
        
        while(it.hasNext()){
            Object key = it.next();
            // Each map key becomes an element name and each value its text, in the map's iteration
            // order.
            Node n = doc.createElement(key.toString());    

            Object o = settings.get(key);
            String s = null;
            // A null value leaves s null, and setTextContent(null) adds no text node, so
            // GetNodeValue later reads that field back as null.
            if(o != null) s = o.toString();
            n.setTextContent(s);
            project.appendChild(n);
        }
        
        config.appendChild(project);
        
        try {
            WriteConfig(doc);
        } catch (TransformerException ex) {
            Logger.getLogger(CodeSignerConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    
        return doc;
    }
    
    /**
     * For an element node, takes the first descendant named tag and returns the value of its first
     * child, e.g. ProjectName holding "demo" gives "demo".
     */
    private static String GetNodeValue(Node n, String tag){
        String s = null;
        if (n!=null && n.getNodeType() == Node.ELEMENT_NODE){
            Element e = (Element) n;
            // The search covers all descendants, not only direct children.
            NodeList enlist = e.getElementsByTagName(tag);
            Element e2 = (Element) enlist.item(0);

            if (e2!=null) {
                NodeList children = e2.getChildNodes();
                // An empty element such as <NSSConfig/> has no children, so the result stays null.
                if(children != null &&  children.getLength() > 0)
                    s = children.item(0).getNodeValue();
            }
        }
        
        return s;
    }
            
    //PROJECT specific
    public static String GetValue(String project, String tag){
        // Scans every Project entry without stopping, so if two share a ProjectName the last one's
        // value is returned; an unknown project or absent tag gives null.
        Document doc = ReadDocument();
        NodeList nodeLst = doc.getElementsByTagName(PROJECT_ELEMENT);
        int c = nodeLst.getLength();
        String s = null;
        
        for(int i=0;i<c;i++){
            Node n = nodeLst.item(i);
            String name = GetNodeValue(n, PROJECT_NAME);
            if(name != null && name.equals(project)){
                s = GetNodeValue(n,tag);
            }
        }
        
        return s;
    }        
    
    //EXELOCATION specific
    public static String GetExeLocation(String exename, String tag){
        // Same scan as GetValue over ExeLocation entries keyed by ExeName; the last matching entry
        // wins.
        Document doc = ReadDocument();
        NodeList nodeLst = doc.getElementsByTagName(EXELOCATION_ELEMENT);
        int c = nodeLst.getLength();
        String s = null;
        
        for(int i=0;i<c;i++){
            Node n = nodeLst.item(i);
            String name = GetNodeValue(n, EXE_NAME);
            if(name != null && name.equals(exename))
                s = GetNodeValue(n,tag);
        }
        
        return s;
    }        

    /**
     * Returns the ProjectName of each Project entry in document order, with null for an entry
     * lacking a name.
     */
    public static String[] GetProjectList(){
        Document doc = ReadDocument();
        String []projectList = null;
        
        // ReadDocument also returns null when the file exists but cannot be parsed, so this branch
        // replaces its content with a blank Config root.
        if(doc == null){
            NewConfig();
            doc = ReadDocument();
            if(doc == null) System.exit(1);
        }
        
        NodeList nodeLst = doc.getElementsByTagName(PROJECT_ELEMENT);
        
        int c = nodeLst.getLength();
        projectList = new String[c];

        for(int i=0;i<c;i++){
            Node n = nodeLst.item(i);
            projectList[i] = GetNodeValue(n, PROJECT_NAME);
        }
        
        return projectList;
    }        
    
    // ELEMENT specific check
    public static Boolean ElementExists(String name, String tag, String value) {
        // Parameters: name is the value sought, tag the entry element, value the child element
        // compared; returns true at the first entry whose child text equals name.
        Document doc = ReadDocument();        
        NodeList node_list = doc.getElementsByTagName(tag);
        
        int c = node_list.getLength();
        
        for(int i=0;i<c;i++){
            Node n = node_list.item(i);
            if(n != null){
                String s = GetNodeValue(n, value);
                if(s!=null && s.equals(name))
                    return true;
            }
        }
        
        return false;
    }
        
    // Check for the existence of a user added key store
    public static Boolean KeyStoreExists(String file) {
        return ElementExists(file, KEYSTORE_ELEMENT, KEY_STORE);
    }
        
    // Check for the existence of a project
    public static Boolean ProjectExists(String name) {
        return ElementExists(name, PROJECT_ELEMENT, PROJECT_NAME);
    }

    // Check for the existence of a stored exe location
    public static Boolean ExeLocationExists(String exename) {
        return ElementExists(exename, EXELOCATION_ELEMENT, EXE_NAME);
    }
    
    // Get a list of all of the user added key stores
    public static CodeSignerKeyStore[] GetAddedKeyStores(){
        // Builds one key store object per UserAddedKeyStore entry, in document order.
        Document doc = ReadDocument();
        NodeList node_list = doc.getElementsByTagName(KEYSTORE_ELEMENT);
        
        int c = node_list.getLength();
        CodeSignerKeyStore[] store_list = new CodeSignerKeyStore[c];
        
        for(int i=0;i<c;i++){
            Node n = node_list.item(i);
            String file = GetNodeValue(n, KEY_STORE);                    
            String type = GetNodeValue(n, STORETYPE);                    
            // Only the file path, used as the store's name, and the type are filled; key store,
            // config and install directory stay null.
            CodeSignerKeyStore csks = new CodeSignerKeyStore(null, file, null, type, null);                        
            store_list[i] = csks;
        }
        
        return store_list;
    }
    
    // Get the key store of a project.  Return null if there
    // is no such project.
    public static CodeSignerKeyStore GetStore(String project){
        // Unlike GetValue, returns at the first Project entry whose name matches.
        Document doc = ReadDocument();
        NodeList nodeLst = doc.getElementsByTagName(PROJECT_ELEMENT);
        int c = nodeLst.getLength();
        
        for(int i=0;i<c;i++){
            Node n = nodeLst.item(i);
            String name = GetNodeValue(n, PROJECT_NAME);
            if(name != null && name.equals(project)){
                // The name comes from SigningKeyStore, the config from NSSConfig, the type from
                // SigningKeyStoreType and the install directory from BrowserInstallDirectory, each
                // null when absent.
                return new CodeSignerKeyStore(
                    null,
                    GetNodeValue(n, KEY_STORE),
                    GetNodeValue(n, NSSCONFIG),
                    GetNodeValue(n, STORETYPE),
                    GetNodeValue(n, INSTALLDIR)
                );
            }
        }
        
        return null;
    }
    
    
    /**
     * Compares with the platform-dependent tool names above; any other name gives null.
     */
    public static String GetInstallLink(String exe_type){
        if(exe_type.equals(EXE_JARSIGNER))
            return INSTALL_JARSIGNER;
        else if(exe_type.equals(EXE_SIGNTOOL))
            return INSTALL_SIGNTOOL;
        else if(exe_type.equals(EXE_ADT))
            return INSTALL_ADT;
        
        return null;
    }
    
    /**
     * Serialises the whole document with indentation and overwrites the settings file with it as
     * UTF-8.
     */
    public static void WriteConfig(Document doc) throws TransformerException{
        BufferedWriter out = null;
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StreamResult result = new StreamResult(new StringWriter());
            DOMSource source = new DOMSource(doc);
            // Transforming into memory first means a TransformerException propagates before the
            // file is opened, leaving the old file untouched.
            transformer.transform(source, result);
            
            // Opening the stream truncates the existing file.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(PROJECT_CONFIG), "UTF8"));
            out.write(result.getWriter().toString());
        } catch (IOException ex) {            
            // IO failures are logged, not thrown, so callers only see transformer errors.
            Logger.getLogger(CodeSignerConfig.class.getName()).log(Level.SEVERE, null, ex);        
        } finally {
            // closed after a failed write too
            try {
                if (out != null) out.close();
            } catch (IOException ex) {
                Logger.getLogger(CodeSignerConfig.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }        
    
    /**
     * Appends a new Project entry without checking for one of the same name; ProjectExists is the
     * separate check.
     */
    public static void AddProject(Map settings) {
        Document doc = ReadDocument();
        AddToDoc(PROJECT_ELEMENT, doc, settings);
    }
    
    public static void AddKeyStore(Map settings){
        Document doc = ReadDocument();
        AddToDoc(KEYSTORE_ELEMENT, doc, settings);
    }    
    
    /**
     * Stores a name to executable-path pair as a new ExeLocation entry; GetExeLocation reads
     * ExeFile back by ExeName.
     */
    public static void AddExeLocation(String name, String location){
        HashMap settings = new HashMap();
        settings.put(EXE_NAME, name);
        settings.put(EXE_LOCATION, location);
        Document doc = ReadDocument();
        AddToDoc(EXELOCATION_ELEMENT, doc, settings);
    }    

    /**
     * Removes every entry of the element type whose field child equals name, then rewrites the
     * file.
     */
    public static void DeleteElement(String name, String element, String field){
        Document doc = ReadDocument();
        NodeList nodeLst = doc.getElementsByTagName(element);
        int c = nodeLst.getLength();

        // Backwards, since the list is live: a removal shifts the entries after it.
        for(int i=c-1;i>=0;i--){
            Node n = nodeLst.item(i);
            String s = GetNodeValue(n, field);
            if(s!=null && s.equals(name)){                
                n.getParentNode().removeChild(n);
            }
        }
        
        // save the config
        try {
            // The file is rewritten even when nothing matched.
            WriteConfig(doc);
        } catch (TransformerException ex) {
            Logger.getLogger(CodeSignerConfig.class.getName()).log(Level.SEVERE, null, ex);       
        }
    }
    
    public static void DeleteProject(String project){
        DeleteElement(project, PROJECT_ELEMENT, PROJECT_NAME);
    }
    
    public static void DeleteKeyStore(String keystore){
        DeleteElement(keystore, KEYSTORE_ELEMENT, KEY_STORE);
    }    
    
    public static void DeleteExeLocation(String exename){
        DeleteElement(exename, EXELOCATION_ELEMENT, EXE_NAME);
    }
    
}
