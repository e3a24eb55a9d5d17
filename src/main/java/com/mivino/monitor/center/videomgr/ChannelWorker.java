/*
 * Serves a set of channel ids on two loops that share one lock. decodeLoop takes the oldest
 * compressed frame of each channel's buffer, decodes it and queues the result on decodedQueue.
 * renderLoop takes decoded frames, hands them to the registry's notifyVideoData and paces them by
 * frame timestamps. Both loops hold lock while walking the ids, wait on notEmpty when there are
 * none, and end when the thread manager reports the thread idle or running is cleared.
 * waitForFrame gives up the lock while it sleeps, so the decode side can proceed meanwhile.
 */
package com.mivino.monitor.center.videomgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelWorker {
    private ArrayList<Long> channelIds = new ArrayList<Long>();

    final ReentrantLock lock = new ReentrantLock();
    final Condition notEmpty = lock.newCondition();

    final int dropThreshold = 100;
    final int dropDivisor = 50;
    final int maxBurst = 2;
    final int minSleepMs = 50;
    private final long pollIntervalMs = 2;

    /**
     * Set by MultipleThreadManager.startWorkers and cleared under lock by stopAll2; both loops
     * return once it is false.
     */
    public boolean running = false;
    @SuppressWarnings("unused")
	private boolean active = true;

    private VideoService registry;

    public ChannelWorker(VideoService ap) {
        registry = ap;
    }

    /**
     * One pass decodes at most one frame per channel, so channels take turns instead of one
     * channel draining its whole buffer first.
     */
    public void decodeLoop(Thread thread, Object args, long lFlag) {
        MultipleThreadManager threadManager = registry.getDecodeManager();
        while (true) {
            if (threadManager.isIdle(thread))
                break;
            if (!running) {
                return;
            }
            lock.lock();
            try {
                if (channelIds.size() <= 0) {
                    // await releases the lock until signalled; after waking the ids may still be
                    // empty, and the next pass checks running again.
                    notEmpty.await();
                }
                Iterator<Long> itr = channelIds.iterator();
                while (itr.hasNext()) {
                    long channelId = itr.next().longValue();
                    ChannelInfo info = registry.getChannelInfo(channelId);
                    if(info == null){
                        continue;
                    }
                    ChannelBuffer buffer = info.buffer;
                    if(buffer == null){
                        continue;
                    }
                    if (buffer.frames.size() > 0) {
                        // Takes the oldest undecoded frame.
                        VideoFrame srcVideoFrame = buffer.frames.remove(0);
                        if(srcVideoFrame == null){
                            continue;
                        }
                        byte[] pData;
                        synchronized (this) {
                            // Output is sized at two bytes per pixel of the buffer's dimensions,
                            // e.g. 640 x 480 gives 614400 bytes per frame.
                            pData = new byte[buffer.width * buffer.height * 2];
                        }
                        // The decoded frame is queued only when decodeFrame succeeds; otherwise
                        // the source frame, already removed, is lost.
                        if (buffer.decoder.decodeFrame(srcVideoFrame.data, srcVideoFrame.data.length, pData, null)) {

                            VideoFrame decodedVideoFrame = new VideoFrame();
                            decodedVideoFrame.data = pData;
                            decodedVideoFrame.width = srcVideoFrame.width;
                            decodedVideoFrame.height = srcVideoFrame.height;
                            decodedVideoFrame.timestamp = srcVideoFrame.timestamp;
                            decodedVideoFrame.index = srcVideoFrame.index;
                            decodedVideoFrame.keyFrame = srcVideoFrame.keyFrame;
                            decodedVideoFrame.format = srcVideoFrame.format;
                            info.decodedQueue.offer(decodedVideoFrame);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                lock.unlock();
            }
            try {
                // Sleeping outside the lock gives the render loop a chance to take it.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeChannel(long channelHandle) {
        if (channelIds.contains(channelHandle)) {
            channelIds.remove(Long.valueOf(channelHandle));
        }
    }

    public boolean addChannel(long channelHandle) {
        if (!channelIds.contains(channelHandle)) {
            channelIds.add(Long.valueOf(channelHandle));
            return true;
        }
        return false;
    }

    public int getChannelCount() {
        return channelIds.size();
    }

    /**
     * Delivers at most one decoded frame per channel per pass and sleeps between frames to follow
     * their timestamps.
     */
    public void renderLoop(Thread thread, Object args, long lFlag) {
        MultipleThreadManager threadManager = registry.getDecodeManager();
        while (true) {
            if (threadManager.isIdle(thread))
                break;
            if (!running) {
                return;
            }
            lock.lock();
            try {
                if (channelIds.size() <= 0) {
                    notEmpty.await();
                }
                Iterator<Long> itr = channelIds.iterator();
                while (itr.hasNext()) {
                    long channelId = itr.next().longValue();
                    ChannelInfo info = registry.getChannelInfo(channelId);
                    if(info == null){
                        continue;
                    }

                    ChannelBuffer buffer = info.buffer;
                    if (buffer == null) {
                        continue;
                    }
                    if (info.decodedQueue.size() > 0) {

                        VideoFrame frame = info.decodedQueue.poll();
                        long tmpTime;
                        // After a reset, the first frame with a nonzero timestamp is delivered at
                        // once and becomes the timing reference; continue skips the delay average
                        // for it.
                        if (info.firstFrame && frame.timestamp != 0) {
                            tmpTime = System.currentTimeMillis();
                            registry.notifyVideoData(info.channelId,frame);
                            info.lastTime = tmpTime;
                            info.lastTs = frame.timestamp;
                            info.firstFrame = false;
                            continue;
                        }
                        // Sleeps according to the frame now at the head of the queues, measured
                        // against the reference set at the last resync.
                        waitForFrame(info, frame.timestamp);

                        tmpTime = System.currentTimeMillis();
                        registry.notifyVideoData(info.channelId,frame);
                        // avgDelay is the mean time notifyVideoData takes in ms; while it is still
                        // 0 each new sample replaces it. Otherwise avg = (avg * n + cur) / (n +
                        // 1), e.g. avg 4, n 3, cur 8 gives (12 + 8) / 4 = 5.
                        if(info.avgDelay == 0){
                            info.avgDelay = System.currentTimeMillis() - tmpTime;
                            info.sampleCount++;
                        }else{
                            long curDelay = System.currentTimeMillis() - tmpTime;
                            // When avg * n could overflow a long, the count is set back to 1000
                            // and this sample is not averaged in.
                            if((Long.MAX_VALUE - curDelay)/info.avgDelay < info.sampleCount){
                                info.sampleCount = 1000;
                            }else{
                                info.avgDelay = (info.avgDelay*info.sampleCount + curDelay)/(info.sampleCount+1);
                                info.sampleCount++;
                            }
                        }
                        // Every 50th sample (50, 100, ...) marks the channel for resync, so drift
                        // between wall clock and timestamps cannot build up.
                        if (!info.firstFrame && info.sampleCount%50 == 0) {
                            info.firstFrame = true;
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                lock.unlock();
            }
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called with lock held and returns with it held again. It sleeps for the timestamp gap of the
     * next queued frame, and drops frames when the backlog grows too large.
     */
    private void waitForFrame(ChannelInfo info, long timestamp) {

        List<VideoFrame> srcList = info.buffer.frames;
        Queue<VideoFrame> desQueue = info.decodedQueue;
        // Backlog counts both undecoded and decoded frames; with none there is nothing to time
        // against.
        int totalSize = srcList.size() + desQueue.size();
        if(totalSize <= 0){
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
        VideoFrame frame = desQueue.peek();
        if(frame == null){
            frame = srcList.get(0);
        }
        if(frame == null){
            return;
        }
        // Frames whose index is 0xffff are delivered without waiting.
        if (frame.index == 0xffff) {
            return;
        }
        long diffTime = System.currentTimeMillis()-info.lastTime;
        // The sleep is the timestamp gap since the reference, minus the average notify time and
        // the wall time already passed. It is clamped to 0..125 ms, e.g. 1200 - 1000 - 5 - 150 =
        // 45 ms. The subtraction treats timestamps as milliseconds.
        long sleepTime = frame.timestamp - info.lastTs - info.avgDelay - diffTime;
        if (sleepTime < 0L) {
            sleepTime = 0L;
        } else if (sleepTime > 125L) {
            sleepTime = 125L;
        }
        // Above 100 backlog frames, some decoded frames are dropped and no sleep happens, so
        // output catches up.
        if (totalSize > 100) {
            dropFrames(desQueue,  totalSize);
            sleepTime = 0L;
        }
        // Releases the lock around the sleep; finally takes it back so the caller's own unlock
        // stays balanced.
        lock.unlock();
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            lock.lock();
        }
    }

    /**
     * Removes up to totalSize / 50 frames from the head of q, stopping at the first key frame. For
     * a backlog of 160 that means at most 3 frames.
     */
    public void dropFrames(Queue<VideoFrame> q, int totalSize) {
        if(totalSize == 0){
            return;
        }

        // Backlogs under 50 give 0 and drop nothing.
        int dropNum = totalSize / 50;
        if (dropNum == 0) {
            return;
        }
        for(int j=0 ; j < q.size(); j++){
            if(dropNum <= 0){
                return;
            }
            if(q.peek().keyFrame){
                return;
            }else if (dropNum > 0) {
                dropNum--;
                q.poll();
            }
        }
    }

}
