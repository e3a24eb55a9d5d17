/*
 * Starts one thread per job and leaves it to the subclass to decide what each job does and whether
 * it may be interrupted. startWorker stores the job's what, obj and arg on a new thread, lists it
 * and starts it. That thread calls handleMessage once, then clears running and unlists itself. The
 * stop methods clear running, interrupt only when isInterruptible(what) agrees, and join the
 * threads.
 */
package com.mivino.util;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 线程管理器。管理一组被启动的线程, 处理一组通过消息传递的参数。
 *
 */
public abstract class ThreadManager{
	// 工作线程列表：保存已启动的所有工作线程对象。
	private final ConcurrentLinkedQueue<WorkerThread> workers = new ConcurrentLinkedQueue<WorkerThread>();

	/**
	 * 创建并启动一个新的工作线程来处理该消息。
	 */
	public long startWorker(int what, String name, Object obj, long arg){
		// 创建新的线程
		WorkerThread worker = new WorkerThread();
		// These fields are set before execute starts the thread, so run sees them.
		worker.obj = obj;
		worker.arg = arg;
		worker.what = what;
		worker.setName(name);
		// 将线程加入到线程池
		workers.add(worker);
		// 启动线程
		worker.execute();
		// 返回该线程 ID
		return worker.getId();
	}

	/**
	 * 关闭所有工作线程。
	 */
	public void stopAll(){
		// Iteration over the queue is weakly consistent, so workers that unlist themselves during
		// the loop cause no error.
		for(WorkerThread worker : workers){
			if(worker.tryStop()  // 尝试停止该线程
					&& isInterruptible(worker.what)  // 询问子类该线程是否可以被强制停止
			){ // 既然该线程允许被强制停止，则试图停止该线程
				worker.interrupt(); // 强制停止该线程
			}
		}
		// 等待所有已启动的线程退出
		for(WorkerThread worker : workers){
			try{
				worker.join();
			}catch(InterruptedException e){
				// Restores the interrupt status and returns early, leaving the list uncleared.
				Thread.currentThread().interrupt();
				return;
			}
		}
		// 清除线程列表
		workers.clear();
	}

	/**
	 * 关闭指定类型的所有工作线程。
	 *
	 * @param what  线程类型, 这个参数将通过传递到 <code>isInterruptible(what)</code> 函数
	 */
	public void stopAll(int what){
		for(WorkerThread worker : workers){
			if(worker.what == what){
				if(worker.tryStop() && isInterruptible(worker.what)){
					worker.interrupt();
				}
			}
		}
		// 等待已启动的指定类型的线程退出
		Iterator<WorkerThread> iterator = workers.iterator();
		while(iterator.hasNext()){
			WorkerThread worker = iterator.next();
			if(worker.what == what){
				// The worker is unlisted before joining; if the join is interrupted and it is
				// still alive, it is put back so a later stop can retry.
				iterator.remove();
				try{
					worker.join();
				}catch(InterruptedException e){
					if(worker.isAlive()){
						workers.add(worker);
					}
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * 停止指定的线程（该线程被参数 <code>worker</code> 指定）。
	 */
	public void stopWorker(Thread worker){
		// Throws ClassCastException for any thread not created by startWorker.
		WorkerThread _worker = (WorkerThread) worker;
		// Acts only on a worker still listed, since a finished one has already unlisted itself; if
		// tryStop returns false the thread is no longer running, so there is no join.
		if(workers.remove(_worker)){
			try{
				if(_worker.tryStop()){
					if(isInterruptible(_worker.what)){
						_worker.interrupt();
					}
					_worker.join();
				}
			}catch(InterruptedException e){
				if(_worker.isAlive()){
					workers.add(_worker);
				}
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * 获得指定类型线程的个数
	 */
	public int countWorkers(int what){
		int count = 0;
		for(WorkerThread worker : workers){
			if(worker.what == what){
				count++;
			}
		}
		return count;
	}

	/**
	 * 返回指定工作线程 <code>worker</code> 的执行状态。
	 *
	 * @return true if thread is idle, false otherwise
	 */
	public boolean isIdle(Thread worker){
		WorkerThread wt = (WorkerThread)worker;
		// Idle means running is false, either after tryStop or once handleMessage has returned.
		return !wt.running;
	}

	/**
	 * 是否允许强制结束一个正在执行任务的线程。
	 */
	protected abstract boolean isInterruptible(int what);

	/**
	 * 线程内消息分发器。
	 */
	protected abstract int handleMessage(Thread worker, int what, Object obj, long arg);

	class WorkerThread extends Thread{
		int what = 0;    // 线程类型
		Object obj = null; // 线程参数：传递给处理函数的对象
		long arg = 0;     // 线程参数：传递给处理函数的数值
		volatile boolean running = false;

		/**
		 * 启动工作线程执行指定的任务。
		 */
		public void execute(){
			// running guards against a second start, which Thread.start would reject with an
			// exception.
			if(running){ // 线程忙
				return;
			}
			running = true;
			start();
		}

		/**
		 * 尝试停止该线程。如果线程处于活跃状态则设置停止标志。
		 * 如果线程已经停止，则返回 <code>false</code>；
		 * 否则返回 <code>true</code>。
		 */
		public boolean tryStop(){
			if(!running){ // 线程要么已经停止，要么尚未启动
				return false;
			}
			running = false; // 线程可能处于活跃状态，此时置标志停止该线程
			return true; // 已设置停止标志
		}

		@Override
		public void run(){
			handleMessage(this, what, obj, arg);
			// The flag is cleared before unlisting, so isIdle already reports true for a worker
			// that is about to leave the list.
			running = false; // 线程任务执行完毕，置线程状态为空闲
			workers.remove(this);
		}
	};
};
