/*
 * A bounded, synchronized FIFO store of reusable objects. removeObj hands out the oldest held
 * object, or null when the pool is empty. returnObj keeps an object only if the caller flags it
 * good and fewer than maxSize objects are held; otherwise it passes the object to the dispose
 * hook. clear runs dispose on every held object and empties the list. Exceptions from dispose are
 * caught and logged at debug level, so callers never see them.
 */
package com.jalmedex.capeconnect.transport.jms.common;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BasicObjectPool
{
  protected static final Logger logger = LogControl.getLogger(BasicObjectPool.class);
  private static final I18NHelper resources = I18NHelper.getInstance(BasicObjectPool.class);

  List list = new LinkedList();
  private final int maxSize;

  public BasicObjectPool(int aMaxSize)
  {
    // A size of zero or less is rejected because such a pool could never keep a returned object.
    if (aMaxSize <= 0)
    {
      throw new IllegalArgumentException(resources.msg("objectpool.error.invalid.size", "" + aMaxSize));
    }
    this.maxSize = aMaxSize;
  }

  public synchronized Object removeObj() {
    // Taking from the head while returnObj appends to the tail makes the longest-idle object the
    // next one reused.
    Object obj = list.isEmpty() ? null : list.remove(0);
    if (logger.isDebugEnabled()) {
      logger.debug("Reserving object " + obj + " from object pool");
    }
    return obj;
  }

  /**
   * Empties and cleans up any objects held within the pool, as well as
   * any resources held.
   *
   * @see BasicObjectPool#dispose
   *
   */
  public synchronized void clear() {
    for (Iterator i = list.iterator(); i.hasNext();) {
      Object pooled = i.next();
      try {
        dispose(pooled);
      }
      catch (Exception e) {
        if (logger.isDebugEnabled()) {
          logger.debug("disposing " + pooled, e);
        }
      }

      // The entry is removed whether or not dispose threw, so the list is always empty afterwards.
      i.remove();
    }
  }

  public synchronized void returnObj(Object anObject, boolean isGood) {
    if (logger.isDebugEnabled()) {
      logger.debug("Returning object " + anObject + " to object pool, with isGood=" + (isGood ? "TRUE" : "FALSE - destroy object"));
    }

    // A null return is logged and then dropped, so dispose never receives null.
    if (anObject == null) return;
    // With maxSize 2 and two objects already held, a third good return goes to dispose instead of
    // being stored.
    if (isGood && list.size() < maxSize) {
      list.add(anObject);
    }
    else {
      try {
        dispose(anObject);
      }
      catch (Exception e) {
        if (logger.isDebugEnabled()) {
          logger.debug("disposing " + anObject, e);
        }
      }
    }
  }

  /**
   * Hook to allow subclasses to override the disposal of a pooled object.
   */
  protected void dispose(Object anObject) throws Exception {
    //do nothing
  }
}
