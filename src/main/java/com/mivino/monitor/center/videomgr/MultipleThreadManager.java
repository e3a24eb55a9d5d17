/*
 * Runs ChannelWorker and RecordThread loops on ThreadManager threads and routes each thread to its
 * loop by message code in handleMessage. startWorkers creates the workers and starts a decode
 * thread and a render thread for each one. Record threads are kept in a map keyed by id. stopAll2
 * wakes and stops every worker, then stops all threads through the base class and empties both
 * collections.
 */
package com.mivino.monitor.center.videomgr;

import com.mivino.util.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MultipleThreadManager extends ThreadManager {

    private ArrayList<ChannelWorker> workers2 = new ArrayList<ChannelWorker>();

    private final HashMap<Long,RecordThread> recordThreads = new HashMap<Long,RecordThread>();

    protected String threadTag  = "CM_MultipleThread";
    
    private VideoService registry;

    public MultipleThreadManager() {
    }
    public MultipleThreadManager(VideoService ap) {
    	registry = ap;
    }

    /**
     * The id becomes lFlag for recordLoop, which looks it up as the channel id, and the name
     * becomes args, which recordLoop needs to be non-null.
     */
    public void startRecordThread(long lUserID, String strName) {
        RecordThread th = new RecordThread(registry,strName);
        // A later call with the same id replaces the earlier entry.
        recordThreads.put(Long.valueOf(lUserID), th);
        this.startWorker(104, "THREAD_RECORD", strName, lUserID);
    }

    public void stopRecordThread(long lUserID) {
        if(recordThreads.get(Long.valueOf(lUserID)) != null){
            // Stops the thread that recordLoop stored on entry; the field is null until that loop
            // has started.
            stopWorker(recordThreads.get(Long.valueOf(lUserID)).thread);
            recordThreads.remove(Long.valueOf(lUserID));
        }
    }

    /**
     * Each worker is marked running before its threads start, so its loops do not return on their
     * first check.
     */
    public void startWorkers(int size) {
        for(int i = 0; i < size; i++){
            ChannelWorker worker = new ChannelWorker(registry);
            worker.running = true;
            workers2.add(i, worker);
            // The decode thread gets the worker's index as lFlag, which handleMessage uses to find
            // the worker in workers2.
            this.startWorker(102, "THREAD_DECODE", null, i);
        }

        int worker2size = workers2.size();
        for(int j = 0; j < worker2size; j++){
            // Render threads start only after every decode thread and receive the worker object
            // itself as args.
            this.startWorker(101, "THREAD_RANDER", workers2.get(j), j);
        }
    }

    public void stopAll2() {
        for (ChannelWorker worker2 : workers2) {
            // Signal and flag change happen under the worker's lock, so a loop woken from await
            // cannot resume until running is already false.
            worker2.lock.lock();
            try {
                worker2.notEmpty.signalAll();
                worker2.running = false;
            } catch (Exception e) {
            } finally {
                worker2.lock.unlock();
            }
        }
        try {
            // Short pause before stopAll so woken loops can see running is false.
            Thread.sleep(1);
        } catch (Exception e) {
        }

        this.stopAll();

        workers2.clear();
        recordThreads.clear();
    }

    @Override
    protected int handleMessage(Thread thread, int message, Object args, long lFlag) {
        switch (message) {
            case 102:
            	// lFlag is the worker index from startWorkers.
            	workers2.get((int)lFlag).decodeLoop(thread,args, lFlag);
                break;
            case 101:
                if(args != null)
                	((ChannelWorker)args).renderLoop(thread, args, lFlag);
                break;
            case 103:
            	// lFlag autoboxes to a Long, so the lookup matches keys stored by
            	// startRecordThread.
            	RecordThread recordThread3 = recordThreads.get(lFlag);
                if(recordThread3 != null)
                    recordThread3.encodeLoop(thread, args, lFlag);
                break;
            case 104:
            	RecordThread recordThread = recordThreads.get(lFlag);
                if(recordThread != null)
                    recordThread.recordLoop(thread, args, lFlag);
                break;
                
            default:
                break;
        }
        
        return 0;
    }
    
    // Returns the worker currently serving the fewest channels
    public ChannelWorker getLeastBusyWorker(long channelId) {
		// Ties go to the lowest index because only a strictly smaller count wins, e.g. counts 3,
		// 1, 1 pick index 1; with no workers it returns null.
		ChannelWorker worker = null;
		int size = workers2.size();
		int wc = 0;
		if(size == 0){
			return null;
		}
		int count,index = 0;
		count = Integer.MAX_VALUE;
		for(int i =0;i<size;i++){
			wc = workers2.get(i).getChannelCount();
			if(wc < count){
				count = wc;
				index = i;
			}
		}
		worker = workers2.get(index);
		return worker;
	}

    @Override
    protected boolean isInterruptible(int type) {
        return true;
    }
}
