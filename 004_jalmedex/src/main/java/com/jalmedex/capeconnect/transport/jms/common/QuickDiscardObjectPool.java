package com.jalmedex.capeconnect.transport.jms.common;

/**
 *
 * Whenever a bad object (e.g. JMS session which threw exception) is returned
 * to the pool, clear() it to force reconnect and avoid nasty residual effects.
 */
class QuickDiscardObjectPool
  extends BasicObjectPool
{
  public QuickDiscardObjectPool(int maxSize)
  {
    super(maxSize);
  }

  public synchronized void returnObj(Object anObject, boolean isGood)
  {
    super.returnObj(anObject, isGood);

    if (!isGood)
    {
      clear();
    }
  }
}
