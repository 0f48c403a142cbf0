/*
 * A Runnable tagged with a frame id for the decode queue. Two tasks are equal when their ids
 * match, whatever their run bodies do.
 */
package com.baidu.alredor.theme.bitmap;

public abstract class FrameTask implements Runnable {
    public int frameId;

    public  FrameTask(int frame){
        frameId=frame;
    }
    @Override
    public boolean equals(Object obj){
        return obj!=null&&
                (obj instanceof FrameTask&&((FrameTask)obj).frameId==frameId);

    }
}
