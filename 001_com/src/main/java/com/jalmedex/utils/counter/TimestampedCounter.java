package com.jalmedex.utils.counter;

/**
 * The <b><code>TimestampedCounter</code></b> is a Counter that keeps track of when its values were last set.
 * Useful when the associated value is a some sort of creation date and the purpose of the Counter is to reference
 * count a particular resource. By keeping track of the last time the resource was referenced they could be
 * pruned of excess resource usage occasionally.
 *
 */

public class TimestampedCounter extends Counter {
  private long timeStamp;

  /**
   * Create a TimestampedCounter with no initial value.
   */
  public TimestampedCounter(){
    super();
    // Stamped at construction, so getTimestamp has a real time even before the value is ever
    // altered.
    this.timeStamp = System.currentTimeMillis();
  }
  /**
   * Create a TimeStampedCounter with the given initial value.
   * @param initValue The initial value for the counter.
   */
  public TimestampedCounter(int initValue){
    super(initValue);
    this.timeStamp = System.currentTimeMillis();
  }

  /**
   * Set the counter value and timestamp.
   * @param aValue The new value for the counter.
   * @return The new value.
   */

  public int setValue(int aValue){
    // The stamp is taken before the value changes, so if the superclass call throws, the timestamp
    // has still moved.
    mark();
    return super.setValue(aValue);
  }

  /**
   * Offset the counter value and update timestamp.
   * @param i The offset in the counter value.
   * @return The new value of the counter.
   */
  public int offset(int i){
    mark();
    return super.offset(i);
  }

  /**
   * Decrement the value of the counter and update the timestamp.
   * @return The new value of the counter.
   */
  public int decr(){
    mark();
    return super.decr();
  }

  /**
   * Increment the value of the counter and update the timestamp.
   * @return The new value of the counter.
   */

  public int incr(){
    mark();
    return super.incr();
  }

  /**
   * Obtain the time stamp of the last alteration to the value of the TimestampedCounter.
   * @return The timestamp of the last alteration of the TimestampedCounter's value. The returned value represents
   * the number of milliseconds between the time the TimestamedCounter was last altered and January
   * 1, 1970 GMT.
   */

  public long getTimestamp(){
    return timeStamp;
  }

  /**
   * Mark the current time in this object's member <code>timeStamp</code>.
   */
  private void mark(){
    // This is wall-clock time, so an adjusted system clock can make a later stamp smaller than an
    // earlier one.
    timeStamp = System.currentTimeMillis();
    return;
  }
}
