/*
 * Records mono microphone PCM at 44100 Hz and hands it to an Mp3Encoder thread, which writes MP3
 * data to the output file. start2 calls prepare to build the AudioRecord and the encoder, then
 * starts a capture thread that reads buffers, queues each with the encoder and shows its level on
 * the bound ProgressBar. stop only clears the recording flag. The capture thread then stops and
 * releases the AudioRecord and sends message 1 to the encoder's handler, which drains the queue,
 * flushes and closes the file. bindProgressBar must be called before start2, because the level
 * code uses progressBar without a null check.
 */
package com.draroren.xqjyp.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.widget.ProgressBar;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

public class AudioRecorder {

    private static final PCMFormat format = PCMFormat.PCM_16BIT;

    private Mp3Encoder encoder;

    private ProgressBar progressBar;

    private AudioRecord audioRecord = null;

    private int bufferSize;

    private File outputFile;

    /**
     * Volatile because stop writes it on the caller's thread while the capture loop reads it on
     * its own thread.
     */
    private volatile boolean recording = false;

    private Thread captureThread;

    private short[] buffer;

    private int volume;

    public AudioRecorder(File outputFile) {
        this.outputFile = outputFile;
    }

    public void start2() throws IOException {
        if (recording) {
            return;
        }
        // A previous capture thread is joined so that its stop, release and end message finish
        // before prepare replaces audioRecord and encoder. If the wait is interrupted, the
        // interrupt flag is restored and the interruption is reported as an
        // InterruptedIOException.
        if (captureThread != null) {
            try {
                captureThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            captureThread = null;
        }
        prepare();
        audioRecord.startRecording();
        // Set before the thread starts, or the loop would exit at once.
        recording = true;
        captureThread = new Thread() {

            @Override
            public void run() {
                // -19 is the platform's urgent audio priority.
                android.os.Process.setThreadPriority(-19);
                while (recording) {
                    int read = audioRecord.read(buffer, 0, bufferSize);
                    if (read > 0) {
                        encoder.enqueue(buffer, read);
                        computeLevel(buffer, read);
                    }
                }
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Message.obtain(encoder.getHandler(), 1).sendToTarget();
            }

            // Root mean square of the samples: for 3 and -4, (9 + 16) / 2 = 12.5, and the square
            // root truncates to volume 3. ProgressBar clamps values above getMaxProgress.
            private void computeLevel(short[] buffer, int readSize) {
                double amplitude = 0;
                for (int i = 0; i < readSize; i++) {
                    amplitude += buffer[i] * buffer[i];
                }
                if (readSize > 0) {
                    amplitude = amplitude / readSize;
                    volume = (int) Math.sqrt(amplitude);
                    progressBar.setProgress(volume);
                }
            }

        };
        captureThread.start();
    }

    public void bindProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        this.progressBar.setIndeterminate(false);
        this.progressBar.setMax(getMaxProgress());
    }

    public void stop() {
        recording = false;
    }

    private void prepare() throws IOException {
        bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, format.getAudioFormat());

        int bytesPerFrame = format.getBytesPerFrame();
        int frameSize = bufferSize / bytesPerFrame;

        // round the frame count up to a multiple of the notification period
        if (frameSize % 160 != 0) {
            // With 2 bytes per frame and a 3528-byte minimum, 1764 frames round up to 1920 and
            // bufferSize becomes 3840.
            frameSize += (160 - frameSize % 160);
            bufferSize = frameSize * bytesPerFrame;
        }

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, format.getAudioFormat(), bufferSize);


        buffer = new short[bufferSize];
        LameUtil.init(44100, 1, 44100, 32, 7);
        try {
            encoder = new Mp3Encoder(outputFile, bufferSize);
        } catch (IOException e) {
            // Releases the recorder so that a failed file open does not keep the microphone held.
            audioRecord.release();
            audioRecord = null;
            throw e;
        }
        // Must start before getHandler below, which waits until the encoder thread has created its
        // handler.
        encoder.start();
        audioRecord.setRecordPositionUpdateListener(encoder, encoder.getHandler());
        // Each 160-frame period, about 276 times a second at 44100 Hz, runs encodeNextChunk once
        // on the encoder thread.
        audioRecord.setPositionNotificationPeriod(160);
    }

    public int getMaxProgress() {
        return 1000;
    }
}
