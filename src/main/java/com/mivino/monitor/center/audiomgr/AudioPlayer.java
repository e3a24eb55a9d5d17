/*
 * Decodes ADPCM audio to PCM and plays it through an AudioTrack on one worker thread. feedAudio,
 * called from the network side, decodes each packet into a short array and queues it. start3
 * creates the decoder, sets playing and starts the worker, whose handleMessage builds an 8000 Hz
 * mono 16-bit streaming track and loops, taking queued buffers and writing them. stop clears the
 * queue and clears playing so the loop exits, then stops the worker. The loop also keeps a short
 * list of PcmFrame records, marked played as the playback head advances.
 */
package com.mivino.monitor.center.audiomgr;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.mivino.soundadpcm.Adpcm;
import com.mivino.util.ThreadManager;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 语音播放类
 *
 */
public class AudioPlayer extends ThreadManager
{

    private AudioTrack audioTrack;
    private final int playerThreadId;

    public AudioPlayer()
    {
        // 1001 identifies the one worker thread this class starts with startWorker and stops with
        // stopAll.
        playerThreadId=1001;
        audioTrack = null;
    }

    @Override
    protected boolean isInterruptible(int threadType)
    {
        return true;
    }

    //-------------------------------------------------------------------------
    //start AdpcmPlayer
    //-------------------------------------------------------------------------
    private final Queue<short[]> pendingBuffers = new ConcurrentLinkedQueue<short[]>();
    private Adpcm adpcmDecoder = null;
    private CMAudioConstants.CompressType compressType = CMAudioConstants.CompressType.ADPCM; //GSM、ADPCM

    public void start3(){
        // A new decoder is made on each start; stop leaves the existing one in place.
        adpcmDecoder = new Adpcm();
        synchronized (playing) {
            playing = true;
        }
        startWorker(playerThreadId, "audio_player_thread", null, 0);
        Log.i("AudioTest", "start player ");
    }

    public void stop() {
        try {
            synchronized (bufferLock) {
                // Queued buffers are dropped first, so a later start3 does not play audio left
                // over from the previous listen.
                pendingBuffers.clear();
            }

            synchronized (playing) {
                playing = false;
            }

            Thread.sleep(1);
            stopAll(playerThreadId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final byte INTERLEAVE_SIZE = 5;

    /**
     * 接收音频解码
     */
    public void feedAudio(byte[] compressed, int compressOffset, int compressedSize, long tick, long timeStamp, short dataType) {
        if (adpcmDecoder != null) {
            if (compressType == CMAudioConstants.CompressType.ADPCM) {

                // A packet must split into INTERLEAVE_SIZE equal chunks, and other sizes are
                // dropped. A 400-byte packet gives five 80-byte chunks, decoded one after another
                // into one array; each decode returns the samples written, so the next chunk
                // starts after them.
                if (compressedSize % INTERLEAVE_SIZE == 0) {

                    int chunkSize = compressedSize / INTERLEAVE_SIZE;
                    short[] decodeData = new short[adpcmDecoder.getDecodedLength(compressedSize, INTERLEAVE_SIZE)];//获取要解码的缓存
                    int offset = 0;

                    for (int i = 0; i < INTERLEAVE_SIZE; i++) {
                        int got = adpcmDecoder.decode(compressed, compressOffset + i * chunkSize, chunkSize, decodeData, offset);//解码
                        offset += got;
                    }

                    synchronized (bufferLock) {
                        pendingBuffers.offer(decodeData);//放入播放队列
                    }
                }

            } else if (compressType == CMAudioConstants.CompressType.GSM) {
                // GSM 数据不做解码
            }
        }
    }

    private static class PcmFrame {
        long count;
        long playedTime;
        boolean played;
        short[] buffer;
    }

    private final LinkedList<PcmFrame> pcmFrames = new LinkedList<PcmFrame>();
    private final byte[] pcmFramesLock = new byte[0];
    private final byte[] bufferLock = new byte[0];
    private long lastFrameCount = 0;
    private long lastPlayedPosition = 0;
    public volatile Boolean playing = false;

    private void releaseFramesUpTo(int position) {
        // Marks as played every frame whose count + 1 is at most position / 800, stopping at the
        // first frame that is not. Position 2400 gives head 3, so frames 0, 1 and 2 are marked.
        int head = position / 800;
        for (ListIterator<PcmFrame> it = pcmFrames.listIterator(); it.hasNext();) {
            PcmFrame frame = it.next();
            if (frame.count + 1 > head) {
                break;
            }
            frame.played = true;
        }
    }

    private void resetFrames() {
        lastFrameCount = 0;
        lastPlayedPosition = 0;
        pcmFrames.clear();
    }

    //-------------------------------------------------------------------------
    //end AdpcmPlayer
    //-------------------------------------------------------------------------

    /**
     * 处理线程消息
     */
    @Override
    protected int handleMessage(Thread thread, int threadType, Object lpParameter, long whatEver)
    {
        if (threadType == playerThreadId)
        {
            // Minimum buffer for 8000 Hz mono 16-bit PCM. Below 1600 bytes it is raised to 1600,
            // otherwise it is doubled: 1280 becomes 1600 and 2048 becomes 4096.
            int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize < 1600) {
                bufferSize = 1600;
            } else {
                bufferSize = bufferSize * 2;
            }

            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

            // 没有成功创建，则退出线程
            if (audioTrack == null)
            {
                return -1;
            }

            if (audioTrack.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING){
                audioTrack.play();
            }
            //开始播放
            try
            {
                short[] buffer;

                for (;;)
                {
                    // The loop ends when the thread is idle or playing is false; both exits still
                    // run the finally block.
                    if (isIdle(thread))
                        break;
                    if (!playing)
                        return -1;
                    int head = audioTrack.getPlaybackHeadPosition();//获取播放头的位置
                    long seq = head;
                    // A playback head that moved forward marks frames played. A head lower than
                    // the last one seen clears the frame list and restarts the counting.
                    if (seq - lastPlayedPosition >= 0)
                    {
                        synchronized (pcmFramesLock)
                        {
                            releaseFramesUpTo(head);
                            lastPlayedPosition = seq;
                        }
                    }
                    else if (seq - lastPlayedPosition < 0)
                    {
                        synchronized (pcmFramesLock)
                        {
                            resetFrames();
                            lastPlayedPosition = seq;
                        }
                    }

                    synchronized (bufferLock) {
                        if (pendingBuffers.size() > 0) {
                            buffer = pendingBuffers.poll();//从播放队列里取出
                        } else {
                            buffer = null;
                        }
                    }

                    // With nothing queued, the loop goes straight back to checking its state.
                    if (buffer == null)
                    {
                        continue;
                    }

                    synchronized (pcmFramesLock)
                    {
                        // At most six frames are kept: when there are more than five, the oldest
                        // is removed before the new one is added.
                        if (pcmFrames.size() > 5) {
                            pcmFrames.poll();
                        }

                        PcmFrame frame = new PcmFrame();
                        // The frame counter wraps to 0 instead of passing Long.MAX_VALUE.
                        frame.count = lastFrameCount == Long.MAX_VALUE ? 0 : lastFrameCount;
                        lastFrameCount = frame.count + 1;
                        frame.playedTime = System.currentTimeMillis();
                        frame.buffer = buffer;
                        pcmFrames.offer(frame);
                    }

                    audioTrack.write(buffer, 0, buffer.length);

                    Thread.sleep(1);

                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The track is stopped and released only if it is still playing, and the frames
                // are reset with it.
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                {
                    audioTrack.stop();//停止播放声音
                    audioTrack.release();//释放
                    audioTrack = null;
                    synchronized (pcmFramesLock) {
                        resetFrames();
                    }
                }
            }
        }

        return 0;
    }
}
