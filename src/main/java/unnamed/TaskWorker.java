/*
 * Runs queued tasks one at a time on a background-priority thread, blocking in take until a task
 * arrives, until quit is called.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * 线程工作类
 */
class TaskWorker extends Thread {
	public TaskWorker(BlockingQueue<PriorityTask> queue) {
		this.queue = queue;
	}
	
	public void quit() {
		stopped = true;
		interrupt();
	}
	
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            final PriorityTask request;
			try {
				request = queue.take();
				request.execute();
			} catch (InterruptedException e) {
				// An interrupt without quit only restarts the wait; the thread exits only when
				// stopped is set.
				if (stopped) {
					return;
				} else {
					continue;
				}
			} catch (RuntimeException e) {
				// A task that throws is skipped and onFinished is not called for it.
				continue;
			}
        	try {
        		request.onFinished("finish");
        	} catch (Exception ignored) {
        	}
        }
    }
	
	/** 阻塞式的优先队列 */
	private final BlockingQueue<PriorityTask> queue;
	/**
	 * volatile so the flag set by quit on another thread is seen here.
	 */
	private volatile boolean stopped = false;
}
