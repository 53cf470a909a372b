/*
 * Base class for work items in a TaskQueue. Tasks run in order of higher Priority first, and
 * within a level by the lower sequence number first. TaskQueue.add sets the owning queue and the
 * sequence; onFinished removes the task from that queue.
 */
package unnamed;

/**
 * 优先队列上的消息
 */
abstract class PriorityTask implements Comparable {
	PriorityTask() {
	}

	@Override
	public int compareTo(Object obj) {
		return compareWith((PriorityTask) obj);
	}
	
	/** 执行结果回调 */
	void onFinished(String result) {
		if (queue != null) {
			queue.remove(this);
		}
	}
	

	/** 消息的优先级 */
	public Priority getLevel() {
		return Priority.NORMAL;
	}

	/** 系列的序号 */
	public final void setSequence(int sequence) {
		priority = sequence;
	}

	/** 如果优先级相同，则按照请求发出的顺序排列 */
	public int compareWith(PriorityTask other) {
		Priority left = this.getLevel();
		Priority right = other.getLevel();
		if (left == right) {
			// Sequences increase with each add, so tasks at the same level run in the order they
			// were added.
			return priority - other.priority;
		} else {
			// The enum is declared from low to high. For example, HIGH (2) against NORMAL (1)
			// gives 1 - 2 = -1, which puts the HIGH task first.
			return right.ordinal() - left.ordinal();
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(cancelled ? "[X] " : "[ ] ");
		builder.append(getLevel()).append(" ").append(priority);
		return builder.toString();
	}

	protected String stripLineBreaks(String value) {
		if (value == null) {
			return value;
		}
		// Removes carriage returns, line feeds and tabs; other whitespace is kept.
		return value.replaceAll("\r|\n|\t", "");
	}
	
	protected abstract void execute();


	/** 优先级，自低到高排列 */
	public static enum Priority {
		LOW, NORMAL, HIGH,IMMEDIATE
	}

	/** 优先队列 */
	private TaskQueue queue;
	/** 序号 */
	private Integer priority;
	/** 已经取消 */
	private boolean cancelled = false;
	/** 分隔符 */
	protected final String separator = "&#&";

	public void setQueue(TaskQueue queue) {
		this.queue = queue;
	}
}
