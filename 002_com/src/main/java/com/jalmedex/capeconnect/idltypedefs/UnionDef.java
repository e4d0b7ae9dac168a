/*
 * Models a union type: a discriminator type set through switchTypeSpec, cases appended in order by
 * addCase, and numLabels counting every label plus one per default case. The findCase overloads
 * scan the cases in insertion order for a label equal to a discriminator value, compared as
 * enumerator name, char, boolean or integer, and otherwise return the last default case seen, or
 * null.
 */
package com.jalmedex.capeconnect.idltypedefs;

import com.jalmedex.capeconnect.idlcommon.ConstValue;

import java.util.Iterator;
import java.util.LinkedList;

public class UnionDef extends TypeSpecDef
{

	public UnionDef (String n) {
		super (n);
		type = 8;
	}

	public UnionDef () {
		this ("<union>");
	}

	/**
	 * Creates the case list on first use; e.g. a case with labels A and B that is also default
	 * raises numLabels by 3.
	 */
	public void addCase (CaseDef cd) {
		if (caseList == null) {
			caseList = new LinkedList ();
		}
		caseList.add (cd);
		if (cd._labelList != null)
			numLabels += cd._labelList.size ();
		if (cd.isDefault ())
			numLabels += 1;
	}

	/**
	 * Returns null, not an empty iterator, until the first addCase.
	 */
	public Iterator caseIterator () {
		if (caseList == null)
			return null;
		else
			return caseList.iterator ();
	}

	public void switchTypeSpec (TypeSpecDef tsd) {
		switchType = tsd;
	}

	public TypeSpecDef switchTypeSpec () {
		return switchType;
	}

	public void accept (DefVisitor tv) throws DefVisitorException {
		tv.visitUnionDef (this);
	}

	/**
	 * Needs at least one prior addCase, since caseList is only created there. A matching label
	 * returns at once even if a default came earlier; e.g. with cases [default, A], searching A
	 * gives A and searching B gives the default.
	 */
	public CaseDef findCase (String label) {
		Iterator cases = caseList.iterator ();
		CaseDef defCase = null;

		while (cases.hasNext ()) {
			CaseDef theCase = (CaseDef) cases.next ();

			// Cases with no labels are skipped here but can still be recorded as the default
			// below.
			if ((theCase._labelList != null) && (theCase._labelList.iterator ().hasNext ())) {
				Iterator labels = theCase._labelList.iterator ();

				while (labels.hasNext ()) {
					ConstValue cv = (ConstValue) labels.next ();

					if (cv.getEnumerator ().equals (label)) {
						return theCase;
					}
				}
			}

			if (theCase.isDefault ()) {
				defCase = theCase;
			}
		}

		return defCase;
	}

	public CaseDef findCase (char label) {
		Iterator cases = caseList.iterator ();
		CaseDef defCase = null;

		while (cases.hasNext ()) {
			CaseDef theCase = (CaseDef) cases.next ();

			if ((theCase._labelList != null) && (theCase._labelList.iterator ().hasNext ())) {
				Iterator labels = theCase._labelList.iterator ();

				while (labels.hasNext ()) {
					ConstValue cv = (ConstValue) labels.next ();

					if (cv.getChar () == label) {
						return theCase;
					}
				}
			}

			if (theCase.isDefault ()) {
				defCase = theCase;
			}
		}

		return defCase;
	}

	public CaseDef findCase (boolean label) {
		Iterator cases = caseList.iterator ();
		CaseDef defCase = null;

		while (cases.hasNext ()) {
			CaseDef theCase = (CaseDef) cases.next ();

			if ((theCase._labelList != null) && (theCase._labelList.iterator ().hasNext ())) {
				Iterator labels = theCase._labelList.iterator ();

				while (labels.hasNext ()) {
					ConstValue cv = (ConstValue) labels.next ();

					if (cv.getBoolean () == label) {
						return theCase;
					}
				}
			}

			if (theCase.isDefault ()) {
				defCase = theCase;
			}
		}

		return defCase;
	}

	public CaseDef findCase (long label) {
		Iterator cases = caseList.iterator ();
		CaseDef defCase = null;

		while (cases.hasNext ()) {
			CaseDef theCase = (CaseDef) cases.next ();

			if ((theCase._labelList != null) && (theCase._labelList.iterator ().hasNext ())) {
				Iterator labels = theCase._labelList.iterator ();

				while (labels.hasNext ()) {
					ConstValue cv = (ConstValue) labels.next ();

					// The long argument is compared with == against the label's integer value.
					if (cv.getInteger () == label) {
						return theCase;
					}
				}
			}

			if (theCase.isDefault ()) {
				defCase = theCase;
			}
		}

		return defCase;
	}

	public TypeSpecDef switchType = null;
	public LinkedList caseList = null;
	/**
	 * Sum of label counts over all added cases, with each default case adding one more.
	 */
	public int numLabels = 0;
}
