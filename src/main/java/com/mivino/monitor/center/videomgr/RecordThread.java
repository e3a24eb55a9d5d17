/*
 * Runs two per-channel loops on manager threads. encodeLoop takes raw frames from rawQueue,
 * encodes them to H.264 and pushes the results onto pendingQueue. recordLoop drains pendingQueue
 * into an MP4 file through Mp4Util. A new file is opened only when Mp4Util has no handle for the
 * frame's size and the frame is a key frame; profile and level are read from it when its NAL type
 * is 7. Both loops sleep 1 ms when idle and end when the manager reports the thread idle, closing
 * the files or the encoder on the way out.
 */
package com.mivino.monitor.center.videomgr;

import android.util.Log;

import com.mivino.confcenter.videomgr.H264Encoder;
import com.mivino.mp4.Mp4Util;

public class RecordThread {
	private String logTag = "CM_ThreadRecord";
	private String fileHandle = null;

    private final int channelId = -1;

    private String threadName = null;
    private VideoService registry;
    
    private int width = 0;
    private int height  = 0;
    private int bitrate  = 100;
    private int fps  = 38;
    private int gop = 10;

    public Thread thread = null;

    public RecordThread(VideoService ap, String str) {
        threadName = str;
        registry = ap;
    }

    /**
     * Returns the offset of the first 00 00 01 or 00 00 00 01 start code, or -1 if none, e.g.
     * bytes 09 00 00 01 give 1.
     */
    int findStartCode(byte[] p, int len) {   
        if (len < 4) 
            return -1; 
        
        int ret = -1;
        // Stops four bytes short of the end, so a start code in the final four positions is not
        // found.
        for (int i = 0; i < len - 4; ++i) {
            if ((p[i] == 0 && p[i+1] == 0 && p[i+2] == 0 && p[i+3] == 1) ||
                (p[i+0] == 0 && p[i+1] == 0 && p[i+2] == 1)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    public void recordLoop(Thread thread, Object args, long lFlag) {
    
    	// Stored so MultipleThreadManager.stopRecordThread can stop this thread.
    	this.thread = thread;
        MultipleThreadManager threadManager = registry.getDecodeManager();
        // args is the name from startRecordThread; it is used as the file name, so without it
        // nothing is recorded.
        if((String)args == null){
            return;
        }
        // Defaults used when the key frame that opens a file is not a sequence parameter set.
        short profileIdc  = 100;
        short levelIdc =  0;

        // lFlag is the id given to startRecordThread, looked up here as a channel id.
        ChannelInfo info = registry.getChannelInfo(lFlag);
        if(info == null){
            return;
        }
        Mp4Util mgr = new Mp4Util();
        try {
            while (true) {
                if (threadManager.isIdle(thread))
                    break;

                VideoFrame frame = info.pendingQueue.poll();
                if(frame == null || frame.data == null){
                    Thread.sleep(1);
                    continue;
                }

                int vc = findStartCode(frame.data, frame.data.length);
                if(-1 == vc){
                    Log.e(logTag,"is inValid H264 Data! bufer is:");
                    Thread.sleep(1);
                    continue;
                }
                // 0 means no file is open yet for this frame size.
                long fHandle = mgr.findFileHandle(frame.width,frame.height);

                if (fHandle == 0) {

                    //new media file
                    if (!frame.keyFrame) {
                        // Frames are discarded until a key frame arrives, since a file has to
                        // start with one; this path skips the 1 ms sleep.
                        continue;
                    }
                    // Copies the data from the start code on for header parsing.
                    byte[] h264Buf = new byte[frame.data.length - vc - 1];
                    System.arraycopy(frame.data, vc, h264Buf, 0, h264Buf.length);
                    BitReader reader = new BitReader(h264Buf, h264Buf.length);
                    // The first bits skip the three- or four-byte start code. Then come
                    // forbidden_zero_bit (1), nal_ref_idc (2) and nal_unit_type (5).
                    reader.readBits(h264Buf[2] == 1 ? 24 : 32);
                    reader.readBits(1);
                    reader.readBits(2);
                    int nalType = reader.readBits(5);
                    // NAL unit type 7: sequence parameter set
                    if (nalType == 7) {
                        // In a sequence parameter set, profile_idc comes first, then a byte of
                        // constraint flags that is skipped, then level_idc.
                        profileIdc = (short) reader.readBits(8);
                        reader.readBits(8);
                        levelIdc = (short) reader.readBits(8);
                    }
                    // A negative handle ends the loop; finally still closes any files already
                    // open.
                    fHandle = mgr.openNewFile(threadName);
                    if (fHandle < 0) {
                        Log.e(logTag, "open file failed error code = "+fHandle, new RuntimeException());
                        break;
                    }
                    fileHandle = mgr.getFileName(fHandle);
                }

                int length = frame.data.length-vc;
                byte[] h264Buf = new byte[length];
                System.arraycopy(frame.data, vc, h264Buf, 0, h264Buf.length);

                // profileIdc and levelIdc keep the values read when the last file was opened, or
                // their defaults.
                mgr.writeVideoFrame(fHandle,90000,10,frame.width,frame.height,profileIdc,(short)0,levelIdc,h264Buf,length);
                Thread.sleep(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            mgr.closeAllFiles();
        }
    }


    /**
     * One encoder per call, opened lazily from the first frame's size and reopened when the size
     * or settings change.
     */
    public void encodeLoop(Thread thread, Object args, long lFlag) {
        MultipleThreadManager threadManager = registry.getDecodeManager();

        H264Encoder encoder = new H264Encoder();
        ChannelInfo info = registry.getChannelInfo(lFlag);
        if (info == null) {
            return;
        }
        byte[] h264Data = null;

        try {
            while (true) {
                if (threadManager.isIdle(thread))
                    break;


                VideoFrame frame = info.rawQueue.poll();
                if(frame == null || frame.data == null){
                    Thread.sleep(1);
                    continue;
                }
                byte[] rawData = frame.data;

                // Opens at the first frame's size with the bitrate, fps and gop fields. The output
                // buffer is width * height + 100 bytes, e.g. 640 x 480 gives 307300.
                if (!encoder.isOpen()) {
                    width = frame.width;
                    height = frame.height;
                    encoder.open(width,height,bitrate,fps,gop);
                    int maxSize = width*height;
                    h264Data = new byte[maxSize+100];
                } else {
                    int nWidth = encoder.getWidth();
                    int nHeight = encoder.getHeight();
                    int nBitrate = encoder.getBitRate();
                    int nFrameRate =encoder.getGopSize();
                    int nGopSize = encoder.getFrameRate();

                    // A size change reopens the encoder, and continue drops the frame that
                    // triggered it.
                    if (frame.width != nWidth || frame.height != nHeight) {
                        width = frame.width;
                        height = frame.height;
                        encoder.close();
                        encoder.open(width,height,bitrate,fps,gop);
                        int maxSize = width*height;
                        h264Data = new byte[maxSize+100];
                        continue;
                    }
                    
                    // Reopens when the encoder's reported settings differ from the fields, again
                    // skipping the current frame.
                    if (bitrate != nBitrate || fps != nFrameRate || gop != nGopSize) {
                        width = frame.width;
                        height = frame.height;
                        encoder.close();
                        encoder.open(width,height,bitrate,fps,gop);
                        int maxSize = width*height;
                        h264Data = new byte[maxSize+100];
                        continue;
                    }
                }
                // A positive result packs a key-frame flag in the top byte and the length in the
                // low 24 bits, e.g. 0x01000A00 is a 2560-byte key frame; anything else gives
                // length 0.
                int ret = encoder.encodeFrame(rawData,h264Data);
                boolean keyFrame = false;
                int h264Len = 0;
                if(ret>0){
                    keyFrame = (ret>>>24)>0;
                    h264Len = ret & 0xffffff;
                }else{
                    h264Len = 0;
                    Log.e(logTag,"encode error ret = "+ret);
                }
                // Copies exactly the encoded bytes so each queued frame owns its data while
                // h264Data is reused.
                byte[] nh = new byte[h264Len];
                System.arraycopy(h264Data,0,nh,0,h264Len);

                VideoFrame h264Frame = new VideoFrame();
                h264Frame.width = width;
                h264Frame.height = height;
                h264Frame.keyFrame = keyFrame;
                h264Frame.data = nh;
                info.pendingQueue.offer(h264Frame);
                Thread.sleep(1);
            } // fine while

        } catch (Exception e) {
        }finally {
            if(encoder.isOpen()) {
                encoder.close();
            }
        }
    } // fine encodeLoop
}
