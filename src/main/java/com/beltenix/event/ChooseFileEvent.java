package com.beltenix.event;

/**
 * 选择文件事件
 */

public class ChooseFileEvent {
}
