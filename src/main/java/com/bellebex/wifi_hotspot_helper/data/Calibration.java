/*
 * Carries one calibration step: an instruction code from the CLICK_ constants, an optional page
 * number and an optional map of car parameters, each set through the matching constructor or
 * setter. Int fields left unset stay 0, which the existing comment lists as the initial state. The
 * map stays null until it is supplied.
 */
package com.bellebex.wifi_hotspot_helper.data;

import java.util.Map;

public class Calibration {
    public static final int CLICK_UP=1;  //记录点击 上下左右四个按钮
    public static final int CLICK_DOWN=2;
    public static final int CLICK_LEFT=3;
    public static final int CLICK_RIGHT=4;
    public static final int CLICK_NEXT=5;
    public static final int CLICK_BACK=6;
    /**
     * Equals CLICK_BACK, so a switch on instruction reaches the same case for both. The
     * constructor that takes a map is the one that attaches the car parameters.
     */
    public static final int CAR_PARMETERS=6;
    private  int instruction;  //标记进行的是哪一步
    /*
     * 0 初始化
     * 1 上 拖动 2 下 3 左 4 右 5 确认 6 返回 6 车身参数
     */
    private int page_flag;
    /*
     * 标记第几个校准界面
     */
    private Map<String,String> carParmeters;
    public Calibration() {
    }

    public Calibration(int instruction) {
        this.instruction = instruction;
    }

    /**
     * page_flag stays 0 whenever any other constructor is used.
     */
    public Calibration(int instruction, int page_flag) {
        this.instruction = instruction;
        this.page_flag = page_flag;
    }

    public Calibration(int instruction, Map<String, String> carParmeters) {
        this.instruction = instruction;
        this.carParmeters = carParmeters;
    }

    /**
     * Returns the stored map reference, so the caller's changes show in this object. The result is
     * null unless a map was supplied.
     */
    public Map<String,String> getCarParmeters() {
        return carParmeters;
    }

    public void setCarParmeters(Map<String,String> carParmeters) {
        this.carParmeters = carParmeters;
    }
    public int getPage_flag() {
        return page_flag;
    }

    public void setPage_flag(int page_flag) {
        this.page_flag = page_flag;
    }

    public int getInstruction() {
        return instruction;
    }

    public void setInstruction(int instruction) {
        this.instruction = instruction;
    }



}
