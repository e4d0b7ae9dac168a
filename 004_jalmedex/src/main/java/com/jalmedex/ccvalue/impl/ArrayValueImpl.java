package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Items are collected in a list, or in an array once the size is set. The first read fixes them as
 * an array and makes the value read-only.
 */
public final class ArrayValueImpl 
  extends CCValueImpl 
  implements ArrayValue
{
  private static final String MODULE = "common.ccvalue.impl.ArrayValueImpl";
  private static final DebugFlag DEBUG = DebugControl.getDebugFlag(MODULE);
  private static final Logger logger = LogControl.getLogger(MODULE);

  // The array representation is only created when it has a valid size, and
  // all items have been supplied. Until then, the list form is used if it
  // has been created.
  private transient List            tempRepresentation;
  private transient CCValue[] representation;
  /**
   * Next append position; -1 means the array is fixed and accepts no more items or offset changes.
   */
  private int                       offset   = 0;
  /**
   * -1 means the size is not yet known.
   */
  private int                       size     = -1; 
  private String                    pseudoComponentType;

  public ArrayValueImpl()
  {
    super();
  }

  ArrayValueImpl(String name)
  {
    super(name);
  }

  /**
   * With neither items nor a size, the representation stays null and size becomes 0. With items
   * but no size, the size is taken from the list.
   */
  protected void checkRepresentation()
  {
    if(representation == null)
    {
      if(tempRepresentation == null)
      {
        if(size >= 0)
        {
          representation = new CCValue[size];
        }
        else
        {
          size = 0;
        }
      }
      else
      {
        if(size == -1)
        {
          size = tempRepresentation.size();
        }
        CCValue[] array = new CCValue[size];
        // Slots past the list's length stay null, e.g. size 5 with 3 items leaves the last two
        // null.
        representation = (CCValue[]) tempRepresentation.toArray(array);
      }
      offset = -1;
      tempRepresentation = null;
    }

    // Runs even when already fixed, so any getter that calls this makes later setters throw.
    setReadOnly();
  }


  /**
   * Fixes the array form of the representation (making the value read-only)
   * and returns it; may be null if no size or items were ever supplied.
   */
  public Object getRepresentation()
  {
    checkRepresentation();
    return this.representation;
  }

  public Class getRepresentationType()
  {
    checkRepresentation();

    return this.representation == null ?
      null :
      this.representation.getClass();
  }

  public boolean isNull()
  {
    checkRepresentation();
    return this.representation == null;
  }

  public int getTypeIndex()
  {
    // type index for array values
    return 2;
  }

  /**
   * The size may be set only once. Items already in the list are copied, and later adds write to
   * the array directly.
   */
  public void setSize(int size) throws CCValueException
  {
    checkModifiable();

    if(this.size != -1)
    {
      throw new CCValueException("cannot change size of array once fixed");
    }

    this.size = size;

    // This must be created as an array rather than a list to be fixed sized.
    this.representation = new CCValue[size];

    // If the array already exists in the list form, then copy its items
    // into the array representation.
    if(this.tempRepresentation != null)
    {
      int tempSize = this.tempRepresentation.size();
      if(tempSize > size)
      {
        this.representation = null;
        this.size = -1;
        throw new CCValueException(
          "error setting size smaller than current size");
      }

      CCValue[] array = this.representation;
      for(int i=0; i<tempSize; i++)
      {
        array[i] = (CCValue) this.tempRepresentation.get(i);
      }
    }
  }

  public int getSize()
  {
    checkRepresentation();

    return this.size;
  }

  public void setOffset(int offset) throws CCValueException
  {
    checkModifiable();

    if(this.offset == -1)
    {
      throw new CCValueException("cannot set array offset once array is fixed");
    }

    // The offset only moves forward, so appends never go back over earlier positions.
    if(offset < this.offset)
    {
      throw new CCValueException("cannot set array offset less than current offset");
    }
    this.offset = offset;
  }

  public int getOffset()
  {
    return this.offset;
  }

  /**
   * Appends at the current offset, which then moves to one past it.
   */
  public void addRepresentationValue(CCValue item) 
        throws CCValueException
  {
    if(this.offset == -1)
    {
      throw new CCValueException("cannot add array element after array is fixed");
    }

    addRepresentationValue(this.offset, item);
  }

  public void addRepresentationValue(int position, CCValue item) 
        throws CCValueException
  {
    checkModifiable();

    if(position < 0)
    {
      throw new CCValueException("array position must be >= 0, not" 
        + position);
    }

    // If size if unknown (-1), then assume it is okay, otherwise if
    // it is known then check in range.
    if(this.size != -1 && position >= this.size)
    {
      throw new CCValueException("array position " + position + 
        " out of bounds for array size " + this.size);
    }

    // If the array has been fixed already in the array form, then just go 
    // direct. If not, expand the representation list to be of the needed
    // size if it isn't already;
    if(this.representation != null)
    {
      Array.set(this.representation, position, item);
    }
    else
    {
      if(this.tempRepresentation == null)
      {
        // Init the array list to a size 32 larger than current offset
        // for possible less initial re-size reallocations. If the array
        // size is known, then use it; since this is only a starting point
        // if the size is too small, this list will be re-allocated larger.
        this.tempRepresentation = 
          new ArrayList(
            this.size == -1 ?
            (this.offset > 32 ?  this.offset + 32 : 32) :
            this.size);
      }

      int arraySize = this.tempRepresentation.size();

      // Current size below position, expand to position then add at end,
      // otherwise set position in list.
      if(position >= arraySize)
      {
        // Gaps are filled with null, e.g. adding at position 5 to a 2-item list adds three nulls,
        // then the item.
        for(; arraySize<position; arraySize++)
        {
          this.tempRepresentation.add(null);
        }
        this.tempRepresentation.add(item);
      }
      else
      {
        this.tempRepresentation.set(position, item);
      }
    }

    // The offset stays one past the highest position written, so a later append follows it.
    if(position >= this.offset)
    {
      this.offset = position + 1;
    }
  }

  public CCValue getRepresentationValue(int position) 
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    // Reading fixes the array and makes the value read-only.
    checkRepresentation();

    return this.representation[position];
  }

  /**
   * Convenience wrappers to convert value objects.
   */
  public void addValue(Object item) throws CCValueException
  {
    checkModifiable();

    CCValue ccval = CCValueFactory.getCCValue(item);

    addRepresentationValue(ccval);
  }

  public void addValue(int position, Object item) 
    throws CCValueException
  {
    // Modifiability is checked in addRepresentationValue after the conversion.
    CCValue ccval = CCValueFactory.getCCValue(item);

    addRepresentationValue(position, ccval);
  }

  public Object getValue(int position)
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    return getValueAs(position, null);
  }

  public Object getValueAs(int position, Class clazz)
    throws CCValueException, ArrayIndexOutOfBoundsException
  {
    checkRepresentation();
    return this.representation[position] == null ?
      null :
      this.representation[position].getValueAs(clazz);
  }

  public void setPseudoComponentType(String type) throws CCValueException
  {
    this.pseudoComponentType = type;
  }

  public String getPseudoComponentType() 
  {
    return this.pseudoComponentType;
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // To save space, the list of values is converted to an array and
    //  saved as the representation.

    checkRepresentation();
    // Only the array, size and pseudo component type are written; readObject must read them in
    // this same order.
    out.writeObject(this.representation);
    out.writeInt(this.size);
    out.writeObject(this.pseudoComponentType);

    if(DEBUG.getDebugLevel() > 9)
    {
      logger.debug("writeObject: representationSize="
        + (this.representation == null ? -1 :  this.representation.length)
        + ", size=" + size);
    }
  }

  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // Read order must match writeObject.
    this.representation = (CCValue[]) in.readObject();
    this.size = in.readInt();
    this.pseudoComponentType = (String) in.readObject();

    if(DEBUG.getDebugLevel() > 9)
    {
      logger.debug("readObject: representationSize="
        + (this.representation == null ? -1 :  this.representation.length)
        + ", size=" + size);
    }
  }

  public String toString()
  {
    checkRepresentation();

    String superString = super.toString();
    // Reserves about 200 characters per item, e.g. 3 items add 600 to the superclass string
    // length.
    StringBuffer result = 
      new StringBuffer(superString.length() + (this.size * 200));
    result.append("ArrayValue[").append("super=").append(superString)
      .append(",").append("items=[");

    String comma = "";
    for(int i=0; i<this.size; i++)
    {
      result.append(comma)
        .append(
          this.representation[i] == null ? 
            null : this.representation[i].toString());
      comma = ",";
    }

    result.append("]").append("]");

    return result.toString();
  }
}
