/*
 * Declares an enum with two constants, GenGPRSE01Command and GenSerialPortCommand, and no
 * behaviour.
 */
package com.bratara.eep2idhelper;

public enum GenCommandType {
    GenGPRSE01Command,GenSerialPortCommand
}
