/*
 * Builds a CaseDef describing one union branch: its labels, its element type and its declarator.
 * visitCasex starts a fresh CaseDef and walks the children. Labels are evaluated as constants, the
 * type spec is resolved by a TypeSpecVisitor, and array declarators wrap the stored type in an
 * ArrayDef. The type must be visited before an array declarator, because the array is built from
 * it.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.ArrayDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.CaseLabel;
import com.jalmedex.capeconnect.corba.idl.parser.Casex;
import com.jalmedex.capeconnect.corba.idl.parser.ComplexDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.Declarator;
import com.jalmedex.capeconnect.corba.idl.parser.ElementSpec;
import com.jalmedex.capeconnect.corba.idl.parser.FixedArraySize;
import com.jalmedex.capeconnect.corba.idl.parser.Node;
import com.jalmedex.capeconnect.corba.idl.parser.PositiveIntConst;
import com.jalmedex.capeconnect.corba.idl.parser.SimpleDeclarator;
import com.jalmedex.capeconnect.corba.idl.parser.TypeSpec;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ArrayDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.CaseDef;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.DeclaratorDef;

/**
 * Visitor for a single case branch in a union
 *
 */

public class CaseVisitor extends Visitor {
    
    /**
     * Null until visitCasex runs. The methods that record labels, types or declarators dereference
     * it, so visiting them first throws NullPointerException.
     */
    public CaseDef defn = null;
    
    /**
     * Construct with a parent Scope object
     */

    public CaseVisitor(Scope s) {
        super(s);
    }

    /**
     * Accept array declarator visitors
     */
    public void visitArrayDeclarator(ArrayDeclarator ad)
        throws VisitorException
    {
        DeclaratorDef dd = new DeclaratorDef(ad.name);
        // Wraps the type already on defn, so the element type must have been visited first. For
        // "long m[2][3]" the element type is long and bounds 2 then 3 are added.
        ArrayDef aDef = new ArrayDef(defn.typeSpec());
        
        for (Node.NodeList n = ad.list; n != null; n = n.next) {
            ConstVisitor cv = new ConstVisitor(_scope);
            n.node.accept(cv);
            
            // Each size expression is evaluated as a constant in the current scope, and its
            // integer value is appended in list order.
            aDef.addBound(cv.value.getInteger());
        }
        // The array type replaces the plain element type on defn.
        defn.typeSpec(aDef);
        defn.declarator(dd);
        
    }

    /**
     * Accept case label visitor
     */
    public void visitCaseLabel(CaseLabel cl) throws VisitorException {
        // A label with a child is evaluated as a constant expression; a childless label marks the
        // default branch. Several labels on one case all go into the same CaseDef.
        if (cl.numChildren > 0) {
            ConstVisitor cv = new ConstVisitor(_scope);
            cl.list.node.accept(cv);
            defn.addLabel(cv.value);
        } else
            defn.addDefault();
    }

    /**
     * Accept case visitor
     */
    public void visitCasex(Casex c) throws VisitorException {
        // Starts a fresh definition, discarding any earlier one held in defn.
        defn = new CaseDef();
        processChildren(c);
    }

    /**
     * Accept complex declarator visitors
     */
    public void visitComplexDeclarator(ComplexDeclarator cd)
        throws VisitorException 
    {
        processChildren(cd);
    }

    /**
     * Accept generic declarator visitors
     */
    public void visitDeclarator(Declarator d) throws VisitorException {
        processChildren(d);
    }

    /**
     * Accept element spec visitors
     */
    public void visitElementSpec(ElementSpec es) throws VisitorException {
        processChildren(es);
    }

    /**
     * Visiting a fixed array size
     */
    public void visitFixedArraySize(FixedArraySize fas)
        throws VisitorException
    {
        processChildren(fas);
    }

    /**
     * Process positive integer constants
     */
    public void visitPositiveIntConst(PositiveIntConst pic)
        throws VisitorException
    {
        processChildren(pic);
    }

    /**
     * Visit simple declarators
     */
    public void visitSimpleDeclarator(SimpleDeclarator sd)
        throws VisitorException
    {
        // The type stays as set by visitTypeSpec; only the name is attached.
        defn.declarator(new DeclaratorDef(sd.name));
    }

    /**
     * Accept type specs so they get turned into type spec definitions
     */
    public void visitTypeSpec(TypeSpec ts) throws VisitorException {
        TypeSpecVisitor tsv = new TypeSpecVisitor(_scope);
        ts.accept(tsv);
        defn.typeSpec(tsv.defn);
    }

}
