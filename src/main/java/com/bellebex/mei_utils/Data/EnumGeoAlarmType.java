/*
 * Enum of three area alarm types: NoAlarm, InGeo and OutGeo.
 */
package com.bellebex.mei_utils.Data;

public enum EnumGeoAlarmType {
    // 区域报警类型
    NoAlarm, InGeo, OutGeo


}
