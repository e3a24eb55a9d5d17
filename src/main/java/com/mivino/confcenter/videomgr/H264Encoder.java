/*
 * Wraps a native H.264 encoder behind an integer handle, where 0 means no encoder is open. open
 * records the settings, releases any encoder already held, then gets a new handle from the native
 * Open. encodeFrame uses that handle only while one is held, and close releases it. The static
 * block loads one of two native libraries depending on whether the CPU reports NEON.
 */
package com.mivino.confcenter.videomgr;

import com.mivino.monitor.util.CpuInfo;

public class H264Encoder{
    
    private int handle = 0;
    
    private int width = 320;
    private int height = 240;
    private int frameRate = 10;
    private int bitRate = 100;
    private int gopSize = 38;
    
    public boolean open(int width, int height, int bitRate, int gopSize, int frameRate){
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.gopSize = gopSize;
        this.frameRate = frameRate;
        
        // Calling open again without close still frees the earlier native encoder before the new
        // one replaces the handle.
        if(handle != 0){
            Close(handle);
        }
        
        handle = Open(width, height, bitRate, gopSize, frameRate);
        
        return handle != 0;
    }
    
    public void close(){
        if(handle != 0){
            Close(handle);
        }
        
        handle = 0;
    }
    
    /**
     * The getters report the values last passed to open, even if that open failed. Before any open
     * they report the field defaults.
     */
    public int getWidth(){
        return width;
    }
    
    public int getHeight(){
        return height;
    }
    
    public int getFrameRate(){
        return frameRate;
    }
    
    public int getBitRate(){
        return bitRate;
    }
    
    public int getGopSize(){
        return gopSize;
    }
    
    public int encodeFrame(byte[] input, byte[] output){
        // With no open encoder this returns 0 and does not call native code with a zero handle.
        if(handle == 0){
            return 0;
        }
        
        return EncodeFrame(handle, input, output);
    }
    
    public boolean isOpen(){
        return handle != 0;
    }
    
    // return handle
    public native int Open(int width, int height, int bitRate, int gopSiz, int frameRate);
    
    public native  int Close(int handle);

    public native int EncodeFrame(int handle, byte[] input, byte[] output);
    
    static{
    	if (CpuInfo.hasNeon()) {
    	    System.loadLibrary("AVCEncoder");
    	} else {
    	    System.loadLibrary("AVCEncoder2");
        }
    }
}
