/*
 * Evaluates an IDL constant expression tree to one ConstValue held in the public value field. A
 * caller builds the visitor with a scope, has an expression node accept it, then reads value.
 * Binary and unary operator nodes with more than one child evaluate their operands in fresh
 * ConstVisitor instances that share the same scope, then combine those results into this visitor's
 * value. Nodes with a single child pass through with processChildren, so the literal or name
 * reached at the leaf writes straight into value. Type mismatches, division by zero and names that
 * are not constants or enumerators raise VisitorException.
 */
package com.jalmedex.capeconnect.idlsemantics;

import com.jalmedex.capeconnect.idlcommon.ConstValue;
import com.jalmedex.capeconnect.idlcommon.Scope;
import com.jalmedex.capeconnect.idlcommon.Symbol;
import com.jalmedex.capeconnect.idlparser.AddExpr;
import com.jalmedex.capeconnect.idlparser.AndExpr;
import com.jalmedex.capeconnect.idlparser.BooleanLiteral;
import com.jalmedex.capeconnect.idlparser.CharacterLiteral;
import com.jalmedex.capeconnect.idlparser.ConstDcl;
import com.jalmedex.capeconnect.idlparser.ConstExp;
import com.jalmedex.capeconnect.idlparser.ConstType;
import com.jalmedex.capeconnect.idlparser.FixedArraySize;
import com.jalmedex.capeconnect.idlparser.FixedPtLiteral;
import com.jalmedex.capeconnect.idlparser.FloatingPtLiteral;
import com.jalmedex.capeconnect.idlparser.IntegerLiteral;
import com.jalmedex.capeconnect.idlparser.Literal;
import com.jalmedex.capeconnect.idlparser.MultExpr;
import com.jalmedex.capeconnect.idlparser.OrExpr;
import com.jalmedex.capeconnect.idlparser.PositiveIntConst;
import com.jalmedex.capeconnect.idlparser.PrimaryExpr;
import com.jalmedex.capeconnect.idlparser.ScopedName;
import com.jalmedex.capeconnect.idlparser.ShiftExpr;
import com.jalmedex.capeconnect.idlparser.StringLiteral;
import com.jalmedex.capeconnect.idlparser.UnaryExpr;
import com.jalmedex.capeconnect.idlparser.UnaryOperator;
import com.jalmedex.capeconnect.idlparser.Visitor;
import com.jalmedex.capeconnect.idlparser.VisitorException;
import com.jalmedex.capeconnect.idlparser.WideCharacterLiteral;
import com.jalmedex.capeconnect.idlparser.WideStringLiteral;
import com.jalmedex.capeconnect.idlparser.WideStringType;
import com.jalmedex.capeconnect.idlparser.XorExpr;
import com.jalmedex.capeconnect.idltypedefs.ConstDef;

public class ConstVisitor extends Visitor
{
    /**
     * Result of the evaluation; starts as an empty ConstValue and is filled by whichever leaf or
     * operator this visitor handles last.
     */
    public ConstValue value = new ConstValue();
    
    public ConstVisitor(Scope scope) {
        super(scope);
    }
    public void visitAddExpr(AddExpr obj) throws VisitorException
    {
        if(obj.numChildren > 1) {
            // Separate visitors per operand keep the left and right results apart and leave
            // this.value free to receive the combined result; only the first two children in the
            // list are evaluated.
            ConstVisitor left = new ConstVisitor(_scope);
            ConstVisitor right = new ConstVisitor(_scope);
            obj.list.node.accept(left);
            obj.list.next.node.accept(right);
            // op 0 is '+', anything else is '-'; type 1 is integer, type 2 is floating point
            if(obj.op == 0) {
                // An integer combined with a float is promoted to float, so 2 + 0.5 yields the
                // float 2.5; any other type, such as a string or boolean, on either side is a
                // mismatch.
                if(left.value.type() == 1) {
                    if(right.value.type() == 1)
                        value.setInteger(left.value.getInteger() + right.value.getInteger());
                    else if(right.value.type() == 2)
                        value.setFloat(left.value.getInteger() + right.value.getFloat());
                    else
                        throw new VisitorException(obj, "type mismatch in + operation");
                }
                else if(left.value.type() == 2) {
                    if(right.value.type() == 2)
                        value.setFloat(left.value.getFloat() + right.value.getFloat());
                    else if(right.value.type() == 1)
                        value.setFloat(left.value.getFloat() + right.value.getInteger());
                    else
                        throw new VisitorException(obj, "type mismatch in + operation");
                }
                else
                    throw new VisitorException(obj, "type mismatch in + operation"); 
            }
            else {
                // Subtraction follows the same promotion rules as addition, e.g. 3 - 1.5 gives the
                // float 1.5 while 3 - 1 stays the integer 2.
                if(left.value.type() == 1) {
                    if(right.value.type() == 1)
                        value.setInteger(left.value.getInteger() - right.value.getInteger());
                    else if(right.value.type() == 2)
                        value.setFloat(left.value.getInteger() - right.value.getFloat());
                    else
                        throw new VisitorException(obj, "type mismatch in - operation");
                }
                else if(left.value.type() == 2) {
                    if(right.value.type() == 2)
                        value.setFloat(left.value.getFloat() - right.value.getFloat());
                    else if(right.value.type() == 1)
                        value.setFloat(left.value.getFloat() - right.value.getInteger());
                    else
                        throw new VisitorException(obj, "type mismatch in - operation");
                }
                else
                    throw new VisitorException(obj, "type mismatch in - operation"); 
                
            }
        }
        else
            processChildren(obj);
        return; 
    }
    
    public void visitAndExpr(AndExpr obj) throws VisitorException
    {
        // Bitwise & is defined only when both operands are integers; floats are rejected here
        // rather than promoted.
        if(obj.numChildren > 1) {
            ConstVisitor left = new ConstVisitor(_scope);
            ConstVisitor right = new ConstVisitor(_scope);
            obj.list.node.accept(left);
            obj.list.next.node.accept(right);
            if(left.value.type() == 1 && right.value.type() == 1)
                value.setInteger(left.value.getInteger() & right.value.getInteger());
            else
                throw new VisitorException(obj, "non-integer expression in bitwise operation");

        }
        else
            processChildren(obj);
        return; 
    }

    /**
     * Literal visits overwrite value directly and do not descend further, since a literal is
     * always a leaf.
     */
    public void visitBooleanLiteral(BooleanLiteral obj) throws VisitorException
    {
        value.setBoolean(obj.value);
    }

    public void visitCharacterLiteral(CharacterLiteral obj) throws VisitorException
    {
        value.setChar(obj.value);
    }

    /**
     * Structural nodes carry no value of their own and just forward the visit, so the first leaf
     * beneath them sets value.
     */
    public void visitConstDcl(ConstDcl obj) throws VisitorException
    {
        processChildren(obj);
        return; 
    }

    public void visitConstExp(ConstExp obj) throws VisitorException
    {
        processChildren(obj);
        return; 
    }

    public void visitConstType(ConstType obj) throws VisitorException
    {
        processChildren(obj);
        return; 
    }

    public void visitFixedArraySize(FixedArraySize obj) throws VisitorException
    {
        processChildren(obj);
        return; 
    }

    public void visitFixedPtLiteral(FixedPtLiteral obj) throws VisitorException
    {
        // A fixed-point literal keeps its own kind of value, which the arithmetic above does not
        // accept as either integer or float.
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
        return; 
    }

    public void visitMultExpr(MultExpr obj) throws VisitorException
    {
        // Multiplication, division and remainder share the operand evaluation above, and obj.op
        // selects which rule applies.
        if(obj.numChildren > 1) {
            ConstVisitor left = new ConstVisitor(_scope);
            ConstVisitor right = new ConstVisitor(_scope);
            obj.list.node.accept(left);
            obj.list.next.node.accept(right);
            // op 0 is '*', 1 is '/', 2 is '%'
            switch(obj.op) {
                case 0:
                    // Same promotion as addition: 4 * 0.25 gives the float 1.0, and 4 * 3 stays
                    // the integer 12.
                    if(left.value.type() == 1) {
                        if(right.value.type() == 1)
                            value.setInteger(left.value.getInteger() * right.value.getInteger());
                        else if(right.value.type() == 2)
                            value.setFloat(left.value.getInteger() * right.value.getFloat());
                        else
                            throw new VisitorException(obj, "type mismatch in * operation");
                    }
                    else if(left.value.type() == 2) {
                        if(right.value.type() == 2)
                            value.setFloat(left.value.getFloat() * right.value.getFloat());
                        else if(right.value.type() == 1)
                            value.setFloat(left.value.getFloat() * right.value.getInteger());
                        else
                            throw new VisitorException(obj, "type mismatch in * operation");
                    }
                    else
                        throw new VisitorException(obj, "type mismatch in * operation"); 
                    break;

                case 1:
                    if(left.value.type() == 1) {
                        if(right.value.type() == 1) {
                            // A zero integer divisor is reported as an IDL error before Java
                            // integer division could throw; otherwise the quotient truncates, so 7
                            // / 2 gives 3.
                            if(right.value.getInteger() == 0)
                                throw new VisitorException(obj, "divide by zero");
                            else
                                value.setInteger(left.value.getInteger() / right.value.getInteger());
                        }
                        else if(right.value.type() == 2) {
                            // A zero float divisor is also reported as an error instead of being
                            // divided.
                            if(right.value.getFloat() == 0)
                                throw new VisitorException(obj, "divide by zero");
                            else
                                value.setFloat(left.value.getInteger() / right.value.getFloat());
                        }
                        else
                            throw new VisitorException(obj, "type mismatch in / operation");
                    }
                    else if(left.value.type() == 2) {
                        // A float dividend always gives a float quotient, so 7.0 / 2 gives 3.5.
                        if(right.value.type() == 2) {
                            if(right.value.getFloat() == 0.0)
                                throw new VisitorException(obj, "divide by zero");
                            else
                                value.setFloat(left.value.getFloat() / right.value.getFloat());
                        }
                        else if(right.value.type() == 1) {
                            if(right.value.getInteger() == 0)
                                throw new VisitorException(obj, "divide by zero");
                            else
                                value.setFloat(left.value.getFloat() / right.value.getInteger());
                        }
                        else
                            throw new VisitorException(obj, "type mismatch in / operation");
                    }
                    else
                        throw new VisitorException(obj, "type mismatch in / operation"); 
                    break;

                case 2:
                    // Remainder accepts only integer operands; Java's % takes the dividend's sign,
                    // so -7 % 2 gives -1.
                    if(left.value.type() == 1 && right.value.type() == 1)
                        if(right.value.getInteger() == 0)
                            throw new VisitorException(obj, "divide by zero");
                        else
                            value.setInteger(left.value.getInteger() % right.value.getInteger());
                    else
                        throw new VisitorException(obj, "non-integer expression in % operation");
                    break;
            }
        }
        else
            processChildren(obj);
        return; 
    }

    public void visitOrExpr(OrExpr obj) throws VisitorException
    {
        // Bitwise | has the same integer-only rule as & and ^.
        if(obj.numChildren > 1) {
            ConstVisitor left = new ConstVisitor(_scope);
            ConstVisitor right = new ConstVisitor(_scope);
            obj.list.node.accept(left);
            obj.list.next.node.accept(right);
            if(left.value.type() == 1 && right.value.type() == 1)
                value.setInteger(left.value.getInteger() | right.value.getInteger());
            else
                throw new VisitorException(obj, "non-integer expression in | operation");
        }
        else
            processChildren(obj);
        return; 
    }

    public void visitPositiveIntConst(PositiveIntConst obj) throws VisitorException
    {
        processChildren(obj);
        return; 
    }

    public void visitPrimaryExpr(PrimaryExpr obj) throws VisitorException
    {
        processChildren(obj);
        return; 
    }

    /**
     * Names are resolved through searchScopes starting at the current scope, so a constant or
     * enumerator must already have been entered in a scope visible from here when the expression
     * is evaluated.
     */
    public void visitScopedName(ScopedName obj) throws VisitorException
    {
        // A null result means no scope visible from the current one defines the name.
        Symbol sym = _scope.current().searchScopes(obj.name);
        if(sym == null) {
            String errMsg = new StringBuffer().append("Error: scoped name '").append(obj.name).append("' undefined").toString();
            throw new VisitorException(obj, errMsg);
        }
        else {
            // symbol type 1 is a constant, 13 an enumerator
            if(sym.type == 1)
                value = ((ConstDef)(sym.defn)).value;
            else if(sym.type == 13)
                value.setEnumerator(_scope.fullyQualifiedName(sym.name));
            else {
                // Names that resolve to anything other than a constant or an enumerator, such as a
                // type, cannot appear in a constant expression.
                String errMsg = new StringBuffer().append("Error: scoped name '").append(obj.name).append("' not a constant or enumerator").toString();
                throw new VisitorException(obj, errMsg);
            }
        }
        return; 
    }

    public void visitShiftExpr(ShiftExpr obj) throws VisitorException
    {
        // For shifts, the right operand is narrowed to int before shifting, and Java uses only the
        // low bits of the shift count.
        if(obj.numChildren > 1) {
            ConstVisitor left = new ConstVisitor(_scope);
            ConstVisitor right = new ConstVisitor(_scope);
            obj.list.node.accept(left);
            obj.list.next.node.accept(right);
            // op 1 is '<<', anything else is '>>'
            if(obj.op == 1) {
                if(left.value.type() == 1 && right.value.type() == 1)
                    value.setInteger(left.value.getInteger() << (int)(right.value.getInteger()));
                else
                    throw new VisitorException(obj, "non-integer expression in << operation");
            }
            else {
                // Right shift is evaluated with >>>, which fills with zeros, so a negative left
                // operand becomes a large positive value instead of keeping its sign.
                if(left.value.type() == 1 && right.value.type() == 1)
                    value.setInteger(left.value.getInteger() >>> (int)(right.value.getInteger()));
                else
                    throw new VisitorException(obj, "non-integer expression in >> operation");
            }
        }
        else
            processChildren(obj);
        return; 
    }

    public void visitStringLiteral(StringLiteral obj) throws VisitorException
    {
        value.setString(obj.value);
    }

    public void visitUnaryExpr(UnaryExpr obj) throws VisitorException
    {
        // With two children, the first is the UnaryOperator and the second the PrimaryExpr
        // operand, which is evaluated in its own visitor.
        if(obj.numChildren > 1) {
            UnaryOperator uo = (UnaryOperator)(obj.list.node);
            PrimaryExpr prim = (PrimaryExpr)(obj.list.next.node);
            ConstVisitor v = new ConstVisitor(_scope);
            prim.accept(v);
            // op 0 is unary '+', 1 is unary '-', 2 is '~'
            switch(uo.op) {
                case 0:
                    // Unary + leaves the operand unchanged but still requires it to be an integer
                    // or a float.
                    if(v.value.type() != 1 && v.value.type() != 2)
                        throw new VisitorException(obj, "non-numeric expression in unary + operation");
                    // The operand visitor's ConstValue object becomes this visitor's value.
                    value = v.value;
                    break;
                case 1:
                    // Negation keeps the operand's kind: -(3) is the integer -3 and -(1.5) is the
                    // float -1.5.
                    if(v.value.type() == 1)
                        value.setInteger(-v.value.getInteger());
                    else if(v.value.type() == 2)
                        value.setFloat(-v.value.getFloat());
                    else
                        throw new VisitorException(obj, "non-numeric expression in unary - operation");
                    break;
                case 2:
                    // Complement is integer-only and flips every bit, so ~5 gives -6.
                    if(v.value.type() == 1) {
                        value.setInteger(~v.value.getInteger());
                    }
                    else
                        throw new VisitorException(obj, "non-integer expression in unary ~ operation");
                    break;
            }
        }
        else
            processChildren(obj);
        return; 
    }

    public void visitWideCharacterLiteral(WideCharacterLiteral obj) throws VisitorException
    {
        value.setWChar(obj.value);
    }

    public void visitWideStringLiteral(WideStringLiteral obj) throws VisitorException
    {
        value.setWString(obj.value);
    }

    /**
     * Returns without visiting children, so nothing beneath a wide string type can set value.
     */
    public void visitWideStringType(WideStringType obj) throws VisitorException
    {
        return; 
    }

    public void visitXorExpr(XorExpr obj) throws VisitorException
    {
        // Exclusive or is integer-only as well; 6 ^ 3 gives 5.
        if(obj.numChildren > 1) {
            ConstVisitor left = new ConstVisitor(_scope);
            ConstVisitor right = new ConstVisitor(_scope);
            obj.list.node.accept(left);
            obj.list.next.node.accept(right);
            if(left.value.type() == 1 && right.value.type() == 1)
                value.setInteger(left.value.getInteger() ^ right.value.getInteger());
            else
                throw new VisitorException(obj, "non-integer expression in ^ operation");
        }
        else
            processChildren(obj);
        return; 
    }
}
