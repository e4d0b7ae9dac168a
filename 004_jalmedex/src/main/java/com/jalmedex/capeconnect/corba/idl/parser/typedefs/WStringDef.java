package com.jalmedex.capeconnect.corba.idl.parser.typedefs;

//
// Class for the definition of wide-character strings.
//
public class WStringDef extends TypeSpecDef {

	//
	// The upper-length bound for this string or -1 if unbounded.
	//
	public long bound;

	public WStringDef() {
	    super("<wstring>");
	    this.type = 4;
	    // -1 means unbounded until a bound is assigned.
	    this.bound = -1;
	}

	public void accept(DefVisitor tv) throws DefVisitorException {
		tv.visitWStringDef(this);
	}

}
