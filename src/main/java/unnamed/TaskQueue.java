/*
 * Feeds PriorityTask objects through a PriorityBlockingQueue to one TaskWorker thread. add stamps
 * each task with this queue and a rising sequence number, so equal-priority tasks keep their
 * arrival order.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 优先队列，有序队列
 */
class TaskQueue {
	public TaskQueue(Context context) {
		this.context = context;
	}

	public void start() {
		// Stops any earlier worker first, so calling start again does not leave two workers from
		// this queue taking tasks.
		stop();
		worker = new TaskWorker(queue);
		worker.start();
	}

	public void stop() {
		if (worker != null) {
			worker.quit();
		}
	}

	public int nextSequence() {
		// The first task added gets sequence 1, and the count rises by one per add.
		return sequence.incrementAndGet();
	}

	public PriorityTask add(PriorityTask message) {
		message.setQueue(this);
		message.setSequence(nextSequence());
		queue.add(message);
		return message;
	}

	void remove(PriorityTask request) {
		synchronized (queue) {
			queue.remove(request);
		}
	}

	/** 序号生成器 */
	private AtomicInteger sequence = new AtomicInteger();
	/** 线程工作类 */
	private TaskWorker worker;
	/** 阻塞式的优先队列 */
	private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<PriorityTask>();
	/** 应用程序的上下文 */
	private Context context;
}
