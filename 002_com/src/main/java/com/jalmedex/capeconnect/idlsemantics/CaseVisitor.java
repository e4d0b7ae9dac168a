package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlparser.ArrayDeclarator;
import com.jalmedex.capeconnect.idlparser.CaseLabel;
import com.jalmedex.capeconnect.idlparser.Casex;
import com.jalmedex.capeconnect.idlparser.ComplexDeclarator;
import com.jalmedex.capeconnect.idlparser.Declarator;
import com.jalmedex.capeconnect.idlparser.ElementSpec;
import com.jalmedex.capeconnect.idlparser.FixedArraySize;
import com.jalmedex.capeconnect.idlparser.Node;
import com.jalmedex.capeconnect.idlparser.PositiveIntConst;
import com.jalmedex.capeconnect.idlparser.SimpleDeclarator;
import com.jalmedex.capeconnect.idlparser.TypeSpec;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idltypedefs.ArrayDef;
import com.jalmedex.capeconnect.idltypedefs.CaseDef;
import com.jalmedex.capeconnect.idltypedefs.DeclaratorDef;

/**
 * Builds one CaseDef per union case from its labels, element type and declarator. defn is created
 * only in visitCasex, so every other method assumes visitCasex ran first.
 */
public class CaseVisitor extends Visitor
{

   // my case definition output
   public CaseDef defn = null;

   public CaseVisitor (Scope scope) {
      super (scope);
   }

   /**
    * An array declarator wraps the type already stored in defn, so the type spec must be visited
    * first. For example, "long x[2][3]" gives an ArrayDef over long with bounds 2 then 3, in list
    * order.
    */
   public void visitArrayDeclarator(ArrayDeclarator obj) throws VisitorException {
      // create a name for the case def
      DeclaratorDef dd = new DeclaratorDef(obj.name);
      
      // We are an array case with a type spec
      ArrayDef ad = new ArrayDef(defn.typeSpec());
      
      // now go through the list and add the array dims
      for (Node.NodeList nl = obj.list; nl != null; nl = nl.next) {
         // we need a value to obtain its integer value.
         ConstVisitor cv = new ConstVisitor(_scope);
         nl.node.accept(cv);
         // Each dimension is evaluated as a constant in this visitor's scope and stored as an
         // integer.
         ad.addBound(cv.value.getInteger());
      }

      // now replace the old type spec with our new one and add the
      // declarator
      defn.typeSpec(ad);
      defn.declarator(dd);
   }
   
   public void visitCaseLabel(CaseLabel obj) throws VisitorException {  
      // A label with a child carries a constant value; one with no children is the default label.
      if (obj.numChildren > 0) {
         // create a value for this
         ConstVisitor cv = new ConstVisitor (_scope);
         obj.list.node.accept (cv);
         defn.addLabel (cv.value);

      } else {
         // we're a default label
         defn.addDefault();
      }
   }
   
   /**
    * A fresh CaseDef is made per case, so defn holds only the most recently visited case.
    */
   public void visitCasex(Casex obj) throws VisitorException {
      defn = new CaseDef ();
      processChildren (obj);
   }
   
   public void visitComplexDeclarator(ComplexDeclarator obj) throws VisitorException { 
      processChildren (obj);
   }

   public void visitDeclarator(Declarator obj) throws VisitorException { 
      processChildren (obj);
   }
   
   public void visitElementSpec(ElementSpec obj) throws VisitorException {
      processChildren (obj);
   }

   public void visitFixedArraySize(FixedArraySize obj) throws VisitorException {
      processChildren (obj);
   }
   
   public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException { 
      processChildren (obj);
   }
   
   public void visitSimpleDeclarator(SimpleDeclarator obj) throws VisitorException {
      // add a definition
      defn.declarator(new DeclaratorDef(obj.name));
   }

   public void visitTypeSpec(TypeSpec obj) throws VisitorException { 
      TypeSpecVisitor tsv = new TypeSpecVisitor (_scope);
      obj.accept (tsv);
      // update the case def with our type spec
      defn.typeSpec(tsv.defn);
   }

}
