/*
 * Command-line entry point that registers three tokens (verbose flag, project name and base
 * directory list) with the shared ApplicationSettings and parses the arguments. It then passes
 * every directory to a CreateProject and generates the .jproject file. Failures end the JVM with
 * distinct exit codes: 999 for runtime errors or other throwables during setup, 1 for a checked
 * exception, 2 for any failure during generation, and 0 on success.
 */
package com.jalmedex.common.ccbuild.genproj;

import com.jalmedex.cmdline.ApplicationSettings;
import com.jalmedex.cmdline.BooleanToken;
import com.jalmedex.cmdline.StringToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class GenProj
{
    static ApplicationSettings cmdargs = new ApplicationSettings();

    static BooleanToken opt_verbose =
        new BooleanToken(
            "v",
            "verbose flag turned on or off",
            "",
            2,
            false
    );

    static StringToken arg_projname =
        new StringToken(
            "projname",
            "Project name",
            "",
            32,
            null
    );

    static StringToken opt_dirs =
        new StringToken(
            "basedirs",
            "Source base directories name",
            "",
            44,
            null
    );

    /**
     * The tokens are registered once at class load, before main parses, so parseArgs knows all
     * three.
     */
    static
    {
        // setup arguments for help()
        //
        cmdargs.addToken(opt_verbose);
        cmdargs.addToken(arg_projname);
        cmdargs.addToken(opt_dirs);
    }

    public static void main(String[] args)
    {
        // process command-line arguments

        boolean verbose = false;
        String projName = null;
        ArrayList baseDirs = new ArrayList();

        CreateProject projBuilder = null;

        try
        {
            cmdargs.parseArgs(args);

            verbose = opt_verbose.getValue();

            projName = arg_projname.getValue();

            // Each value of the basedirs option becomes one File, in the order given.
            int numDirs = opt_dirs.numberOfValues();
            for(int i=0;i<numDirs;i++)
            {
                baseDirs.add(new File(opt_dirs.getValue(i)));
            }

            // create project builder
            projBuilder = new CreateProject(projName);
        }
        catch(RuntimeException rte)
        {
            rte.printStackTrace();
            System.err.println("\nUnable to proceed - halting");
            System.exit(999);
        }
        catch(Exception ex)
        {
            System.err.println("\nHalting");
            System.exit(1);
        }
        catch(Throwable err)
        {
            err.printStackTrace();
            System.err.println("\nUnable to proceed - halting");
            System.exit(999);
        }

        // now generate the project
        try
        {
            // add in a new directory to projBuilder
            for(Iterator iter = baseDirs.iterator();iter.hasNext();)
            {
                File dir = (File)iter.next();

                // This point is reached only when setup succeeded, because each catch above exits
                // the JVM, so projBuilder is non-null here.
                projBuilder.addBaseDir(dir);
            }

            projBuilder.generate();

            // ok
            System.exit(0);
        }
        catch(Throwable err)
        {
            err.printStackTrace();
            System.err.println("\nUnable to proceed - halting");
            System.exit(2);
        }
    }
}
