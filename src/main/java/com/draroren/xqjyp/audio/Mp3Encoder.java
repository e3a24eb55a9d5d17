/*
 * Encodes queued PCM chunks to MP3 on its own Looper thread and writes the bytes to a file. The
 * capture side calls enqueue, which copies each buffer into a synchronized list. Each AudioRecord
 * periodic notification, delivered through the handler, encodes one chunk. Message 1 on that
 * handler drains the rest, flushes the native encoder, closes the file and quits the looper, which
 * ends the thread. The thread must be started before getHandler can return.
 */
package com.draroren.xqjyp.audio;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Mp3Encoder extends Thread implements AudioRecord.OnRecordPositionUpdateListener {

    private EncoderHandler handler;

    /**
     * Counted down once run has created the handler, so getHandler never sees the handler unset
     * unless it is interrupted.
     */
    private CountDownLatch readyLatch = new CountDownLatch(1);

    private class PcmChunk {

        private short[] samples;
        private int length;

        public PcmChunk(short[] samples, int length) {
            // Cloned because the capture thread reuses its read buffer for the next read.
            this.samples = samples.clone();
            this.length = length;
        }

        public short[] getSamples() {
            return samples;
        }

        public int getLength() {
            return length;
        }
    }

    private FileOutputStream output;
    private byte[] mp3Buffer;

    /**
     * Synchronized because enqueue runs on the capture thread while encodeNextChunk runs on this
     * thread.
     */
    private List<PcmChunk> pendingChunks = Collections.synchronizedList(new ArrayList<PcmChunk>());

    public Mp3Encoder(File file, int bufferSize) throws FileNotFoundException {
        output = new FileOutputStream(file);
        // Room for one chunk's output: with bufferSize 3840, 1.25 * 3840 * 2 + 7200 = 16800 bytes.
        int bound = (int) (1.25 * bufferSize * 2 + 7200);
        mp3Buffer = new byte[bound];
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new EncoderHandler(this);
        readyLatch.countDown();
        Looper.loop();
    }

    /**
     * Blocks until run has created the handler. If interrupted, it returns whatever handler is set
     * at that moment, which may be null.
     */
    public Handler getHandler() {
        try {
            readyLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return handler;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        encodeNextChunk();
    }

    /**
     * Takes the oldest chunk and passes the same samples as both channels. It writes any encoded
     * bytes and returns the chunk's sample count, or 0 when the queue is empty; that 0 is what
     * ends the drain loop.
     */
    private int encodeNextChunk() {
        int len = 0;
        if (pendingChunks.size() > 0) {
            PcmChunk chunk = pendingChunks.remove(0);
            short[] samples = chunk.getSamples();
            int chunkLen = chunk.getLength();

            len = LameUtil.encode(samples, samples, chunkLen, mp3Buffer);

            if (len > 0) {
                try {
                    output.write(mp3Buffer, 0, len);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Returns samples consumed rather than bytes written, since encode can yield 0 bytes
            // while it buffers input.
            len = chunkLen;
        }
        return len;
    }

    /**
     * Writes the encoder's last frames, then closes both the file and the native encoder even if
     * that write fails.
     */
    private void flushAndClose() {
        int len = LameUtil.flush(mp3Buffer);
        try {
            if (len > 0) {
                output.write(mp3Buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LameUtil.close();
        }
    }

    public void enqueue(short[] samples, int length) {
        pendingChunks.add(new PcmChunk(samples, length));
    }

    static class EncoderHandler extends Handler {

        WeakReference<Mp3Encoder> encoderRef;

        public EncoderHandler(Mp3Encoder encoder) {
            this.encoderRef = new WeakReference<>(encoder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Mp3Encoder encoder = encoderRef.get();
                // drain every queued chunk before flushing
                while (encoder.encodeNextChunk() > 0) {
                }

                // Dropping queued notifications keeps them from encoding after the stream and the
                // encoder are closed.
                removeCallbacksAndMessages(null);
                encoder.flushAndClose();
                // Ends Looper.loop so that run returns.
                getLooper().quit();
            }
            super.handleMessage(msg);
        }
    }
}
