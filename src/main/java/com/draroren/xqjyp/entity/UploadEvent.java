/*
 * Event with two forms. The three-argument constructor makes a TYPE_UPLOAD event carrying two
 * visibility values and a count string. The one-argument constructor makes a TYPE_REFRESH event
 * carrying msg.
 */
package com.draroren.xqjyp.entity;

public class UploadEvent {

    int type = TYPE_UPLOAD;
    public static final int TYPE_UPLOAD = 1;
    public static final int TYPE_REFRESH = 2;
    int progressVisibilty;
    int numVisibilty;
    String count;
    /**
     * msg and toast use -1 to mean not set, and toast changes only through setToast.
     */
    int msg=-1;
    int toast=-1;

    public UploadEvent(int progressVisibilty, int numVisibilty, String count){
        this.progressVisibilty=progressVisibilty;
        this.numVisibilty=numVisibilty;
        this.count=count;
    }

    /**
     * Only this constructor switches type to TYPE_REFRESH. The visibility fields stay 0 and count
     * stays null.
     */
    public UploadEvent(int msg){
        this.type=TYPE_REFRESH;
        this.msg=msg;
    }

    public int getType(){
        return type;
    }

    public int getProgressVisibilty(){
        return progressVisibilty;
    }

    public int getNumVisibilty(){
        return numVisibilty;
    }

    public String getCount(){
        return count;
    }

    public int getMsg(){ return msg; }

    public int getToast(){ return toast; }

    public void setType(int type){
        this.type=type;
    }

    public void setProgressVisibilty(int progressVisibilty){
        this.progressVisibilty=progressVisibilty;
    }

    public void setNumVisibilty(int numVisibilty){
        this.numVisibilty=numVisibilty;
    }

    public void setCount(String count){
        this.count=count;
    }

    public void setMsg(int msg){ this.msg=msg; }

    public void setToast(int toast){ this.toast=toast; }

}
