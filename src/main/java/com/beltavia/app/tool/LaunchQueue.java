/*
 * Blocking FIFO handoff between threads: enqueue appends an item and wakes one waiter, dequeue
 * blocks until an item exists, and clearAndStop replaces pending items with the stop marker.
 */
package com.beltavia.app.tool;

import java.util.LinkedList;

class LaunchQueue
{
  private LinkedList<Object> items = new LinkedList<Object>();
  
  public synchronized void enqueue(Object item)
  {
    items.addLast(item);
    notify();
  }
  
  public synchronized void clearAndStop()
  {
    items.clear();
    items.addLast(LaunchThread.STOP_MARKER);
    notify();
  }
  
  public synchronized Object dequeue() throws InterruptedException
  {
    // The loop rechecks emptiness after each wakeup.
    while (items.isEmpty())
    {
      wait();
    }
    return items.removeFirst();
  }
  
  public synchronized boolean isEmpty()
  {
    return items.size() == 0 ? true : false;
  }
}
