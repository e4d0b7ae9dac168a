/*
 * Holds a tree of named symbol tables for an IDL parser, where a symbol may own a nested table and
 * each table links back to the one that encloses it. Keys are paths whose parts are split by '/'
 * or '::'; a leading separator starts at the root table. getScope turns a path into the table that
 * should hold the last part plus that part's local name, and get, put and remove build on it.
 * searchScopes and fullyQualifiedName look outward on a miss: this table first, then enclosing
 * tables, then ancestor tables. put sets the parent links that root lookups and name building
 * later walk.
 */
package com.jalmedex.capeconnect.idlcommon;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class SymTab
{
    /**
     * Result of path resolution: the table that holds the final path part, and that part with its
     * prefix removed.
     */
    private static class ScopeInfo
    {
        SymTab _scope;
        String _locName;
        
        public ScopeInfo(SymTab st, String ln)
        {
            _scope = st;
            _locName = ln;
        }
    };

    //Debugging and logging
    private static String MODULE = "capeconnect.idlparser.SymTab";
    private final static DebugFlag DEBUG ;
    static { DEBUG = DebugControl.getDebugFlag(MODULE);}
    protected static final Logger logger = LogControl.getLogger(MODULE);
       
    private String _name;
    /**
     * Maps a local name (no separators) to its Symbol; Hashtable rejects null keys and values.
     */
    private Hashtable _table;
    /**
     * Parent table, set by put when a symbol that owns this table is stored; null marks the root.
     */
    private SymTab _enclosing;
    /**
     * Extra tables searched after the enclosing chain fails; created on the first addAncestorScope
     * call and searched in insertion order.
     */
    private LinkedList _ancestors;

    public SymTab(String name)
    {
        _name = name;
        _table = new Hashtable();
        _enclosing = null;
        _ancestors = null;
    }

    public void addAncestorScope(SymTab anc)
    {
        if (_ancestors == null)
            _ancestors = new LinkedList();
            
        _ancestors.add(anc);
    }
    
    /**
     * Follows the enclosing links until a table has no parent.
     */
    private SymTab getRoot()
    {
        return (_enclosing == null) ? this : _enclosing.getRoot();
    }
    
    /**
     * Resolves only down from this table, never outward, and returns null when a prefix is missing
     * or names a symbol with no table of its own.
     */
    private ScopeInfo getScope(String key)
    {
        if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope('" + key + "')"); }
        
        int idx1 = key.indexOf('/');
        int idx2 = key.indexOf("::");
        
        // The '/' branch runs when '/' comes before any '::'. For "A::B/c", '/' is at 4 and '::'
        // at 1, so the '::' branch takes "A", recurses on "B/c", then takes "B" and ends with (B's
        // table, "c").
        if ((idx1 >= 0) && ((idx2 < 0) || (idx2 > idx1)))
        {
            // A leading separator restarts at the root, so "/x" and "::x" both resolve as "x" in
            // the root table.
            if (idx1 == 0)
            {
                if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: found root scope"); }
                return getRoot().getScope(key.substring(1));
            }
            else
            {
                String pref = key.substring(0,idx1);
            
                // look for a subscope with name pref
                if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: looking for subscope: '" + pref + "'"); }
            
                Symbol s = (Symbol)_table.get(pref);
            
                if (s == null)
                {
                    if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: scope '" + pref + "' not found"); }
                    return null;
                }
            
                // Only a symbol that owns a nested table can be part of a path; a plain symbol
                // there ends the lookup.
                if (s._scope != null)
                {
                    // if it is a scope, recurse on the rest of key
                    if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: recursing on '" + key.substring(idx1+1) + "'"); }
                    return s._scope.getScope(key.substring(idx1+1));
                
                }
                else
                {
                    if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: symbol has no scope!"); }
                    // recurse failed
                    return null;
                }
            }
        }
        else if (idx2 >= 0)
        {
            if (idx2 == 0)
            {
                if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: found root scope"); }
                return getRoot().getScope(key.substring(2));
            }
            else
            {
                String pref = key.substring(0,idx2);
            
                // look for a subscope with name pref
                if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: looking for subscope: '" + pref + "'"); }
            
                Symbol s = (Symbol)_table.get(pref);
            
                if (s == null)
                {
                    if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: scope '" + pref + "' not found"); }
                    return null;
                }
            
                if (s._scope != null)
                {
                    // if it is a scope, recurse on the rest of key
                    if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: recursing on '" + key.substring(idx2+2) + "'"); }
                    return s._scope.getScope(key.substring(idx2+2));
                
                }
                else
                {
                    if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: symbol has no scope!"); }
                    // recurse failed
                    return null;
                }
            }
        }
        
        // return our scope and the local name
        if (DEBUG.getDebugLevel() > 5) { logger.debug("getScope: finished processing key: '" + key + "'"); }
        // No separator remains, so the key is a local name in this table.
        return new ScopeInfo(this, key);
    }
    
    public int numDefs()
    {
        return _table.size();
    }
    
    /**
     * Enumerates the Symbol values of this table only, not of nested tables.
     */
    public Enumeration getDefs()
    {
        return _table.elements();
    }
    
    public String name()
    {
        return _name;
    }

    /**
     * Uses the same search order as searchScopes, then builds the path from the found symbol's
     * chain of tables, or returns null if no table in that order holds the key.
     */
    public String fullyQualifiedName(String key)
    {
        if (DEBUG.getDebugLevel() > 5) { logger.debug(_name + ">fullyQualifiedName('" + key + "')"); }

        String fqn = null;
        
        Symbol sym = get(key);
        
        if (sym == null)
        {
            // A root table returns here, so its ancestor list is never searched.
            if (_enclosing == null)
            {
                // give up, we've reached the top level scope; can't find key
                if (DEBUG.getDebugLevel() > 5) { logger.debug("fqn: '" + key + "' not found"); }
                return null;
            }
            
            // check the parent scope for this key.
            if (DEBUG.getDebugLevel() > 5) { logger.debug("fqn (using enclosing scope '" + ((_enclosing._name == null) ? "root" : _enclosing._name) + "'): " + key); }

            // check enclosing (parent) scope
            if ((fqn = _enclosing.fullyQualifiedName(key)) != null)
            {
                return fqn;
            }
            
            // check ancestor list
            if (_ancestors != null)
            {
                if (DEBUG.getDebugLevel() > 5) { logger.debug("fqn: searching ancestor list"); }
                // Ancestors are tried only after the whole enclosing chain has failed, and the
                // first hit wins.
                Iterator it = _ancestors.iterator();
                SymTab anc;
                
                while (it.hasNext())
                {
                    anc = (SymTab)it.next();
                    
                    if (DEBUG.getDebugLevel() > 5) { logger.debug("fqn: searching ancestor '" + anc.name() + "'"); }
                    
                    if ((anc != null) && ((fqn = anc.fullyQualifiedName(key)) != null))
                    {
                        return fqn;
                    }
                }
            }
                        
            // didn't find it
            return null;
        }

        // At the root, an unqualified key is prefixed as given. A qualified key such as "A::c" is
        // built from the symbol's enclosing tables like any other.
        if ((_enclosing == null) && (key.indexOf('/') < 0) && (key.indexOf("::") < 0))
        {
            // at root scope
            if (DEBUG.getDebugLevel() > 5) { logger.debug("fqn (root scope): /" + key); }
            return "/" + key;
        }
        else
        {        
            // go backwards collecting scope names
            fqn = sym.name;
        
            // Walks up from the symbol's own table. For c stored in B, B inside A, A inside the
            // root: "c", "B/c", "A/B/c", then the root adds "/" to give "/A/B/c".
            SymTab st = sym._enclosing;
        
            while (st != null)
            {
                // The root contributes only the leading "/", not its own name.
                if (st._enclosing == null)
                    fqn = "/" + fqn;
                else
                    fqn = st._name + "/" + fqn;
                
                st = st._enclosing;
            }
            
            if (DEBUG.getDebugLevel() > 5) { logger.debug("fqn returns: " + fqn); }
            return fqn;
        }
    }
    
    /**
     * Returns the first match from this table, then from enclosing tables outward, then from the
     * ancestor tables of this table in order; a table with no parent stops after its own lookup.
     */
    public Symbol searchScopes(String key)
    {
        if (DEBUG.getDebugLevel() > 5) { logger.debug(_name + ">searchScopes('" + key + "')"); }
        Symbol ret = get(key);
        
        if (ret != null)
        {
            return ret;
        }
        
        if (_enclosing == null)
        {
            // give up, we've reached the top level scope; can't find key
            return null;
        }
        
        // check the parent scope for this key.
        if ((ret = _enclosing.searchScopes(key)) != null)
        {
            return ret;
        }
        
        // check ancestor list
        if (_ancestors != null)
        {
            if (DEBUG.getDebugLevel() > 5) { logger.debug("searchScopes: searching ancestor list"); }
            Iterator it = _ancestors.iterator();
            SymTab anc;
            
            while (it.hasNext())
            {
                anc = (SymTab)it.next();
                
                if (DEBUG.getDebugLevel() > 5) { logger.debug("searchScopes: searching ancestor '" + (anc == null ? null : anc.name()) + "'"); }
                
                if ((anc != null) && ((ret = anc.searchScopes(key)) != null))
                {
                    return ret;
                }
            }
        }
                    
        // didn't find it
        return null;
    }
    
    /**
     * With a Scope, the lookup runs in the table that sc.current() returns instead of in this one.
     */
    public Symbol get(Scope sc, String key)
    {
        if (sc == null)
        {
            if (DEBUG.getDebugLevel() > 5) { logger.debug("get(<NULL>, " + key + ")"); }
            return get(key);
        }
        
        if (DEBUG.getDebugLevel() > 5) { logger.debug("get(<SCOPE>, " + key + ")"); }
        return sc.current().get(key);
    }
    
    /**
     * Resolves the path with getScope, then reads the local name from the table it names; there is
     * no outward search here.
     */
    public Symbol get(String key)
    {
        if (DEBUG.getDebugLevel() > 5) { logger.debug(_name + ">get('" + key + "')"); }

        ScopeInfo si = getScope(key);
        
        if (si == null)
        {
            if (DEBUG.getDebugLevel() > 5) { logger.debug("get: ScopeInfo is null"); }
            return null;
        }
        
        if (DEBUG.getDebugLevel() > 5) { logger.debug("get: searching ScopeInfo: '" + si._locName + "'"); }
        return (Symbol)si._scope._table.get(si._locName);
    }
    
    /**
     * Stores the symbol under its own name, which may itself be a path.
     */
    public Symbol put(Symbol sym)
    {
        return put(sym.name, sym);
    }
    
    public Symbol put(Scope sc, String name, Symbol sym)
    {
        if (sc == null)
        {
            return put(name, sym);
        }
        
        // put into the scope's current symbol table
        return sc.current().put(name,sym);
    }
    
    /**
     * Returns the symbol that was replaced under the same local name, or null when there was none
     * or the path did not resolve, so null alone does not show whether the symbol was stored.
     */
    public Symbol put(String fullName, Symbol sym)
    {
        if (DEBUG.getDebugLevel() > 5) { logger.debug(_name + ">put('" + fullName + "')"); }

        ScopeInfo si = getScope(fullName);
        
        if (si != null)
        {
            if (DEBUG.getDebugLevel() > 5) { logger.debug("'" + fullName + "' enclosed by '" + si._scope._name + "'"); }
            // The symbol and its definition are both tied to the table that receives it, which
            // fullyQualifiedName later reads through sym._enclosing.
            sym.defn.enclosedBy(si._scope);
            sym._enclosing = si._scope;
            if (sym._scope != null)
            {
                // Links the symbol's nested table to its new parent; without this, getRoot,
                // searchScopes and fullyQualifiedName could not walk outward from inside it.
                sym._scope._enclosing = si._scope;
            }
            // Hashtable.put replaces any earlier symbol with the same local name and returns it.
            return (Symbol)si._scope._table.put(si._locName, sym);
        }
            
        return null;
    }
        
    public Symbol remove(Scope sc, String key)
    {
        if (sc != null)
        {
            // The key is joined to sc.fullName() with '/', so it is resolved as a path from this
            // table, or from the root if the name starts with a separator.
            return remove(sc.fullName() + "/" + key);
        }
        
        return remove(key);
    }
    
    /**
     * Removes only from the table the path resolves to; returns the removed symbol, or null if the
     * path or the name is missing.
     */
    public Symbol remove(String key)
    {
        if (DEBUG.getDebugLevel() > 5) { logger.debug(_name + ">remove('" + key + "')"); }

        ScopeInfo si = getScope(key);
        
        if (si != null)
        {
            return (Symbol)si._scope._table.remove(si._locName);
        }
            
        return null;
    }
}
