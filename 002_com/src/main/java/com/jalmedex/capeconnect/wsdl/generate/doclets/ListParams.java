package com.jalmedex.capeconnect.wsdl.generate.doclets;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.Doclet;
import com.sun.javadoc.ExecutableMemberDoc;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.RootDoc;

/**
 * Doclet that prints one line per method with its qualified name,
 * parameter count, parameter types and parameter names.
 */
public class ListParams extends Doclet
{

    /**
     * Only methods are listed, not constructors. Returning true tells javadoc the doclet
     * succeeded.
     */
    public static boolean start(RootDoc root)
    {
        ClassDoc[] classes = root.classes();
        for (int i = 0; i < classes.length; ++i)
        {
            ClassDoc cd = classes[i];
            printMembers(cd.methods());
        }
        return true;
    }

    static void printMembers(ExecutableMemberDoc[] mems)
    {
        for (int i = 0; i < mems.length; ++i)
        {
            Parameter[] parameters =  mems[i].parameters();



            // Output = class.method <space> num_params [space] paramtypes [ [space] paramnames]
            System.out.print( mems[i].qualifiedName() );
            System.out.print(" " + parameters.length );


            // All types come before all names, the order ArgumentRetriever.processLine expects. A
            // method without parameters prints only its name and "0".
            for (int l = 0; l < parameters.length; ++l)
            {
                System.out.print(" " + parameters[l].typeName() );
            }
            for (int l = 0; l < parameters.length; ++l)
            {
                System.out.print(" " + parameters[l].name() );
            }
            System.out.println();
        }
    }
}
