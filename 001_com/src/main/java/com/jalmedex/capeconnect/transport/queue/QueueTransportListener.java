package com.jalmedex.capeconnect.transport.queue;

import EDU.oswego.cs.dl.util.concurrent.BoundedLinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.Channel;

import com.jalmedex.capeconnect.transport.ITransportListenerInfo;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.TransportListener;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.thread.KeepGoingRunnable;

/**
 * This class provides an abstract interface for transport listeners that use internal in-memory queues for receiving
 * and processing messages.
 */
public abstract class QueueTransportListener  {

   private final Logger logger;

   private BoundedLinkedQueue inboundQueue;
   private KeepGoingRunnable listenerTask;
   private KeepGoingRunnable processorTask;
   private int         processingThreadCount;
   private ThreadGroup processingThreadGroup;
   private Thread      listenerThread;
   private ClassLoader classLoader;
   private ITransportListenerInfo transportInfo;


   public QueueTransportListener(ClassLoader aClassLoader, int aMaxInboundQSize, int aProcessingThreadCount,
                                 Logger aLogger, TransportListener aTransportListener)
   {
      this.classLoader = aClassLoader;
      this.logger      = aLogger;

      // Capacity is fixed here; the inbound queue never holds more than aMaxInboundQSize messages.
      inboundQueue = new BoundedLinkedQueue(aMaxInboundQSize);

      if (logger.isDebugEnabled()) {
         logger.debug("loaded by " + getClass().getClassLoader() + "\n" +
                      "ThreadCtxCl=" + Thread.currentThread().getContextClassLoader());
      }

      processingThreadCount = aProcessingThreadCount;

      // Created last, once the queue and thread count it reports on are set.
      transportInfo = new QueueTransportListenerInfo(this, aTransportListener);
   }

   /**
    * Sets the listener task to be used when starting listener threads.
    *
    * setProcessorTask must also be called before start.
    *
    * @param aListenerTask a KeepGoingRunnable whose run method should be executed by one or more receiver threads
    * @see #start()
    */
   protected void setListenerTask(KeepGoingRunnable aListenerTask) {
      listenerTask = aListenerTask;
   }

   /**
    * Sets the processor task to be used when starting processor threads.
    *
    * setListenerTask must also be called before start.
    *
    * @param aProcessorTask a KeepGoingRunnable whose run method should be executed by one or more processor threads
    * @see #start()
    */
   protected void setProcessorTask(KeepGoingRunnable aProcessorTask) {
      processorTask = aProcessorTask;
   }

   /**
    * Starts the transport.
    *
    * Creates the initial server thread(s) and threads to process the messages read from the queue.
    *
    * Note: to stop the listener, call stop(). <b>NEVER</b> call <code>Thread.stop()</code> on the
    * server thread.
    *
    * @pre not started
    * @pre classloader set in constructor is the app's classloader
    * @see #stop()
    * @throws TransportException if an error occurs setting up the transport
    */
   public void start() throws TransportException {
      if (logger.isDebugEnabled()) {
         logger.debug("starting " + this);
      }

      // Processors start before the receiver, so the bounded queue already has consumers when the
      // first message arrives.
      processorTask.setKeepRunning(true);
      startProcessingThreads();

      listenerTask.setKeepRunning(true);
      startReceiverThread();

      // All started OK
   }

   /**
    * Stops the transport.
    *
    * Note: this method will fail if the transport was not started fully by calling <code>start()</code>.
    *
    * Waits up to 1 second for all pending messages to be processed.  If unprocessed messages remain, the remaining
    * messages will be lost.
    *
    * @throws TransportException if an error occurs stopping the transport
    * @see #start()
    */
   public void stop() throws TransportException {
      if (logger.isDebugEnabled()) {
         logger.debug("stopping " + this);
      }

      // Stop order: the receiver stops first so nothing new is queued, then queued messages get up
      // to 1 second to drain, then the processors stop.
      listenerTask.setKeepRunning(false);

      // Interrupt the listener thread so that it doesn't stay blocked
      if (listenerThread != null) {
         listenerThread.interrupt();
         joinThread(listenerThread);
         // Cleared so a second stop skips the interrupt and the drain wait.
         listenerThread = null;
         waitForQueueEmpty(inboundQueue, 1000); // 1sec
      }

      // tell the threads to stop when they've read the remaining messages in the message queue
      processorTask.setKeepRunning(false);

      // no point even trying this if threads can't exit due to being blocked forever
      // reading from queue
      if (processingThreadGroup != null) {
         // Interrupting after clearing the flag wakes processors blocked on an empty queue, so
         // they can see the flag and exit.
         processingThreadGroup.interrupt(); // stops any blocked processing threads
         // wait for the threads to end, so that a subclass releases its resources only after them
         Thread[] _threads = new Thread[processingThreadGroup.activeCount()];
         int _count = processingThreadGroup.enumerate(_threads);
         for (int i = 0; i < _count; i++) {
            joinThread(_threads[i]);
         }
      }
   }

   private static void joinThread(Thread aThread) {
      try {
         // A stop called from one of these threads does not wait for itself.
         if (aThread != Thread.currentThread())
            aThread.join();
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   protected BoundedLinkedQueue getInboundQueue() {
      return inboundQueue;
   }

   protected int getProcessingThreadCount() {
      return processingThreadCount;
   }

   public ITransportListenerInfo getTransportInfo() {
      return transportInfo;
   }


   /** Starts the processor thread(s).
    *
    * The number of threads is set at construction time.  The message processor threads read <code>CCMessage</code>
    * objects from the message queue and perform the following steps:
    *
    * <ol>
    *   <li>De-register message processor if the message requires it</li>
    *   <li>Retrieve the correct processor object for the destination<p/>
    *       <ul>
    *         <li>If no processor and it used to have one, the endpoint is undeployed: send a fault and stop</li>
    *         <li>If the app cannot be started (if an exception occurs deploying/starting it),
    *             send a fault and stop</li>
    *       </ul>
    *   </li>
    *   <li>Call the processor's <code>process</code> method with the message</li>
    *   <li>Send the response back to the caller</li>
    * </ol>
    *
    * Subclasses generally use the startProcessingThreads method that also starts the threads.
    *
    * @see #startProcessingThreads(String, String)
    * @pre the pending queue and processing task are set
    */
   protected abstract void startProcessingThreads();

   /**
    * Starts one or more processor threads that will handle incoming messages.
    *
    * The threads are placed in a thread group that is marked as a daemon group.
    *
    * The contextClassLoader of each thread is set to the classloader passed to the constructor.
    *
    * @param aGroupName the name of the thread group to create and place the threads in
    * @param aThreadName the name of the thread.  A suffix will be added to this name to produce
    *                    the name of each thread.
    */
   protected void startProcessingThreads(String aGroupName, String aThreadName) {
      processingThreadGroup = new ThreadGroup(aGroupName);
      // A daemon group is destroyed when its last thread ends. This does not make the threads
      // daemon threads; they take their daemon status from the creating thread.
      processingThreadGroup.setDaemon(true);

      // A count of zero starts no processors, so queued messages are never consumed.
      Thread[] _processingThreads = new Thread[processingThreadCount];
      for (int i= 0; i < _processingThreads.length; i++) {
         // Every thread shares the one processorTask, so a single setKeepRunning(false) stops them
         // all. Names run e.g. "name-0", "name-1".
         _processingThreads[i] = new Thread(processingThreadGroup, processorTask,
                                            aThreadName + "-" + i);
         _processingThreads[i].setContextClassLoader(classLoader);
      }

      // All threads are created and given the class loader before any of them starts.
      for (int i= 0; i < _processingThreads.length; i++) {
         _processingThreads[i].start();
      }
   }

   /**
    * Starts the listener thread.
    *
    * Subclasses generally use the startReceiverThread method that will start their message listener threads.
    *
    * @see #startReceiverThread(String)
    * @pre the listener task has been created.
    */
   protected abstract void startReceiverThread();

   /**
    * Starts the listener thread.
    *
    * Creates a daemon thread, sets its contextClassLoader to be the classLoader for the transport listener, and
    * starts the thread.
    *
    * @param aThreadName the name of the listener thread
    */
   protected void startReceiverThread(String aThreadName) {
      listenerThread = new Thread(listenerTask, aThreadName);
      // A daemon receiver does not keep the JVM alive.
      listenerThread.setDaemon(true);
      listenerThread.setContextClassLoader(classLoader);
      listenerThread.start();
   }


   /**
    * Waits for the queue to empty, or for aMaxWaitMillis to expire before returning.
    */
   private void waitForQueueEmpty(Channel aQueue, long aMaxWaitMillis) {
      // Polls every 100 ms without removing anything. With 1000 ms that is about ten checks, and
      // the wait can overrun by up to one sleep. An interrupt ends the wait early.
      long _waitUpTo = System.currentTimeMillis() + aMaxWaitMillis ;
      Object _o = null;
      do {
         _o = aQueue.peek();
         if (_o != null) {
            try {
               Thread.sleep(100);
            } catch (InterruptedException e1) {
               break;
            }
         }
      } while ((_o != null) && (System.currentTimeMillis() < _waitUpTo)) ;
   }

}
