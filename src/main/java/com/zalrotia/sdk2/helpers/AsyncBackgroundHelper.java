/*
 * Runs background work on one lazily created, process-wide fixed pool whose thread count equals
 * the number of available processors. Threads come from PriorityThreadFactory, which lowers each
 * worker to Android's background priority before running its task. Callers go through the static
 * submit, which ignores null and drops any task the executor refuses.
 */
package com.zalrotia.sdk2.helpers;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.utils.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncBackgroundHelper
{
	//Size of the thread pool
	private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	private static final String TAG = AsyncBackgroundHelper.class.getSimpleName();

	private static class PriorityThreadFactory implements ThreadFactory
	{

		private final int mThreadPriority;

		public PriorityThreadFactory(int mThreadPriority)
		{
			this.mThreadPriority = mThreadPriority;
		}

		@Override
		public Thread newThread(@NonNull final Runnable runnable)
		{
			// setThreadPriority changes the calling thread, so it must run inside the new thread
			// rather than in newThread; if it fails, the error is logged and the task still runs.
			Runnable wrapper = new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						android.os.Process.setThreadPriority(mThreadPriority);
					}
					catch (Throwable t)
					{
						t.printStackTrace();
						Log.e(TAG, t.getMessage());
					}
					runnable.run();
				}
			};
			return new Thread(wrapper);
		}
	}

	//Single instance
	private static AsyncBackgroundHelper instance = null;

	private final ExecutorService executorService;

	/**
	 * Private constructor
	 */
	private AsyncBackgroundHelper()
	{
		ThreadFactory threadFactory = new PriorityThreadFactory(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Core and maximum sizes are equal, so the pool never grows; with 4 cores, 4 tasks run, up
		// to 20 wait, and a further submission is rejected.
		executorService = new ThreadPoolExecutor(NUMBER_OF_CORES,
			NUMBER_OF_CORES, 1, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20), threadFactory);
	}

	public static AsyncBackgroundHelper getInstance()
	{
		if (instance == null)
		{
			instance = new AsyncBackgroundHelper();
		}
		return instance;
	}

	public static void submit(final Runnable task)
	{
		if (task == null)
		{
			return;
		}
		try
		{
			// A rejection from the full queue, or any other exception from submit, is caught, so
			// the task is lost without notice to the caller.
			getInstance().executorService.submit(task);
		}
		catch (Exception e)
		{
			//Rejected tasks are dropped silently
		}
	}
}
