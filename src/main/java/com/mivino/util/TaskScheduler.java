/*
 * Runs delayed or repeating callbacks, keyed by a long id, over a pool of java.util.Timer threads.
 * start must come first, because scheduling and cancelling return false while timers is null. Each
 * new task goes to the timer with the fewest pending tasks and replaces any task with the same id
 * in the shared map. When a task fires, it first checks that it is still the map's entry for its
 * id, so replaced or cancelled tasks stay silent. stop cancels every task and timer, after which
 * start may be called again.
 */
package com.mivino.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 定时辅助。管理可按标识取消的定时任务。
 *
 */
public final class TaskScheduler{
	private static long lastExecutionTime = System.currentTimeMillis();

	private boolean started;
	private TimerWorker[] timers;  // 定时器列表
	private Callback2 listener;  // 全局任务超时处理器
	/**
	 * Holds only the current task for each id; each timer's pendingCount is decremented wherever a
	 * task leaves this map, which keeps the two in step.
	 */
	private final ConcurrentHashMap<Long, ScheduledTask> tasks;  // key=id

	public TaskScheduler(){
		started = false;
		timers = null;
		listener = null;
		tasks  = new ConcurrentHashMap<Long, ScheduledTask>();
	}

	public void setListener(Callback2 listener){
		this.listener = listener;
	}

	/**
	 * 启动定时器并使用一个子线程来执行定时任务。
	 */
	public boolean start(){
		return start(1);
	}

	/**
	 * 启动定时器并使用指定的子线程数来执行定时任务。
	 */
	public boolean start(int threads){
		if(started){
			return false;
		}
		if(threads<=0){
			return false;
		}
		lastExecutionTime = System.currentTimeMillis();
		timers = new TimerWorker[threads];
		for(int i=0;i<threads;i++){
			timers[i] = new TimerWorker();
		}
		started = true;
		return true;
	}

	/**
	 * 停止定时器。
	 */
	public void stop(){
		if(!started){
			return;
		}
		// 取消所有定时任务
		for(Map.Entry<Long, ScheduledTask> iter: tasks.entrySet()){
			ScheduledTask task = iter.getValue();
			task.cancel();
		}
		tasks.clear();
		// 取消定时器
		for(int i=0; i<timers.length; i++){
			timers[i].cancel();
		}
		timers = null;
		started = false;
	}

	/**
	 * 指定定时任务的超时处理方式。
	 */
	public boolean schedule2(long taskId, long delay, Object callee1, Object callee2, long param2, boolean repeat){
		if(timers==null){ // 尚未启动定时器
			return false;
		}
		// A zero or negative delay throws through Assertions; for repeating tasks the same delay
		// also serves as the period.
		Assertions.assertTrue(delay > 0);
		return scheduleTask(taskId, delay, delay, callee1, callee2, param2, repeat, null);
	}

	private boolean scheduleTask(long taskId, long delay, long period, Object callee1, Object callee2, long param2, boolean repeat,
			Callback2 proc){
		// A fresh TimerTask is built on every call, because a TimerTask can be scheduled only
		// once.
		ScheduledTask task = new ScheduledTask(taskId, callee1, callee2, param2, repeat, proc);
		// 在多个子线程中选择一个待处理任务最少的线程来调度本次任务
		int minPendingCount = Integer.MAX_VALUE;
		// Picks the smallest pendingCount, taking the lowest index on ties and stopping at the
		// first idle timer: counts 3, 1, 0, 2 choose index 2.
		int targetTimer = 0;
		for(int i=0; i<timers.length; i++){
			if(timers[i].pendingCount.intValue() < minPendingCount){
				minPendingCount = timers[i].pendingCount.intValue();
				targetTimer = i;
				if(minPendingCount == 0){
					break;
				}
			}
		}
		// 变量 targetTimer 记录本次任务所在的定时器
		timers[targetTimer].pendingCount.getAndIncrement();
		// 把本次定时任务填入任务列表
		ScheduledTask old = tasks.put(Long.valueOf(taskId), task);
		// The displaced task is cancelled so it will not fire, and the count is released on its
		// own timer, which may differ from targetTimer.
		if(old != null){ // 取消同一标识的旧任务
			old.cancel();
			timers[old.timerIndex].pendingCount.getAndDecrement();
		}
		task.timerIndex = targetTimer;
		// 启动定时器，指定任务的执行方式及超时处理过程
		if(!repeat){
			timers[targetTimer].schedule(task, delay);
		}else{ // 将重复任务添加到定时器
			// Timer repeats with fixed delay, timing each run from the actual start of the
			// previous one.
			timers[targetTimer].schedule(task, delay, period);
		}
		return true;
	}

	/**
	 * 取消所有标识的高 32 位（<code>highHalf</code> 为 <code>true</code>）
	 * 或低 32 位（<code>highHalf</code> 为 <code>false</code>）等于 <code>what</code> 的任务。
	 */
	public boolean cancelMatching(int what, boolean highHalf){
		if(timers==null){ // 尚未启动定时器
			return false;
		}
		for(Iterator<Map.Entry<Long, ScheduledTask>> iter = tasks.entrySet().iterator(); iter.hasNext();){
			Map.Entry<Long, ScheduledTask> entry = iter.next();
			ScheduledTask task = entry.getValue();
			if(highHalf){
				// Ids split into two 32-bit halves: id 0x0000000500000007 matches what = 5 when
				// highHalf is true and what = 7 when it is false.
				int c = (int) (task.id >>> 32);
				if(c == what){ // 去除所有 c 字段为 what 的任务
					// Removing through the iterator is allowed on a ConcurrentHashMap view and
					// does not disturb the walk.
					iter.remove();
					task.cancel();
					timers[task.timerIndex].pendingCount.getAndDecrement();
				}
			}else{ // low half
				int c = (int) (task.id & (0xFFFFFFFFL));
				if(c == what){ // 去除所有 c 字段为 what 的任务
					iter.remove();
					task.cancel();
					timers[task.timerIndex].pendingCount.getAndDecrement();
				}
			}
		}
		return true;
	}

	public boolean cancel2(long taskId){
		if(timers==null){ // 尚未启动定时器
			return false;
		}
		ScheduledTask task = tasks.remove(Long.valueOf(taskId)); // 删除定时任务
		if(task != null){
			task.cancel();
			timers[task.timerIndex].pendingCount.getAndDecrement();
		}
		return true;
	}

	private class TimerWorker extends Timer{
		AtomicInteger pendingCount = new AtomicInteger(0);

		public TimerWorker(){
			super();
		}
	};

	private class ScheduledTask extends TimerTask{
		long id;       // 任务标识
		Object data; // 回调函数参数1
		Object extra; // 回调函数参数2
		long arg;   // 回调函数参数3
		boolean repeating;     // 是否重复执行任务
		Callback2 taskListener; // 任务处理器
		int timerIndex; // 定时器索引
	
		public ScheduledTask(long id, Object data, Object extra, long arg, boolean repeat, Callback2 proc){
			this.id = id;
			this.data = data;
			this.extra = extra;
			this.arg = arg;
			this.repeating = repeat;
			this.taskListener = proc;
		}

		@Override
		public void run(){ // 实现定时器超时处理过程
			// A cancelled or replaced task can still fire once if cancel races the timer;
			// comparing against the map entry drops such runs.
			if(tasks.get(Long.valueOf(id)) != this){ // 该任务已经过期
				return; // 无须处理
			}
			if(!repeating){
				// One-shot tasks leave the map here, while repeating tasks keep their entry and
				// pending count until cancelled. The two-argument remove fails if cancel2 or a
				// replacement got there first, so the count is not released twice.
				if(!tasks.remove(Long.valueOf(id), this)){ // 删除定时任务
					return; // 已被取消
				}
				timers[timerIndex].pendingCount.getAndDecrement();
			}
			lastExecutionTime = scheduledExecutionTime();
			// The task's own handler takes precedence; schedule2 always passes null for it, so its
			// tasks reach the global listener.
			if(taskListener != null){
				taskListener.onTimer(id, data, extra, arg);
			}else if(listener != null){
				listener.onTimer(id, data, extra, arg);
			}
		}
	};
};
