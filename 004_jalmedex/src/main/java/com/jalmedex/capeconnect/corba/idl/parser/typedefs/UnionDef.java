package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

import com.jalmedex.capeconnect.corba.idl.parser.common.ConstValue;

import java.util.Iterator;
import java.util.LinkedList;

//
// Class for describing a CORBA IDL union definition.
//
public class UnionDef extends TypeSpecDef {

	//
	// The type for the switch for this union.
	//
	public TypeSpecDef switchType = null;

	//
	// The list of cases this union can have (is formed from 
	// CaseDef things).
	//
	public LinkedList caseList = null;

	//
	// The number of labels for this union, counting a default case as one.
	//
	public int numLabels = 0;

	public UnionDef(String n) {
	    super(n);
	    this.type = 8;
	}

	public UnionDef() {
	    this("<union>");
	}

	//
	// Append a single case for this union.
	//
	public void addCase(CaseDef cd) {
		// The list stays null until the first case is added, so an empty union has no list at all.
		if (caseList == null)
			caseList = new LinkedList();
		caseList.add(cd);
		// A case with labels A and B that is also the default adds 3: one per label plus one for
		// the default.
		if (cd._labelList != null) 
			numLabels += cd._labelList.size(); 
		if (cd.isDefault()) // add for the default
			numLabels++;
	}

	//
	// Iterator for the cases for this union for in-order managing.
	//
	public Iterator caseIterator() {
		// Returns null rather than an empty iterator when no case has been added, so callers must
		// check.
		if (caseList == null) 
			return null;
		return caseList.iterator(); 
	}

	//
	// Attach a typespec to the union (for the switch).
	//
	public void switchTypeSpec(TypeSpecDef tsd) {
		this.switchType = tsd;
	}

	//
	// Obtain the union switch typespec for this union.
	//
	public TypeSpecDef switchTypeSpec() {
		return this.switchType;
	}

	public void accept(DefVisitor tv) throws DefVisitorException {
		tv.visitUnionDef(this);
	}

	//
	// Find and return the union-case labelled by the string, or a default case.
	//
	public CaseDef findCase(String label) {
		// Throws NullPointerException if no case has been added yet.
		Iterator cases = caseList.iterator();
		CaseDef defCase = null;

		while (cases.hasNext()) {
			CaseDef theCase = (CaseDef) cases.next();

			if (theCase._labelList != null) {
				Iterator labels = theCase._labelList.iterator();
				while (labels.hasNext()) {
					ConstValue cv = (ConstValue) labels.next();
					// A label match returns at once, even if a default case came earlier. The
					// default is returned only when no label in any case matches. With several
					// default cases, the last one wins.
					if (cv.getEnumerator().equals(label)) {
						return theCase;
					}
				}
			}
			if (theCase.isDefault()) { 
				defCase = theCase;
			}
		}
		return defCase;
	}

	//
	// Find and return the union-case labelled by the char, or the default.
	//
	public CaseDef findCase(char label) {
		Iterator cases = caseList.iterator();
		CaseDef defCase = null;

		while (cases.hasNext()) {
			CaseDef theCase = (CaseDef) cases.next();

			if (theCase._labelList != null) { 
				Iterator labels = theCase._labelList.iterator(); 
				while (labels.hasNext()) {
					ConstValue cv = (ConstValue) labels.next();
					if (cv.getChar() == label) {
						return theCase;
					}
				}
			}
			if (theCase.isDefault()) {
				defCase = theCase;
			}
		}
		return defCase;
	}

	//
	// Find and return the union-case labelled by the boolean, or the default.
	//
	public CaseDef findCase(boolean label) {
		Iterator cases = caseList.iterator();
		CaseDef defCase = null;

		while (cases.hasNext()) {
			CaseDef theCase = (CaseDef) cases.next();

			if (theCase._labelList != null) {
				Iterator labels = theCase._labelList.iterator();
				while (labels.hasNext()) {
					ConstValue cv = (ConstValue) labels.next();
					if (cv.getBoolean() == label) {
						return theCase;
					}
				}
			}
			if (theCase.isDefault()) 
				defCase = theCase;
		}
		return defCase;
	}

	//
	// Find and return the union-case for the labelled by the long, or the default.
	//
	public CaseDef findCase(long label) {
		Iterator cases = caseList.iterator();
		CaseDef defCase = null;

		while (cases.hasNext()) {
			CaseDef theCase = (CaseDef) cases.next();

			if (theCase._labelList != null) {
				Iterator labels = theCase._labelList.iterator(); 
				while (labels.hasNext()) {
					ConstValue cv = (ConstValue) labels.next(); 
					// The label is read through getInteger and compared with the long key.
					if (cv.getInteger() == label) { 
						return theCase;
					}
				}
			}
			if (theCase.isDefault()) {
				defCase = theCase;
			}
		}
		return defCase;
	}

}
