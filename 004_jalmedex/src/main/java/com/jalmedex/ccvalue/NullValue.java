package com.jalmedex.ccvalue;

/** Null value contains no internal representation - used
    as a marker for all null values, including arrays and
    compound values.

    Should treat schemas of arrays, refs and compound values
    with fewer than min occurs "?" as a null.
 */
public interface NullValue extends SimpleValue, CompoundValue, ArrayValue {
}
