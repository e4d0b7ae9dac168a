/*
 * Reads an XML project description and turns it into an Ant Project whose targets form one linear
 * build chain. readProject parses the file and copies in properties from an optional parent
 * project. parseProject then sorts each listed file into a build stage, and configureBuildStages
 * links the stages in a fixed order. The stage getters create stages lazily, so an optional stage
 * joins the chain only if it received input; the compile, jar and bookkeeping targets always join.
 * The getters and path helpers use proj, so they work only after readProject has created it.
 */
package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Echo;
import org.apache.tools.ant.taskdefs.Mkdir;
import org.apache.tools.ant.types.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JProjectParser {
    File projFile;
    /**
     * Stored as an absolute path string; section roots and the Ant project base directory are both
     * resolved against it.
     */
    String basedir;
    File destDir;
    boolean deleteTemp;

    boolean deprecation;

    String idlGenRoot;
    String idlGenPackage;

    private static final String workingDirName = "_temp";
    /**
     * Set only by createInitStage, when the working directory is absent at that point.
     */
    boolean workingDirCreated = false;

    /**
     * Raw classpath strings, after property substitution, in document order; they are resolved to
     * files only when getClasspath builds a Path.
     */
    Vector classpaths = new Vector();

    Project proj;
    Project parentProject;

    Target initStage = null;
    CompileStage compileStage = null;
    IdlCompileStage idlCompileStage = null;
    JavaccStage javaccStage = null;
    RmigenStage rmigenStage = null;
    CopyFilesStage copyStage = null;
    JargenStage jarStage = null;
    Target cleanupStage = null;
    Target buildCompleteStage = null;

    /**
     * Only stores its arguments; no file is read and proj stays null until readProject is called.
     */
    public JProjectParser( Project parentProject, File projFile, File baseDir, File destDir, boolean deleteTemp, boolean deprecation, String idlGenRoot, String idlGenPackage )
    {
	this.projFile = projFile;
	this.basedir = baseDir.getAbsolutePath();
	this.destDir = destDir;
	this.deleteTemp = deleteTemp;
	this.deprecation = deprecation;

	this.parentProject = parentProject;

	this.idlGenRoot = idlGenRoot;
	this.idlGenPackage = idlGenPackage;
    }

    public String getBasedir()
    {
	return basedir;
    }

    public Project readProject( BuildListener listener )
        throws BuildException
    {
	try {
	    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder builder = builderFactory.newDocumentBuilder();
	    Document doc = builder.parse(projFile);

	    Element docEl = doc.getDocumentElement();

            // A new Ant project is built on each call, and the listener is attached before init so
            // it receives messages logged from here on.
            proj = new Project();
	    proj.addBuildListener( listener );

            proj.setName( docEl.getAttribute( "name" ) );
            proj.setBasedir( getBasedir() );
            proj.init();

	    // Initialize properties from parent project, if this jproject instance has one
	    if (parentProject != null) {
		// Copying happens after init and before parseProject, so parent values are available for
		// ${} substitution in classpath entries, while any property init already defined keeps its
		// own value.
		Hashtable parentProps = parentProject.getProperties();
		Enumeration enumeration = parentProps.keys();

		while (enumeration.hasMoreElements()) {
		    String name = (String)enumeration.nextElement();
		    String value = (String)parentProps.get(name);
		    // Only set property from parent if it has not been set already
		    if (proj.getProperty(name) == null) {
			proj.setProperty(name, value);
		    }
		}
	    }


	    // Parsing must come before configureBuildStages, because the stage fields it fills decide
	    // which optional stages join the chain.
	    parseProject( docEl, proj );

	    configureBuildStages();

	    return proj;
	}
	catch (Exception err) {
	    err.printStackTrace();
	    throw new BuildException( "Error reading jproject file " + projFile.getAbsolutePath(), err );
	}
    }

    // Returns the File object for the name of the output Jar file of the project
    public File getProjJarFile()
    {
        // For a project named core this is destDir/core.jar; proj must already exist.
        return new File( destDir, proj.getName() + ".jar" );
    }

    // Returns the _temp subdirectory of the output directory, creating it if needed
    public File getProjWorkingDir()
    {
        File workingDir = new File( destDir, workingDirName );
        // mkdirs runs on every call, so callers get an existing directory unless creation failed.
        workingDir.mkdirs();

        return workingDir;
    }

    public void addClasspath( String classpathEntry )
    {
        classpaths.addElement( classpathEntry );
    }

    public Path getClasspath()
    {
        // Each call builds a fresh Path in which entries keep their order and relative ones
        // resolve against the project base directory, so lib/a.jar with base /work becomes
        // /work/lib/a.jar.
        Path classpath = new Path( proj );

        Enumeration e = classpaths.elements();
        while (e.hasMoreElements()) {
                String cpEntry = (String)e.nextElement();
		File cpFile = proj.resolveFile(cpEntry);
	    classpath.append( new Path(proj, cpFile.getAbsolutePath()) );
        }

        return classpath;
    }

    void parseProject( Element projRoot, Project proj )
    {
	// Fetched up front so the compile stage exists even when no section lists a Java file, since
	// configureBuildStages adds it unconditionally.
	CompileStage compile = getCompileStage();

	NodeList list = projRoot.getChildNodes();
	for (int i=0; i<list.getLength(); i++) {
	    Node n = list.item(i);
	    // Only element children count; whitespace text and comments between tags are skipped.
	    if (n.getNodeType() != Node.ELEMENT_NODE) 
		continue;

	    Element el = (Element) n;
	    if (el.getTagName().equals("classpath")) {
	        NodeList cplist = el.getChildNodes();
		for ( int j = 0; j < cplist.getLength(); j++) {
	            Node nn = cplist.item(j);
	            if (nn.getNodeType() != Node.ELEMENT_NODE) 
		        continue;

	            Element cpel = (Element) nn;
                    String cpEntry = cpel.getAttribute( "name" );
                    // Substitutes ${name} references from the project's properties, which by now
                    // include those copied from the parent.
                    String substCpEntry = ProjectHelper.replaceProperties( proj, cpEntry, proj.getProperties() );
                    addClasspath( substCpEntry );
		}
	    }
	    else if (el.getTagName().equals("section")) {
		// Section roots are relative to the project base directory: with base /work and
		// root="src", entries resolve under /work/src.
		String base = el.getAttribute("root");
		String baseDir = new File(getBasedir(), base).getAbsolutePath();

		NodeList cplist = el.getChildNodes();
		for ( int j = 0; j < cplist.getLength(); j++) {
		    Node nn = cplist.item(j);
		    if (nn.getNodeType() != Node.ELEMENT_NODE) 
			continue;

		    Element cpel = (Element) nn;
		    FileEntry f = new FileEntry(baseDir, cpel.getAttribute("name"));

		    String fileType = cpel.getAttribute( "type" );

		    // Java files always go to compilation whatever their type attribute says; type="rmi"
		    // also queues the class for RMI stub generation.
		    if (f.isJavaFile()) {
			compile.addFile(f);

			proj.log("Added file " + f + " to compile list", Project.MSG_VERBOSE);

			if (fileType.equalsIgnoreCase("rmi")) {
			    String classname = f.getClassname();
			    getRmigenStage().addClass(classname);
			    proj.log("Added class " + classname + " to RMI list", Project.MSG_VERBOSE);
			}
		    }

		    else if (fileType.equalsIgnoreCase("ejbdd")) {
			// If we are building an EJB jar, then use the supplied ejb-jar.xml file
			// as the DD for the Jar
			String ejbDdFilename = f.getFullFilename();
			getJarStage().setEjbdd(ejbDdFilename);
			proj.log("Using EJB deployment descriptor " + ejbDdFilename, Project.MSG_INFO);
		    }

		    else if (fileType.equalsIgnoreCase("idl")) {
			// IDL files are handed to the IDL compile stage
			String idlFilename = f.getFullFilename();
			getIdlCompileStage().addFilename(idlFilename);
			proj.log("Added IDL File " + idlFilename, Project.MSG_INFO);
		    }

		    else if (fileType.equalsIgnoreCase("jj")) {
			// If we are building java based on a JavaCC JJ grammar file
			String grammarFilename = f.getFullFilename();
			getJavaccStage().addFilename(grammarFilename);
			proj.log("Added .jj grammar File " + grammarFilename, Project.MSG_INFO);
		    }

	            else if (fileType.equalsIgnoreCase("meta") ||
	                     fileType.equalsIgnoreCase("meta-inf")) {
			getCopyStage().addMetaInfFile(f);
			proj.log("Adding META-INF file " + f.getFullFilename(), Project.MSG_INFO);
		    }

	            else if (fileType.equalsIgnoreCase("manifest")) {
			// If we are building a jar and a manifest file has been supplied use it
			String mf = f.getFullFilename();
			getJarStage().setManifest(mf);
			proj.log("Using jar manifest " + mf, Project.MSG_INFO);
		    }

		    else {
			// Otherwise copy the file into the jar contents
		        getCopyStage().addFile( f );
		        proj.log( "Added file " + f + " to copy list", Project.MSG_VERBOSE );
		    }
	        }
	    }
	}
    }

    /**
     * The chain order is init, javacc, IDL compile, compile, rmigen, copy, jar, cleanup, done; an
     * optional stage appears only if parseProject created it.
     */
    void configureBuildStages()
   {
	initStage = createInitStage();
        addBuildStage( initStage );

	if (javaccStage != null) {
	    addBuildStage( javaccStage);
	}

	if (idlCompileStage != null) {
	    addBuildStage( idlCompileStage );
	}

        addBuildStage( compileStage );

	if (rmigenStage != null) {
	    addBuildStage( rmigenStage );
	}

	if (copyStage != null) {
            addBuildStage( copyStage );
	}

        // Goes through the getter so that a jar stage exists even when no ejbdd or manifest entry
        // created one.
        jarStage = getJarStage();
        addBuildStage( jarStage );

	cleanupStage = createCleanupStage();
        addBuildStage( cleanupStage );

	buildCompleteStage = createBuildCompleteStage();
        addBuildStage( buildCompleteStage );

        // Each stage depends on the one before it, so running the default done target executes the
        // whole chain in order.
        proj.setDefault( buildCompleteStage.getName() );
    }

    /**
     * Holds the last stage added so the next can depend on it; because it lives on the parser, the
     * chain follows the order of all addBuildStage calls.
     */
    private Target previousBuildStage = null;

    protected void addBuildStage( Target stage )
    {
        proj.addTarget( stage );

        if (previousBuildStage != null) {
            stage.addDependency( previousBuildStage.getName() );
        }

        previousBuildStage = stage;
    }

    protected Target createInitStage()
    {
	initStage = new Target();
	initStage.setProject(proj);
	initStage.setName("init");

	File workingDir = getProjWorkingDir();
	// The mkdir task is added only when the directory is absent at this point; otherwise init
	// stays an empty target that still anchors the chain.
	if (!workingDir.exists()) {

	    workingDirCreated = true;
	    Mkdir mkdirTask = (Mkdir)proj.createTask("mkdir");
	    mkdirTask.setDir(new File(workingDir.getAbsolutePath()));
	    mkdirTask.init();
	    mkdirTask.setOwningTarget( initStage );

	    initStage.addTask(mkdirTask);
	}

	return initStage;
    }

    protected Target createCleanupStage()
    {
	cleanupStage = new Target();
	cleanupStage.setProject(proj);
	cleanupStage.setName("cleanup");

	File workingDir = getProjWorkingDir();
	// Without deleteTemp the cleanup target is empty but stays in the chain.
	if (deleteTemp) {
	    Delete deleteTask = (Delete)proj.createTask("delete");
	    deleteTask.setDir(new File(workingDir.getAbsolutePath()));
	    deleteTask.init();
	    deleteTask.setOwningTarget( cleanupStage );

	    cleanupStage.addTask(deleteTask);
	}

	return cleanupStage;
    }

    protected Target createBuildCompleteStage()
    {
	buildCompleteStage = new Target();
	buildCompleteStage.setProject(proj);
	buildCompleteStage.setName("done");

	File jarFile = getProjJarFile();
	// The message is fixed now, using the jar path derived from the project name at configuration
	// time.
	Echo echoTask = (Echo)proj.createTask("echo");
	echoTask.setMessage( "Build complete - Output file = " + jarFile.getAbsolutePath() );
	echoTask.init();
	echoTask.setOwningTarget( buildCompleteStage );

	buildCompleteStage.addTask(echoTask);

	return buildCompleteStage;
    }

    /**
     * Each stage getter creates its stage on first use and sets its output location once; later
     * calls return the same instance. The compile stage writes classes into the shared working
     * directory.
     */
    CompileStage getCompileStage()
    {
	if (compileStage == null) {
	    compileStage = new CompileStage(proj, this);
	    compileStage.setDestdir(getProjWorkingDir().getAbsolutePath());
	    compileStage.setDeprecation( deprecation );
	}
	return compileStage;
    }

    RmigenStage getRmigenStage()
    {
	if (rmigenStage == null) {
	    rmigenStage = new RmigenStage(proj, this);
	    // Stubs are written to the same working directory the compile stage fills.
	    rmigenStage.setDestdir(getProjWorkingDir().getAbsolutePath());
	}
	return rmigenStage;
    }

    IdlCompileStage getIdlCompileStage()
    {
	if (idlCompileStage == null) {
	    idlCompileStage = new IdlCompileStage(proj, this);
	    // The IDL root and package come unchanged from the constructor arguments.
	    idlCompileStage.setIdlGenRoot(idlGenRoot);
	    idlCompileStage.setIdlGenPackage(idlGenPackage);
	}
	return idlCompileStage;
    }

    JavaccStage getJavaccStage()
    {
	if (javaccStage == null) {
	    javaccStage = new JavaccStage(proj, this);
	}
	return javaccStage;
    }

    CopyFilesStage getCopyStage()
    {
	if (copyStage == null) {
	    copyStage = new CopyFilesStage(proj);
	    // Copied files land in the working directory beside the compiled classes, so the jar stage
	    // packs both.
	    copyStage.setDestdir(getProjWorkingDir().getAbsolutePath());
	}
	return copyStage;
    }

    JargenStage getJarStage()
    {
	if (jarStage == null) {
	    jarStage = new JargenStage(proj);
	    // The jar is built from the whole working directory into destDir/<project name>.jar.
	    jarStage.setSrcdir(getProjWorkingDir().getAbsolutePath());
	    jarStage.setJarfile(getProjJarFile().getAbsolutePath());
	}
	return jarStage;
    }
}
