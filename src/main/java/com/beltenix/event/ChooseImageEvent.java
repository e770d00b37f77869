package com.beltenix.event;

/**
 * 选择图片事件: type "" image, "video" video, "faceCer" face image; num how many may be chosen
 */
public class ChooseImageEvent {
    private final String type;
    private final int num;

    public ChooseImageEvent(String type) {
        this(type, 1);
    }

    public ChooseImageEvent(String type, int num) {
        this.type = type;
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public int getNum() {
        return num;
    }
}
