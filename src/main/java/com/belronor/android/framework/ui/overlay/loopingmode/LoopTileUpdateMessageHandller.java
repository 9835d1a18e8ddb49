/*
 * Drives the frame animation of looped tiles. Download messages record the newest ready frame and
 * start or resume a single daemon scheduler thread. Each cycle, that thread prepares a frame off
 * the UI thread, then posts a Runnable to this Handler that binds the frame and invalidates the
 * overlay. It then waits 100–250 ms, or up to 1000 ms after wrapping to frame 0. Frame-ready
 * messages step frames one by one up to the newest ready one, and the all-done message lets it
 * loop over every frame. A new request id pauses it; stopLooping ends it permanently.
 */
package com.belronor.android.framework.ui.overlay.loopingmode;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.belronor.android.framework.ui.overlay.WSITiledOverlay;
import com.belronor.android.framework.ui.overlay.WeatherTileChangeListener;
import com.belronor.android.framework.ui.overlay.item.TileOverlayItem;
import com.belronor.android.framework.ui.overlay.staticmode.StaticTileUpdateMessageHandler;

public class LoopTileUpdateMessageHandller extends StaticTileUpdateMessageHandler {
	
	private boolean isStopped = false;
	/**
	 * Highest frame index reported ready, set from frame-ready messages and used by the scheduler
	 * thread as its upper bound.
	 */
	private int currentLoopIndex;
	private LoopSchedulerThread schedulerThread;

	public LoopTileUpdateMessageHandller(WSITiledOverlay overlay, WeatherTileChangeListener tileChangeListener) 
	{
		super(overlay, tileChangeListener);
	}

	/**
	 * The first call creates the thread in step mode, and later calls resume it. Does nothing
	 * after stopLooping.
	 */
	private synchronized void startFrame()
	{
		if(!isStopped)
		{
			if(schedulerThread == null)
			{
				schedulerThread = new LoopSchedulerThread("TileLoopingSynchronizer", true);
				schedulerThread.setDaemon(true);
				schedulerThread.start();			
			}
			else
			{
				schedulerThread.resumeForNextFrame();
			}
		}
	}
	
	private synchronized void startAllFrames()
	{
		if(!isStopped)
		{
			if(schedulerThread == null)
			{
				schedulerThread = new LoopSchedulerThread("TileLoopingSynchronizer", false);
				schedulerThread.setDaemon(true);
				schedulerThread.start();			
			}
			else
			{
				schedulerThread.resumeForAllFrames();
			}
		}
	}
	
	public synchronized void pauseForFrameDownload()
	{
		if(schedulerThread != null)
		{
			schedulerThread.pauseForFrameDownload();
		}
	}
	
	/**
	 * Permanent: isStopped is never reset, and both start methods refuse to create or resume a
	 * thread afterwards. The interrupt breaks the thread out of any wait through
	 * InterruptedException.
	 */
	public synchronized void stopLooping()
	{
		isStopped = true;
		
		if(schedulerThread != null)
		{
			schedulerThread.interrupt();
		}
	}
	
	private class LoopSchedulerThread extends Thread
	{
		public static final int DELAY_AFTER_LAST_FRAME = 1000; //milliseconds
		public static final int NEXT_FRAME_WAIT_TIME_MIN = 100; //milliseconds
		public static final int NEXT_FRAME_WAIT_TIME_MAX = 250; //milliseconds
		
		private int index = 0;
		/**
		 * When set, frames play only while processOneFrame is true; when clear, the thread loops
		 * freely.
		 */
		private boolean isPausedForFrameDownload;
		/**
		 * True only during the timed frame delay, so resume calls arriving then do not cut the
		 * delay short.
		 */
		private boolean disregardResumeNotify;
		/**
		 * Step mode: advance one frame per cycle toward currentLoopIndex, then clear itself.
		 */
		private boolean processOneFrame;
		private Runnable updateAction(final int frame)
		{
			return new Runnable()
			{
			public void run() 
			{
				updateFrameOnTiles(frame);
				// The listener gets the time of whichever tile the map iterates first; it is
				// skipped when there are no tiles.
				if (!getTiles().isEmpty()) {
				    getTileChangeListener().onCurrentTileTimeChanged(getTiles().values().iterator().next().getTileTime());
				}
			}
			};
		}
		
		/**
		 * From a frame-ready message, both flags are true, so the thread is paused for free
		 * looping but may step. From the all-done message, both are false, so it loops at once.
		 */
		public LoopSchedulerThread(String name, boolean pauseForFrameDownload)
		{
			super(name);
			isPausedForFrameDownload = pauseForFrameDownload;
			this.processOneFrame = pauseForFrameDownload;
		}
		
		public void run()
		{
			try
			{	
				while(!isStopped())
				{
					if(!isPausedForFrameDownload || processOneFrame)
					{
						synchronized(this)
						{
							long timeStamp = System.currentTimeMillis();
								
							// Preparation runs on this background thread; binding runs later on
							// the Handler's thread through post.
							prepareFrameOnTiles(index);
							
							synchronized (WSITiledOverlay.DRAW_SYNCHRONIZATION_OBJECT)
							{
								// The lock only covers posting the Runnable, not its later
								// execution.
								post(updateAction(index));
							}
							
							
							
							checkUpdateIndex();
							
							// Example: mid-loop the budget is 250 ms. If preparing took 180 ms, 70
							// remains, which is raised to the 100 ms floor. After wrapping to 0,
							// the budget is 1000 ms.
							int delay = index == 0 ? DELAY_AFTER_LAST_FRAME : NEXT_FRAME_WAIT_TIME_MAX;
							long actionTime = System.currentTimeMillis();
							delay -= (actionTime - timeStamp);
							
							if(delay < NEXT_FRAME_WAIT_TIME_MIN)
							{
								delay = NEXT_FRAME_WAIT_TIME_MIN;
							}
							
							//resume notifications are ignored while waiting out the frame delay
							disregardResumeNotify = true;
							// wait releases this monitor, so resume calls can still set their
							// flags now. They skip notifyAll, and the next cycle picks the flags
							// up.
							wait(delay);
							disregardResumeNotify = false;
						}
					}
					else
					{
						synchronized(this)
						{
							// Untimed: only a notifyAll from resumeNotify or an interrupt wakes
							// it.
							wait();
						}
					}
					
					if(isStopped())
					{
						break;
					}
				}
			}
			catch(InterruptedException e)
			{
				//do nothing
			}
		}
		
		/**
		 * Example with currentLoopIndex 3: step mode goes 1→2→3, then holds at 3 and clears
		 * processOneFrame. Free mode goes 3→0.
		 */
		private synchronized void checkUpdateIndex()
		{
			if(processOneFrame)
			{
				if(index < currentLoopIndex)
				{
					++index;
				}
				else
				{
					index = currentLoopIndex;
					processOneFrame = false;
				}
			}
			else
			{
				index = index < currentLoopIndex ? index + 1 : 0;
			}
		}
		
		/**
		 * Not synchronized and only sets the flag. The thread notices at the top of its next
		 * cycle, so a frame already in progress still finishes.
		 */
		private void pauseForFrameDownload()
		{
			isPausedForFrameDownload = true;
		}
		
		private void resumeNotify()
		{
			if(!disregardResumeNotify)
			{
				notifyAll();
			}
		}
		
		private synchronized void resumeForAllFrames()
		{
			isPausedForFrameDownload = false;
			resumeNotify();
		}
		
		private synchronized void resumeForNextFrame()
		{
			processOneFrame = true;
			// Clamps the index so stepping never starts beyond the newest ready frame, for example
			// after a new request reports fewer frames.
			if(index > currentLoopIndex)
			{
				index = currentLoopIndex;
			}
			resumeNotify();
		}
		
		private boolean isStopped()
		{
			return isStopped || isInterrupted();
		}
	}
	
	@Override
	public void handleMessage(Message msg) 
	{
		int msgId = msg.arg1;
		
		// Messages for which checkRequestId returns true are dropped before any state changes.
		// arg1 carries the request id and arg2 the frame index.
		if (checkRequestId(msgId))
		{
			return;	
		}
		
		switch (msg.what) 
		{			
		    case 2: // frame ready
		    	currentLoopIndex = msg.arg2;
		        Log.i(LoopTileUpdateMessageHandller.class.getSimpleName(),
		        		String.format("Frame %d ready for drawing.", currentLoopIndex));             
		        startFrame();
		    		break;
		    case -1: // update failed
		    	Log.w(StaticTileUpdateMessageHandler.class.getSimpleName(),
				        		String.format("Failed to update tiles for frame %d.", Integer.valueOf(msg.arg2)));
		    	notifyTileUpdateFailed();
		        break;
		    case 3: // all tiles finished
		    	Log.i(LoopTileUpdateMessageHandller.class.getSimpleName(),
		        		String.format("Updated all tiles for the request %d.", Integer.valueOf(msgId)));
		    	startAllFrames();
		    		break;
		}
		
	}
	
	/**
	 * Locks the tile map, as updateFrameOnTiles does, so preparing and binding never iterate it at
	 * the same time.
	 */
	void prepareFrameOnTiles(int index)
	{
		synchronized (getTiles())
		{
	        Context context = getOverlay().getContext();
			for(TileOverlayItem tile : getTiles().values())
			{
				tile.prepareForBinding(context, index);
			}
		}
	}
	
	void updateFrameOnTiles(int index)
	{
		synchronized (getTiles())
		{
			for(TileOverlayItem tile : getTiles().values())
			{
				tile.bindFrameDrawable(index);
			}
		}
		
		// Invalidating after binding makes the overlay redraw with the new frame.
		getOverlay().invalidate();
	}
	
	/**
	 * Every new request pauses the loop before its id is issued, so frames of the old request stop
	 * advancing.
	 */
	public int generateRequestId()
	{
		pauseForFrameDownload();
		return super.generateRequestId();
	}


}
