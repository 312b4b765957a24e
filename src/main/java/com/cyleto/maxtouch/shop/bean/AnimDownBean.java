/*
 * Mutable holder for the state of one download: a progress value, two flags and an integer status
 * code. The setters store values as given, and nothing ties the fields to one another.
 */
package com.cyleto.maxtouch.shop.bean;

public class AnimDownBean {
    /**
     * Starts at 0; no range is enforced on later values.
     */
    float progress = 0;
    boolean isDown = false;
    boolean downFinish = false;
    int status = 0;

    public float getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDown() {
        return isDown;
    }

    public boolean isDownFinish() {
        return downFinish;
    }

    public void setDown(boolean down) {
        isDown = down;
    }

    public void setDownFinish(boolean downFinish) {
        this.downFinish = downFinish;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
