/*
 * A symbol table that maps names to Symbol entries and nests through sub-tables that symbols own,
 * each linked back to the table that holds it. Keys are paths split on "/" or "::", and a leading
 * separator restarts resolution at the outermost table. getScope walks each path segment through
 * symbols' sub-tables to reach the table and local name that get, put and remove then use on that
 * table's Hashtable. searchScopes and fullyQualifiedName widen a lookup outward through enclosing
 * tables and then through ancestor tables registered with addAncestorScope.
 */
package com.jalmedex.capeconnect.corba.idl.parser.common;

import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class SymTab {

  /**
   * Result of resolving a path: the table that holds the last segment, and that segment as the
   * local key into its Hashtable.
   */
  private static class ScopeInfo {
    SymTab _scope;
    String _locName;

    public ScopeInfo(SymTab scope, String locName) {
      _scope = scope;
      _locName = locName;
    }
  };

  private String _name;
  private Hashtable _table;
  private SymTab _enclosing;
  /**
   * Created only on the first addAncestorScope call, so it stays null until then, and the search
   * methods check for that.
   */
  private LinkedList _ancestors;

  private static String MODULE = "SymTab";
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  protected final static Logger logger = LogControl.getLogger(MODULE);

  public SymTab(String name) {
    _name = name;
    _table = new Hashtable();
    _enclosing = null;
    _ancestors = null;
  }

  /**
   * Empties this table's entries and ancestor list, then clears the enclosing table the same way,
   * and so on up to the outermost one; the _enclosing links themselves are kept.
   */
  public void clear() {
    if (_table != null) {
      _table.clear();
    }
    if (_enclosing != null) {
      _enclosing.clear();
    }
    if (_ancestors != null) {
      _ancestors.clear();
    }
  }

  public void addAncestorScope(SymTab anc) {
    if (_ancestors == null) {
      _ancestors = new LinkedList();
    }
    _ancestors.add(anc);
  }

  /**
   * Follows _enclosing links until it reaches a table that has none.
   */
  private SymTab getRoot() {
    return ((_enclosing == null) ? this : _enclosing.getRoot());
  }

  /**
   * Example: "A::B/c" has its "::" before its "/", so "A" is looked up here and "B/c" is resolved
   * in A's sub-table; there "B" is taken and "c" is resolved in B's sub-table, which returns (B's
   * table, "c"). Returns null if any prefix segment is absent or its symbol has no sub-table.
   */
  private ScopeInfo getScope(String key) {
    if (DEBUG.getDebugLevel() > 5) logger.debug("getScope('" + key + "')");

    int slashIndex = key.indexOf('/');
    int colonIndex = key.indexOf("::");

    // the separator that comes first decides how the key is split
    if (((slashIndex < 0) && (colonIndex < 0)) ||
        ((colonIndex >= 0) && ((slashIndex < 0) || (colonIndex < slashIndex)))) {

      if (colonIndex >= 0) {
        // found colon
        if (colonIndex == 0) {
          if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: found root scope");
          // A key such as "::x" drops the two separator characters and resolves "x" from the
          // outermost table.
          return getRoot().getScope(key.substring(2));
        }

        else {
          String pref = key.substring(0, colonIndex);

          if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: looking for subscope: '" + pref + "'");

          Symbol sym = (Symbol)_table.get(pref);
          if (sym == null) {
            if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: scope '" + pref + "' not found");
            return null;
          }

          if (sym._scope != null) {
            if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: recursing on '"+key.substring(colonIndex+2)+"'");
            return sym._scope.getScope(key.substring(colonIndex+2));
          }
          else {
            if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: symbol has no scope!");
            return null;
          }
        }
      }
      else {
        if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: finished processing key: '" + key + "'");
        // No separator is left, so the whole key is the local name in this table; an empty key
        // gives an empty local name.
        return new ScopeInfo(this, key);
      }
    }

    if (slashIndex == 0) {
      if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: found root scope");
      // Same as the "::" case, but only one character is dropped for "/".
      return getRoot().getScope(key.substring(1));
    }

    else {
      String pref = key.substring(0, slashIndex);

      if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: looking for subscope: '" + pref + "'");

      Symbol sym = (Symbol)_table.get(pref);
      if (sym == null) {
        if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: scope '" + pref + "' not found");
        return null;
      }

      if (sym._scope != null) {
        if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: recursing on '"+key.substring(slashIndex+1)+"'");
        return sym._scope.getScope(key.substring(slashIndex+1));
      }
      else {
        if (DEBUG.getDebugLevel() > 5) logger.debug("getScope: symbol has no scope!");
        return null;
      }
    }
  }

  /**
   * Counts only the direct entries of this table, not those inside nested sub-tables.
   */
  public int numDefs() {
    return _table.size();
  }

  public Enumeration getDefs() {
    return _table.elements();
  }

  public String name() {
    return _name;
  }

  /**
   * Tries the key here first, then the chain of enclosing tables outward, and only when that chain
   * finds nothing, this table's ancestors. The outermost table never consults its ancestors, since
   * it returns null as soon as its own lookup misses.
   */
  public String fullyQualifiedName(String key) {
    if (DEBUG.getDebugLevel() > 5) logger.debug(_name + ">fullyQualifiedName('" + key + "')");

    String fqn = null;

    Symbol sym = get(key);
    if (sym == null) {
      if (_enclosing == null) {
        if (DEBUG.getDebugLevel() > 5) logger.debug("fqn: '" + key + "' not found");
        return null;
      }
      else {
        if (DEBUG.getDebugLevel() > 5) logger.debug("fqn (using enclosing scope '" +
            ((_enclosing._name == null) ? "root" : _enclosing._name) + "'): " + key);
        if ((fqn = _enclosing.fullyQualifiedName(key)) != null) {
          return fqn;
        }
        else {
          // search for the key in the ancestor scopes

          if (_ancestors != null) {
            if (DEBUG.getDebugLevel() > 5) logger.debug("fqn: searching ancestor list");

            Iterator it = _ancestors.iterator();

            // remove the interface name from the key for the ancestor's search
            if (key.startsWith(this.name() + "/")) {
              key = key.substring(this.name().length() + 1);
            }
            else if (key.startsWith(this.name() + "::")) {
              key = key.substring(this.name().length() + 2);
            }
            else if (key.startsWith("/" + this.name() + "/")) {
              key = key.substring(this.name().length() + 2);
            }

            while (it.hasNext()) {
              SymTab anc = (SymTab)it.next();

              if (DEBUG.getDebugLevel() > 5) logger.debug("fqn: searching ancestor '" + anc.name() + "'");

              if ((anc != null) && ((fqn = anc.fullyQualifiedName(key)) != null)) {
                return fqn;
              }
            }
          }

          return null;
        }
      }
    }
    else { // found symbol, now build fq name
      // A hit in the outermost table returns an unqualified key as given, with only a "/"
      // prefixed; a qualified key is built from the symbol's enclosing tables below.
      if ((_enclosing == null) && (key.indexOf('/') < 0) && (key.indexOf("::") < 0)) {
        // scope is root
        if (DEBUG.getDebugLevel() > 5) logger.debug("fqn (root scope): /" + key);
        return "/" + key;
      }

      fqn = sym.name;

      SymTab st = sym._enclosing;
      while (st != null) {
        if (st._enclosing == null) {
          fqn = "/" + fqn;
        }
        else {
          fqn = st._name + "/" + fqn;
        }

        st = st._enclosing;
      }
      if (DEBUG.getDebugLevel() > 5) logger.debug("fqn returns: " + fqn);
      return fqn;
    }
  }

  /**
   * Order: this table, then the whole enclosing chain (where each table also tries its own
   * ancestors), then this table's ancestors. Ancestors are reached only when this table has an
   * enclosing table.
   */
  public Symbol searchScopes(String key) {
    Symbol ret = null;
    if (DEBUG.getDebugLevel() > 5) logger.debug(_name + ">searchScopes('" + key + "')");

    // strip out leading slash if present
    if (key.startsWith("/")) {
      // With the leading "/" gone, an absolute key is resolved relative to each table in turn
      // instead of restarting at the outermost table.
      key = key.substring(1);
    }

    if ((ret = get(key)) != null) {
      return ret;
    }
    else if (_enclosing != null) {
      if ((ret = _enclosing.searchScopes(key)) != null) {
        return ret;
      }

      // search ancestor list
      if (_ancestors != null) {
        if (DEBUG.getDebugLevel() > 5) logger.debug("searchScopes: searching ancestor list");

        Iterator it = _ancestors.iterator();

        while (it.hasNext()) {
          SymTab anc = (SymTab)it.next();
          if (DEBUG.getDebugLevel() > 5) logger.debug("searchScopes: searching ancestor '" + anc.name() + "'");
          if (anc != null) {
            if ((ret = anc.searchScopes(key)) != null) {
              return ret;
            }
          }
        }
      }

      return null;
    }
    else {
      return null;
    }
  }

  /**
   * When a Scope is given, the lookup runs in the table that sc.current() returns, not in this
   * one.
   */
  public Symbol get(Scope sc, String key) {
    if (sc == null) {
      if (DEBUG.getDebugLevel() > 5) logger.debug("get(<NULL>, " + key + ")");
      return get(key);
    }
    else {
      if (DEBUG.getDebugLevel() > 5) logger.debug("get(<SCOPE>, " + key + ")");
      return sc.current().get(key);
    }
  }

  public Symbol get(String key) {
    if (DEBUG.getDebugLevel() > 5) logger.debug(_name + ">get('" + key + "')");

    ScopeInfo si = getScope(key);

    if (si == null) {
      if (DEBUG.getDebugLevel() > 5) logger.debug("get: ScopeInfo is null");
      return null;
    }

    if (DEBUG.getDebugLevel() > 5) logger.debug("get: searching ScopeInfo: '" + si._locName + "'");

    return (Symbol)(si._scope._table.get(si._locName));
  }

  /**
   * The symbol's own name serves as the key path.
   */
  public Symbol put(Symbol sym) {
    return put(sym.name, sym);
  }

  public Symbol put(Scope sc, String name, Symbol sym) {
    // pre-appended scope name
    if (sc == null) {
      return put(name, sym);
    }
    // current scope already defined
    else {
      return sc.current().put(name, sym);
    }
  }

  /**
   * Binds the symbol to the table its path resolves to through defn.enclosedBy, _enclosing, and
   * its sub-table's _enclosing. These links are what getRoot, fullyQualifiedName and searchScopes
   * later follow outward. A duplicate local name replaces the earlier symbol, which is returned.
   * The result is null both when no symbol was there before and when the path does not resolve.
   */
  public Symbol put(String fullName, Symbol sym) {
    if (DEBUG.getDebugLevel() > 5) logger.debug(_name + ">put('" + fullName + "')");

    ScopeInfo si = getScope(fullName);

    if (si != null) {
      if (DEBUG.getDebugLevel() > 5) logger.debug("'" + fullName + "' enclosed by '" + si._scope._name +"'");
      sym.defn.enclosedBy(si._scope);
      sym._enclosing = si._scope;
      if (sym._scope != null) {
        sym._scope._enclosing = si._scope;
      }
      return (Symbol)si._scope._table.put(si._locName, sym);
    }
    else {
      return null;
    }
  }

  public Symbol remove(Scope sc, String key) {
    if (sc != null) {
      // The path is built from sc.fullName() and resolved from this table, so a full name with a
      // leading "/" restarts at the outermost table.
      return remove(sc.fullName() + "/" + key);
    }
    else {
      return remove(key);
    }
  }

  /**
   * Only the table entry is removed; the removed symbol's _enclosing and its sub-table's
   * _enclosing are left as they were.
   */
  public Symbol remove(String key) {
    if (DEBUG.getDebugLevel() > 5) logger.debug(_name + ">remove('" + key + "')");

    ScopeInfo si = getScope(key);

    if (si != null) {
      return (Symbol)si._scope._table.remove(si._locName);
    }
    else {
      return null;
    }
  }
}
