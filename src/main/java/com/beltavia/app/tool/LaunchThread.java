/*
 * Single consumer thread that drains a LaunchQueue and opens one view per item, chosen by the
 * item's type, until the stop marker arrives. StartupMode, TemplateTask and Job items each open a
 * silent view, then sleep in 100 ms steps until three or fewer views remain, so views are created
 * one at a time under a cap. String items open a file and wait up to about a second for the main
 * module to be ready. Items of any other type are dequeued and ignored.
 */
package com.beltavia.app.tool;

import com.beltavia.app.tool.startup.StartupMode;

import unnamed.Job;
import unnamed.TemplateTask;

class LaunchThread extends Thread
{
  public static final Object STOP_MARKER = new Object();
  
  private LaunchQueue queue;
  
  private final LaunchQueue runQueue;
  
  public LaunchThread(LaunchQueue launchQueue)
  {
    this.queue = launchQueue;
    this.runQueue = launchQueue;
  }
  
  public void detach()
  {
    this.queue = null;
  }
  
  @Override
  public void run()
  {
    try
    {
      for (;;)
      {
        Object item = null;
        item = runQueue.dequeue();
        
        // The marker is a plain Object, so equals is identity here; clearAndStop clears the queue
        // before adding the marker, so the loop exits without handling earlier items.
        if (STOP_MARKER.equals(item))
        {
          return;
        } else if (item instanceof StartupMode)
        {
          item = (StartupMode) item;
          Workbench.openFromStartup((StartupMode) item);
          
          do
          {
            sleep(100);
          } while (Workbench.getViews().size() > 3);
        } else if (item instanceof TemplateTask)
        {
          item = (TemplateTask) item;
          Workbench.openMergeTask((TemplateTask) item);
          
          do
          {
            sleep(100);
          } while (Workbench.getViews().size() > 3);
        } else if (item instanceof Job)
        {
          item = (Job) item;
          Workbench.openJob((Job) item);
          
          do
          {
            sleep(100);
          } while (Workbench.getViews().size() > 3);
        } else if (item instanceof String)
        {
          String fileName = (String) item;
          
          Workbench.openFile(fileName);
          
          // wait up to about a second for the new view's module to be ready
          Workbench.runBlocking(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                int i = 0;
                do
                {
                  if (Workbench.getMainModule().isReady())
                  {
                    break;
                  }
                  Thread.sleep(100);
                } while (++i <= 10);
              } catch (InterruptedException ignore)
              {
              }
            }
          });
        }
      }
    } catch (InterruptedException e)
    {
      // An interrupt during dequeue or a sleep ends the thread after printing the trace.
      e.printStackTrace();
    }
  }
}
