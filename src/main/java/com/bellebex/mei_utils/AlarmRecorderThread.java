/*
 * A Thread subclass that keeps an AlarmRecorder reference and adds no behavior.
 */
package com.bellebex.mei_utils;

public class AlarmRecorderThread extends Thread {

    private AlarmRecorder recorder;

}
