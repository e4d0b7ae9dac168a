/*
 * Evaluates a constant expression from the IDL syntax tree into one ConstValue. Literal nodes
 * store their parsed value, and scoped names resolve to a constant's stored value or an
 * enumerator's qualified name. An operator node with two or more children evaluates its first two
 * children with fresh ConstVisitors on the same scope, then combines their results. Wrapper nodes,
 * and operator nodes with a single child, go to processChildren instead. Type mismatches,
 * undefined or non-constant names and zero divisors raise VisitorException, and callers read the
 * public value field once accept returns.
 */
package com.jalmedex.capeconnect.corba.idl.parser.semantics;

import com.jalmedex.capeconnect.corba.idl.parser.AddExpr;
import com.jalmedex.capeconnect.corba.idl.parser.AndExpr;
import com.jalmedex.capeconnect.corba.idl.parser.BooleanLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.CharacterLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.ConstDcl;
import com.jalmedex.capeconnect.corba.idl.parser.ConstExp;
import com.jalmedex.capeconnect.corba.idl.parser.ConstType;
import com.jalmedex.capeconnect.corba.idl.parser.FixedArraySize;
import com.jalmedex.capeconnect.corba.idl.parser.FixedPtLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.FloatingPtLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.IntegerLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.Literal;
import com.jalmedex.capeconnect.corba.idl.parser.MultExpr;
import com.jalmedex.capeconnect.corba.idl.parser.OrExpr;
import com.jalmedex.capeconnect.corba.idl.parser.PositiveIntConst;
import com.jalmedex.capeconnect.corba.idl.parser.PrimaryExpr;
import com.jalmedex.capeconnect.corba.idl.parser.ScopedName;
import com.jalmedex.capeconnect.corba.idl.parser.ShiftExpr;
import com.jalmedex.capeconnect.corba.idl.parser.StringLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.UnaryExpr;
import com.jalmedex.capeconnect.corba.idl.parser.UnaryOperator;
import com.jalmedex.capeconnect.corba.idl.parser.Visitor;
import com.jalmedex.capeconnect.corba.idl.parser.VisitorException;
import com.jalmedex.capeconnect.corba.idl.parser.WideCharacterLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.WideStringLiteral;
import com.jalmedex.capeconnect.corba.idl.parser.WideStringType;
import com.jalmedex.capeconnect.corba.idl.parser.XorExpr;
import com.jalmedex.capeconnect.corba.idl.parser.common.ConstValue;
import com.jalmedex.capeconnect.corba.idl.parser.common.Scope;
import com.jalmedex.capeconnect.corba.idl.parser.common.Symbol;
import com.jalmedex.capeconnect.corba.idl.parser.typedefs.ConstDef;

/**
 * The result lives in the public value field, which starts as a new ConstValue and is then set or
 * replaced by whichever visit method handles the node; binary operators write it only after both
 * operands are evaluated elsewhere.
 */
public class ConstVisitor extends Visitor
{
	// ConstValue type codes used below: 1 = integer, 2 = floating point
	public ConstValue value = new ConstValue();

	public ConstVisitor (Scope s)
	{
		// Every operand visitor created below is built from _scope, so nested operands resolve
		// names against the same scope as this visitor.
		super(s);
	}

	public void visitAddExpr(AddExpr obj) throws VisitorException
	{
		// With one child there is no operator to apply; with more, only the first two children are
		// read, as left and right operands, and any further child is not evaluated here.
		if (obj.numChildren > 1) {
			// Separate visitors keep the two operand results apart, since evaluating both into
			// this value would let the right operand overwrite the left before they are combined.
			ConstVisitor left = new ConstVisitor(_scope);
			ConstVisitor right = new ConstVisitor(_scope);
			obj.list.node.accept(left);
			obj.list.next.node.accept(right);
			// Any op other than PLUS is -. An integer mixed with a floating operand gives a
			// floating result, e.g. 3 + 1.5 gives 4.5. Any other type pair is rejected.
			if (obj.op == AddExpr.PLUS) {
				if (left.value.type() == ConstValue.INTEGER_TYPE) {
					if (right.value.type() == ConstValue.INTEGER_TYPE)
						value.setInteger(left.value.getInteger() +
									   right.value.getInteger());
					else if (right.value.type() == ConstValue.FLOAT_TYPE)
						value.setFloat(left.value.getInteger() +
									 right.value.getFloat());
					else
						throw new VisitorException(obj, "type mismatch in + operation");
				}
				else if (left.value.type() == ConstValue.FLOAT_TYPE) {
					if (right.value.type() == ConstValue.FLOAT_TYPE)
						value.setFloat(left.value.getFloat() +
									 right.value.getFloat());
					else if (right.value.type() == ConstValue.INTEGER_TYPE)
						value.setFloat(left.value.getFloat() +
									 right.value.getInteger());
					else
						throw new VisitorException(obj, "type mismatch in + operation");
				}
				else
					throw new VisitorException(obj, "type mismatch in + operation");

			}
			else {
				// Subtraction follows the same type rules as addition, e.g. 5 - 7 stays the
				// integer -2 while 5 - 7.5 gives the float -2.5.
				if (left.value.type() == ConstValue.INTEGER_TYPE) {
					if (right.value.type() == ConstValue.INTEGER_TYPE)
						value.setInteger(left.value.getInteger() -
									   right.value.getInteger());
					else if (right.value.type() == ConstValue.FLOAT_TYPE)
						value.setFloat(left.value.getInteger() -
									 right.value.getFloat());
					else
						throw new VisitorException(obj, "type mismatch in - operation");
				}
				else if (left.value.type() == ConstValue.FLOAT_TYPE) {
					if (right.value.type() == ConstValue.FLOAT_TYPE)
						value.setFloat(left.value.getFloat() -
									 right.value.getFloat());
					else if (right.value.type() == ConstValue.INTEGER_TYPE)
						value.setFloat(left.value.getFloat() -
									 right.value.getInteger());
					else
						throw new VisitorException(obj, "type mismatch in - operation");
				}
				else
					throw new VisitorException(obj, "type mismatch in - operation");

			}
		}
		else
			processChildren(obj);
	}

	public void visitAndExpr(AndExpr obj) throws VisitorException
	{
		// Bitwise AND accepts two integers only, e.g. 6 & 3 gives 2; a float or any other operand
		// type throws.
		if (obj.numChildren > 1) {
			ConstVisitor left = new ConstVisitor(_scope);
			ConstVisitor right = new ConstVisitor(_scope);
			obj.list.node.accept(left);
			obj.list.next.node.accept(right);
			if (left.value.type() == ConstValue.INTEGER_TYPE &&
				right.value.type() == ConstValue.INTEGER_TYPE) {
				value.setInteger(left.value.getInteger() &
							   right.value.getInteger());
			}
			else
				throw new VisitorException(obj, "non-integer expression in bitwise operation");
		}
		else
			processChildren(obj);
	}

	public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException
	{
		// Literal visitors end the recursion: they copy the node's parsed value with the setter
		// for its kind and visit no children.
		value.setBoolean(obj.value);
	}

	public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException
	{
		value.setChar(obj.value);
	}

	public void visitConstDcl(ConstDcl obj) throws VisitorException
	{
		// Declaration, expression and type wrappers compute nothing themselves and hand their
		// children to processChildren.
		processChildren(obj);
	}

	public void visitConstExp(ConstExp obj) throws VisitorException
	{
		processChildren(obj);
	}

	public void visitConstType(ConstType obj) throws VisitorException
	{
		processChildren(obj);
	}

	public void visitFixedArraySize(FixedArraySize obj) throws VisitorException
	{
		processChildren(obj);
	}

	public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException
	{
		// Fixed-point literals use their own setter; the operator methods below test only for the
		// integer and floating types.
		value.setFixed(obj.value);
	}

	public void visitFloatingPtLiteral(FloatingPtLiteral obj) throws VisitorException
	{
		value.setFloat(obj.value);
	}

	public void visitIntegerLiteral(IntegerLiteral obj) throws VisitorException
	{
		value.setInteger(obj.value);
	}

	public void visitLiteral(Literal obj) throws VisitorException
	{
		processChildren(obj);
	}

	public void visitMultExpr(MultExpr obj) throws VisitorException
	{
		if (obj.numChildren > 1) {
			ConstVisitor left = new ConstVisitor(_scope);
			ConstVisitor right = new ConstVisitor(_scope);
			obj.list.node.accept(left);
			obj.list.next.node.accept(right);
			// Any other op matches no case and leaves value as it was.
			switch (obj.op) {
			// Multiplication mixes types as addition does, e.g. 2 * 2.5 gives the float 5.0 and 2
			// * 3 the integer 6.
			case MultExpr.MULT:
				if (left.value.type() == ConstValue.INTEGER_TYPE) {
					if (right.value.type() == ConstValue.INTEGER_TYPE)
						value.setInteger(left.value.getInteger() *
									   right.value.getInteger());
					else if (right.value.type() == ConstValue.FLOAT_TYPE)
						value.setFloat(left.value.getInteger() *
									 right.value.getFloat());
					else
						throw new VisitorException(obj, "type mismatch in * operation");
				}
				else if (left.value.type() == ConstValue.FLOAT_TYPE) {
					if (right.value.type() == ConstValue.FLOAT_TYPE)
						value.setFloat(left.value.getFloat() *
									 right.value.getFloat());
					else if (right.value.type() == ConstValue.INTEGER_TYPE)
						value.setFloat(left.value.getFloat() *
									 right.value.getInteger());
					else
						throw new VisitorException(obj, "type mismatch in * operation");
				}
				else
					throw new VisitorException(obj, "type mismatch in * operation");
				break;
			// The divisor is checked first in every branch: integer division by zero would raise
			// ArithmeticException and float division would yield infinity or NaN, so both become a
			// VisitorException instead.
			case MultExpr.DIV:
				if (left.value.type() == ConstValue.INTEGER_TYPE) {
					if (right.value.type() == ConstValue.INTEGER_TYPE) {
						if (right.value.getInteger() == 0)
							throw new VisitorException(obj, "divide by zero");
						// Integer division truncates toward zero, e.g. 7 / 2 gives 3 and -7 / 2
						// gives -3.
						value.setInteger(left.value.getInteger() /
									   right.value.getInteger());
					}
					else if (right.value.type() == ConstValue.FLOAT_TYPE) {
						// A float divisor of -0.0 is caught too, because -0.0 == 0.0 is true in
						// Java.
						if (right.value.getFloat() == 0.0)
							throw new VisitorException(obj, "divide by zero");
						// An integer divided by a float gives a float, e.g. 1 / 0.5 gives 2.0.
						value.setFloat(left.value.getInteger() /
									 right.value.getFloat());
					}
					else
						throw new VisitorException(obj, "type mismatch in / operation");
				}
				else if (left.value.type() == ConstValue.FLOAT_TYPE) {
					if (right.value.type() == ConstValue.FLOAT_TYPE) {
						if (right.value.getFloat() == 0.0)
							throw new VisitorException(obj, "divide by zero");
						value.setFloat(left.value.getFloat() /
									 right.value.getFloat());
					}
					else if (right.value.type() == ConstValue.INTEGER_TYPE) {
						if (right.value.getInteger() == 0)
							throw new VisitorException(obj, "divide by zero");
						value.setFloat(left.value.getFloat() /
									 right.value.getInteger());
					}
					else
						throw new VisitorException(obj, "type mismatch in / operation");
				}
				else
					throw new VisitorException(obj, "type mismatch in / operation");
				break;
			// Remainder needs two integers, and its sign follows the left operand, e.g. -7 % 3
			// gives -1 and 7 % -3 gives 1.
			case MultExpr.MOD:
				if (left.value.type() == ConstValue.INTEGER_TYPE &&
					right.value.type() == ConstValue.INTEGER_TYPE) {
					if (right.value.getInteger() == 0)
						throw new VisitorException(obj, "divide by zero");
					value.setInteger(left.value.getInteger() %
								   right.value.getInteger());
				}
				else
					throw new VisitorException(obj, "non-integer expression in % operation");
				break;
			}
		}
		else
			processChildren(obj);
	}

	public void visitOrExpr(OrExpr obj) throws VisitorException
	{
		if (obj.numChildren > 1) {
			ConstVisitor left = new ConstVisitor(_scope);
			ConstVisitor right = new ConstVisitor(_scope);
			obj.list.node.accept(left);
			obj.list.next.node.accept(right);
			if (left.value.type() == ConstValue.INTEGER_TYPE &&
				right.value.type() == ConstValue.INTEGER_TYPE) {
				// Bitwise OR under the same integer-only rule as AND, e.g. 6 | 3 gives 7.
				value.setInteger(left.value.getInteger() |
							   right.value.getInteger());
			}
			else
				throw new VisitorException(obj, "non-integer expression in | operation");
		}
		else
			processChildren(obj);
	}

	public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException
	{
		processChildren(obj);
	}

	public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException
	{
		processChildren(obj);
	}

	public void visitScopedName(ScopedName obj) throws VisitorException
	{
		// A scoped name in a constant expression must refer to a constant or an enumerator
		Symbol sym = _scope.current().searchScopes(obj.name);
		// The lookup starts from the current scope; a name it cannot find is reported with that
		// name in the message.
		if (sym == null) {
			String errMsg = "Error: scoped name '"+obj.name+"' undefined";
			throw new VisitorException(obj, errMsg);
		} else if (sym.type == Symbol.ENUMERATOR) {
			// An enumerator is recorded by its fully qualified name, built through _scope, not by
			// a numeric value.
			value.setEnumerator( _scope.fullyQualifiedName( obj.name )  );
		} else if (sym.type != Symbol.CONSTANT) {
			String errMsg = "Error: scoped name '"+obj.name +
							"' not a constant or enumerator";
			throw new VisitorException(obj, errMsg);
		} else {
			// The field is replaced by the ConstValue object held in the constant's ConstDef, not
			// copied, so this visitor then shares that object with the definition; the cast
			// requires that a CONSTANT symbol's defn be a ConstDef.
			value = ((ConstDef)sym.defn).value;
		}
	}

	public void visitShiftExpr(ShiftExpr obj) throws VisitorException
	{
		if (obj.numChildren > 1) {
			ConstVisitor left = new ConstVisitor(_scope);
			ConstVisitor right = new ConstVisitor(_scope);
			obj.list.node.accept(left);
			obj.list.next.node.accept(right);
			// Every op other than LSHIFT shifts right with >>>, which fills with zeros, so a
			// negative left operand gives a non-negative result.
			if (obj.op == ShiftExpr.LSHIFT) {
				if (left.value.type() == ConstValue.INTEGER_TYPE &&
					right.value.type() == ConstValue.INTEGER_TYPE) {
					// Left shift, e.g. 1 << 3 gives 8; the count is cast to int, and Java then
					// uses only its low bits, so an oversized count wraps around.
					value.setInteger(left.value.getInteger() <<
								   (int)right.value.getInteger());
				}
				else
					throw new VisitorException(obj, "non-integer expression in << operation");
			}
			else {
				if (left.value.type() == ConstValue.INTEGER_TYPE &&
					right.value.type() == ConstValue.INTEGER_TYPE) {
					// Right shift, e.g. 16 >> 2 gives 4.
					value.setInteger(left.value.getInteger() >>>
								   (int)right.value.getInteger());
				}
				else
					throw new VisitorException(obj, "non-integer expression in >> operation");
			}
		}
		else
			processChildren(obj);
	}

	public void visitStringLiteral(StringLiteral obj) throws VisitorException
	{
		value.setString(obj.value);
	}

	public void visitUnaryExpr(UnaryExpr obj) throws VisitorException
	{
		if (obj.numChildren > 1) {
			// With two children the first must be a UnaryOperator and the second a PrimaryExpr;
			// any other node type fails the cast with ClassCastException.
			UnaryOperator uo = (UnaryOperator)obj.list.node;
			PrimaryExpr prim = (PrimaryExpr)obj.list.next.node;
			// The operand gets its own visitor so its result can be type-checked and negated or
			// complemented before anything is stored here.
			ConstVisitor v = new ConstVisitor(_scope);
			prim.accept(v);
			// Other op codes leave value unchanged.
			switch (uo.op) {
			case UnaryOperator.PLUS:
				// Unary plus only checks that the operand is numeric and then takes the operand's
				// ConstValue object itself as this visitor's value.
				if (v.value.type() == ConstValue.INTEGER_TYPE ||
					v.value.type() == ConstValue.FLOAT_TYPE)
					value = v.value;
				else
					throw new VisitorException(obj, "non-numeric expression in unary + operation");
				break;
			case UnaryOperator.MINUS:
				// Negation keeps the operand's type, e.g. -5 stays an integer and -2.5 stays a
				// float.
				if (v.value.type() == ConstValue.INTEGER_TYPE)
					value.setInteger(-v.value.getInteger());
				else if (v.value.type() == ConstValue.FLOAT_TYPE)
					value.setFloat(-v.value.getFloat());
				else
					throw new VisitorException(obj, "non-numeric expression in unary - operation");
				break;
			case UnaryOperator.TILDE:
				// Complement flips every bit in two's complement, e.g. ~5 gives -6; a float
				// operand throws.
				if (v.value.type() == ConstValue.INTEGER_TYPE)
					value.setInteger(~v.value.getInteger());
				else
					throw new VisitorException(obj, "non-integer expression in unary ~ operation");
				break;
			}
		}
		else
			processChildren(obj);
	}

	public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException
	{
		// Wide character and wide string literals get their own setters, separate from the narrow
		// forms.
		value.setWChar(obj.value);
	}

	public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException
	{
		value.setWString(obj.value);
	}

	/**
	 * A wide string type carries no value, so value is left as it was and no children are visited.
	 */
	public void visitWideStringType(WideStringType obj) throws VisitorException
	{
	}

	public void visitXorExpr(XorExpr obj) throws VisitorException
	{
		if (obj.numChildren > 1) {
			ConstVisitor left = new ConstVisitor(_scope);
			ConstVisitor right = new ConstVisitor(_scope);
			obj.list.node.accept(left);
			obj.list.next.node.accept(right);
			if (left.value.type() == ConstValue.INTEGER_TYPE &&
				right.value.type() == ConstValue.INTEGER_TYPE) {
				// Exclusive OR of two integers, e.g. 6 ^ 3 gives 5.
				value.setInteger(left.value.getInteger() ^
							   right.value.getInteger());
			}
			else
				throw new VisitorException(obj, "non-integer expression in ^ operation");
		}
		else
			processChildren(obj);
	}

}
