package com.jalmedex.utils;

import com.jalmedex.utils.assertion.Assert;

/**
 * Used to represent a set of boolean On/Off values (usually tied to values
 * within a enumerated type). Any number of states (>0) can be represented.
 */
public class MaskSet
{
	//	special values
	private static final int ZERO = 0;
	private static final int BIT_ONE = 1;
	/**
	 * Each int holds 32 states: positions 0-31 live in lowBits, 32-63 in highBits, and only sizes
	 * above 64 use the array.
	 */
	private static final int BITS_PER_ENTRY = 8 * 4;
	private static final int BITS_PER_ENTRY_2 = BITS_PER_ENTRY * 2;
	private static final int ALL_BITS_MASK = 0xFFFFFFFF;
	private static final int NO_BITS_MASK = 0;

	// our internal storage
	private final int [] bits;
	/**
	 * In the array, bit n sits in bits[n / 32] at position n % 32. For example, bit 70 lands in
	 * bits[2] at position 6.
	 */
	private int lowBits;
	private int highBits;

	// our size in bits;
	private final int size;

	/**
	 * Creates a MaskSet with all bits clear.
	 * 
	 * @param size
	 *            the number of states in the set.
	 */
	public MaskSet(final int size)
	{
		// A size below 1 fails this precondition.
		Assert.PreCondition(size > 0, "MaskSet cannot have size < 1");

		// The array exists only when size exceeds 64. Otherwise bits stays null, so every array
		// access needs a null check or a size test first.
		bits = (size > BITS_PER_ENTRY_2) ? new int [size - ZERO
				+ BIT_ONE] : null;

		// store our size in bits
		this.size = size;
	}

	/**
	 * Creates a MaskSet with all bits clear. (or set)
	 * 
	 * @param size
	 *            the number of states in the set.
	 * @param setAllBits
	 *            true if all bits are to be set.
	 */
	public MaskSet(final int size, final boolean setAllBits)
	{
		// this(size) must run first so the array exists before setAll fills it.
		this(size);
		if (setAllBits) setAll();
	}

	/**
	 * Creates a MaskSet with all bits initialised to match the supplied value.
	 * 
	 * @param otherMaskSet
	 *            the MaskSet whose bits are to be copied.
	 */
	public MaskSet(final MaskSet otherMaskSet)
	{
		// initialise so all bits are clear.
		this(otherMaskSet.size);

		// initialise the bits to be the same as the supplied model.
		MaskSet copy = this.union(otherMaskSet);
		// A union of this all-clear set with the model gives an exact copy of its bits, which is
		// then moved into this instance field by field. Both have the same size, so the arrays
		// have equal length.
		lowBits = copy.lowBits;
		highBits = copy.highBits;
		if (bits != null)
			System.arraycopy(copy.bits, 0, bits, 0, bits.length);
	}

	/**
	 * Returns the number of bits this MaskSet represents.
	 * 
	 * @return the number of bits.
	 */
	public int getBitCount()
	{
		return size;
	}

	/**
	 * Sets a bit.
	 * 
	 * @param bit
	 *            a number in the range 0 to (size-1)
	 */
	public void setBit(final int bit)
	{
		// isolate the bit we want to set ( 0 to 31 )
		if (bit < BITS_PER_ENTRY)
			lowBits |= BIT_ONE << bit;
		else
			if (bit < BITS_PER_ENTRY_2)
				highBits |=  BIT_ONE << (bit % BITS_PER_ENTRY);
			else
				bits[bit / BITS_PER_ENTRY] |= BIT_ONE
					<< (bit % BITS_PER_ENTRY);
		}

	/**
	 * Clears a bit.
	 * 
	 * @param bit
	 *            a number in the range 0 to (size-1)
	 */
	public void clearBit(final int bit)
	{
		// isolate the bit we want to clear ( 0 to 31 )
		if (bit < BITS_PER_ENTRY)
			lowBits &= ~(BIT_ONE << bit);
		else if (bit < BITS_PER_ENTRY_2)
			highBits &= ~(BIT_ONE << (bit % BITS_PER_ENTRY));
		else
			bits[bit / BITS_PER_ENTRY] &= ~(BIT_ONE
					<< (bit % BITS_PER_ENTRY));
	}

	/**
	 * Returns true if a bit is set.
	 * 
	 * @param bit
	 *            a number in the range 0 to (size-1)
	 * @return true if the bit is set.
	 */
	public boolean isSet(final int bit)
	{
		// isolate the bit we want to test ( 0 to 31 )
		if (bit < BITS_PER_ENTRY)
			return (lowBits & (BIT_ONE << bit)) != 0;
		else
			if (bit < BITS_PER_ENTRY_2)
				return (highBits & (BIT_ONE << (bit % BITS_PER_ENTRY))) != 0;
			else
				return (bits[bit / BITS_PER_ENTRY] & (BIT_ONE
						<< (bit % BITS_PER_ENTRY))) != 0;
	}

	/**
	 * Returns the union of this bitset and another.
	 * 
	 * @return a new MaskSet containing the appropriate bits set.
	 */
	public MaskSet union(final MaskSet other)
	{
		// we must be the same size
		Assert.PreCondition(this.size == other.size,
				"union requires same sized masks");

		// create our union mask
		MaskSet union = new MaskSet(size);

		// The branch follows size, not bit position. Sizes up to 31 use lowBits only, 32 to 64 use
		// both ints, and larger sizes also combine every array entry.
		if (size < BITS_PER_ENTRY)
		{
			// all bits defined in a single int.
			union.lowBits = (lowBits | other.lowBits);
		}
		else
			if (size <= BITS_PER_ENTRY_2)
			{
				// bits defined in two ints
				union.lowBits = (lowBits | other.lowBits);
				union.highBits = (highBits | other.highBits);
			}
			else
			{
				// bits defined in two ints and arrays of ints.
				union.lowBits = (lowBits | other.lowBits);
				union.highBits = (highBits | other.highBits);
				// The sizes were asserted equal, so other's array has the same length as this one.
				for (int i = 0; i < this.bits.length; ++i)
				{
					union.bits[i] = (this.bits[i] | other.bits[i]);
				}
			}

		return union;
	}

	/**
	 * Returns the intersection of this bitset and another.
	 * 
	 * @return a new MaskSet containing the appropriate bits set.
	 */
	public MaskSet intersection(final MaskSet other)
	{
		// we must be the same size
		Assert.PreCondition(this.size == other.size,
				"intersection requires same sized masks");

		// create our intersection mask
		MaskSet intersection = new MaskSet(size);

		// Same storage split as union, with AND in place of OR.
		if (size < BITS_PER_ENTRY)
		{
			// all bits defined in a single int.
			intersection.lowBits = (lowBits & other.lowBits);
		}
		else
			if (size <= BITS_PER_ENTRY_2)
			{
				// bits defined in two ints
				intersection.lowBits = (lowBits & other.lowBits);
				intersection.highBits = (highBits & other.highBits);
			}
			else
			{
				// bits defined in two ints and arrays of ints.
				intersection.lowBits = (lowBits & other.lowBits);
				intersection.highBits = (highBits & other.highBits);
				for (int i = 0; i < this.bits.length; ++i)
				{
					intersection.bits[i] = (this.bits[i] & other.bits[i]);
				}
			}

		return intersection;
	}

	/**
	 * Clears all bits.
	 */
	public void clearAll()
	{
		lowBits = NO_BITS_MASK;
		highBits = NO_BITS_MASK;
		if( bits != null )
		{
			for (int i = bits.length; --i >= 0;)
				bits[i] = NO_BITS_MASK;
		}
	}

	/**
	 * Sets all bits.
	 */
	public void setAll()
	{
		// Every position in each storage int is set, including those at or beyond size. Union and
		// intersection carry these bits along.
		lowBits = ALL_BITS_MASK;
		highBits = ALL_BITS_MASK;
		if( bits != null )
		{
			for (int i = bits.length; --i >= 0;)
				bits[i] = ALL_BITS_MASK;
		}
	}
}
