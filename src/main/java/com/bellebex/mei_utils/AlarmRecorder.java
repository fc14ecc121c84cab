/*
 * Holds a tag and an AlarmRecorderThread reference and defines no behavior.
 */
package com.bellebex.mei_utils;

public class AlarmRecorder {

    private static String TAG = "QcarMediaMuxer";
    private AlarmRecorderThread recorderThread;

}
