/*
 * Holds one day's row of a time-slot schedule: four slots, each with an on/off flag and a start
 * and end hour, minute and second. The data is kept as parallel arrays indexed by slot. The
 * three-argument constructor copies row `weeks` of a sheet's schedule table into these arrays, and
 * the getters and setters then expose the arrays directly.
 */
package com.bratara.adas_dms_controller.data;

import com.bratara.eep2idhelper.model.MdvrVideoPlanningInfo;

public class WeekPlanningInfo {

    /**
     * 周几
     */
    private int weeks;

    /**
     * 周几的昵称
     */
    private String label;
    /**
     * Fixes the slot count at four; every array and the constructor loop use it, and getNUMBER
     * exposes it to callers.
     */
    private final static int NUMBER = 4;

    /**
     * Slot i is spread over index i of all seven arrays: switchs[2] together with startHour[2] …
     * endSecond[2] describe the third slot.
     */
    private boolean[] switchs = new boolean [NUMBER];
    private int[] startHour = new int [NUMBER];
    private int[] startMinute = new int [NUMBER];
    private int[] startSecond = new int [NUMBER];
    private int[] endHour = new int [NUMBER];
    private int[] endMinute = new int [NUMBER];
    private int[] endSecond = new int [NUMBER];


    /**
     * Leaves weeks at 0, label null, every switch false and every time 0.
     */
    public WeekPlanningInfo() {
    }

    /**
     * weeks selects the row of sheet.getTsSchedule(). It must be a valid row index, and that row
     * must have at least NUMBER entries, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public WeekPlanningInfo(String label, int weeks, MdvrVideoPlanningInfo.WORK_SHEET sheet) {
        this.label = label;
        this.weeks = weeks;
        for (int i = 0; i < NUMBER; i++) {
            switchs[i] = sheet.getTsSchedule()[weeks][i].isEnable();
            startHour[i] = sheet.getTsSchedule()[weeks][i].getStartHour();
            startMinute[i] = sheet.getTsSchedule()[weeks][i].getStartMinute();
            startSecond[i] = sheet.getTsSchedule()[weeks][i].getStartSecond();
            endHour[i] = sheet.getTsSchedule()[weeks][i].getEndHour();
            endMinute[i] = sheet.getTsSchedule()[weeks][i].getEndMinute();
            endSecond[i] = sheet.getTsSchedule()[weeks][i].getEndSecond();
        }
    }

    public int getWeeks() {
        return weeks;
    }

    public void setWeeks(int weeks) {
        this.weeks = weeks;
    }

    /**
     * getStr and setStr read and write the label field.
     */
    public String getStr() {
        return label;
    }

    public void setStr(String label) {
        this.label = label;
    }

    /**
     * Each getter returns the stored array itself, so writing through it changes this object. Each
     * setter keeps the caller's array as given, with no length check against NUMBER.
     */
    public boolean[] getSwitchs() {
        return switchs;
    }

    public void setSwitchs(boolean[] switchs) {
        this.switchs = switchs;
    }

    public int[] getStartHour() {
        return startHour;
    }

    public void setStartHour(int[] startHour) {
        this.startHour = startHour;
    }

    public int[] getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int[] startMinute) {
        this.startMinute = startMinute;
    }

    public int[] getStartSecond() {
        return startSecond;
    }

    public void setStartSecond(int[] startSecond) {
        this.startSecond = startSecond;
    }

    public int[] getEndHour() {
        return endHour;
    }

    public void setEndHour(int[] endHour) {
        this.endHour = endHour;
    }

    public int[] getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int[] endMinute) {
        this.endMinute = endMinute;
    }

    public int[] getEndSecond() {
        return endSecond;
    }

    public void setEndSecond(int[] endSecond) {
        this.endSecond = endSecond;
    }

    public static int getNUMBER() {
        return NUMBER;
    }

}
