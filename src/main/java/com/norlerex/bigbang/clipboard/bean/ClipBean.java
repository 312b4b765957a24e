/*
 * Holds one saved entry as a serializable bean: its text and description, selection, image,
 * finished and reminder flags, an id, a timestamp, a category code, and a repeat count and kind.
 * Code constants for categories and repeat kinds sit beside the fields, and compareTo sorts image
 * entries ahead of the rest.
 */
package com.norlerex.bigbang.clipboard.bean;

import java.io.Serializable;

public class ClipBean implements Serializable, Comparable<ClipBean> {
    String text;
    String des;
    /**
     * Starts false, so a bean made with the no-argument constructor begins unselected.
     */
    boolean chose = false;
    boolean isImage = false;
    int _id;
    /**
     * Set through setTime; compareTo ignores it, so sorting never orders entries by time.
     */
    long time;
    private boolean isFinish=false;
    /**
     * Defaults to 0, the same value as NOTES, so a bean whose type is never set reads as NOTES.
     */
    private int type = 0;
    int repeat = 0;
    private boolean isRing = false;
    private long ringData = 0;
    /**
     * Defaults to 0, the same value as NEVER.
     */
    private int repeatType = 0;

    /**
     * Category codes; NOTES is 0 and so matches the default of type.
     */
    public static final int MEMO=1;
    public static final int TASK=2;
    public static final int CLIPBOARD=3;
    public static final int READ_LATER=4;
    public static final int NOTES=0;

    /**
     * Repeat-kind codes, with values from 0 to 5.
     */
    public static final int NEVER = 0;
    public static final int EVERY_DAY = 1;
    public static final int WEEKLY = 2;
    public static final int EVERY_TWO_WEEK = 3;
    public static final int EVERY_MONTH=4;
    public static final int ADD_NEW = 5;
    public static final int EVERY_YEAR = 5;


    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public ClipBean() {

    }

    public ClipBean(String text) {
        this.text = text;
        // Restates the field default, so a bean built from text alone starts unselected.
        this.chose = false;
    }

    /**
     * Orders by the image flag alone: an image compares as less than a non-image, and items
     * with the same flag compare as equal, so images come first when sorted.
     */
    @Override
    public int compareTo(ClipBean s) {
        return Boolean.compare(s.isImage, this.isImage);
    }

    public boolean isChose() {
        return chose;
    }

    public void setChose(boolean chose) {
        this.chose = chose;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isImage() {
        return isImage;
    }

    public void setImage(boolean image) {
        isImage = image;
    }

    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRing() {
        return isRing;
    }

    public void setRing(boolean ring) {
        isRing = ring;
    }

    public long getRingData() {
        return ringData;
    }

    public void setRingData(long ringData) {
        this.ringData = ringData;
    }
}
