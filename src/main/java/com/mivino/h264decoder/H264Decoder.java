/*
 * Wraps a native H.264 decoder behind an integer handle, where 0 means closed, using the same
 * open, close and reopen pattern as the encoder wrapper. decodeFrame passes one input buffer to
 * the native decoder. Only when that call reports a positive result does it copy the output into
 * the two caller buffers.
 */
package com.mivino.h264decoder;

public class H264Decoder{
    
    private int handle = 0;

    // return handle
    public native int Open();
    
    public native  int Close(int handle);

    public native int DecodeFrame(int handle, byte[] input, int inputSize);
    
    public native int GetData(int handle, byte[] output15, byte[] output37);
    
    static{
    	try{
    	    System.loadLibrary("AVCDecoder");
    	}
		catch(Exception e){
			e.printStackTrace();
    	}
    }

    public boolean open(){
        if(handle != 0){
            Close(handle);
        }
        
        handle = Open();
        
        return handle != 0;
    }
    
    public void close(){
        if(handle != 0){
            Close(handle);
        }
        
        handle = 0;
    }

    public boolean decodeFrame(byte[] input, int inputSize, byte[] output15, byte[] output37){
        if(handle == 0){
            return false;
        }
        
        int res = DecodeFrame(handle, input, inputSize);
        // A result of 0 or less counts as failure, so GetData is skipped and both output buffers
        // keep their old contents.
        if(res <= 0){
            return false;
        }
        
        GetData(handle, output15, output37);
        
        return true;
    }
    
    public boolean isOpen(){
        return handle != 0;
    }
    
}
