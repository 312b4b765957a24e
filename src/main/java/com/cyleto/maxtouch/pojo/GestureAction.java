package com.cyleto.maxtouch.pojo;

/** One gesture action: its label and action code (198-210), stored as JSON. */
public class GestureAction {

    public String name;

    public int actionType;

    public int iconRes;

    public GestureAction() {
    }

    public GestureAction(String name, int actionType) {
        this.name = name;
        this.actionType = actionType;
    }

    public GestureAction(String name, int actionType, int iconRes) {
        this(name, actionType);
        this.iconRes = iconRes;
    }
}
