/*
 * Maps EEP2 parameter ids to Parameter records, grouped into function, tracker, MDVR and alert
 * sets; each record is built from its id, a name string and an empty third field. Three of the
 * maps are fixed when the object is created. The MDVR map can grow through mdvrAdd, which asks the
 * EEP2DBHelper singleton for disk, encoding and recording-channel ids and adds only the ones it
 * finds. All maps are public vars, so callers may mutate or replace them.
 */
package com.bratara.adas_dms_controller.data

import com.bellebex.wifi_hotspot_helper.data.Parameter
import com.bratara.eep2idhelper.EEP2DBHelper
import com.bratara.eep2idhelper.EEP2ID

class EEPIdList {
    /**
     * Each key equals the first argument of its Parameter, so keep the key and the Parameter id
     * the same when editing entries.
     */
    var functionParameterIdlist = mutableMapOf(
        EEP2ID.ADAS_DMS_SYS_CONFIG.getValue() to Parameter(EEP2ID.ADAS_DMS_SYS_CONFIG.getValue(),"ADAS_DMS_SYS_CONFIG",""),
        EEP2ID.COMMON_ADAS_ON_OFF.getValue() to Parameter(EEP2ID.COMMON_ADAS_ON_OFF.getValue(),"common_ADAS_ON_OFF",""),
        EEP2ID.COMMON_DMS_ON_OFF.getValue() to Parameter(EEP2ID.COMMON_DMS_ON_OFF.getValue(),"common_DMS_ON_OFF","")
    )
    var trackerParameterIdlist = mutableMapOf(
        EEP2ID.EEP2_OVER_SPEED.getValue() to Parameter(EEP2ID.EEP2_OVER_SPEED.getValue(),"eep2_over_speed",""),
        EEP2ID.EEP2_DIRECTION_REPORT.getValue() to Parameter(EEP2ID.EEP2_DIRECTION_REPORT.getValue(),"eep2_direction_report",""),
        EEP2ID.EEP2_HEART_BEAT_INTERVAL.getValue() to Parameter(EEP2ID.EEP2_HEART_BEAT_INTERVAL.getValue(),"eep2_heart_beat_interval",""),
        EEP2ID.EEP2_DISTANCE_REPORT.getValue() to Parameter(EEP2ID.EEP2_DISTANCE_REPORT.getValue(),"eep2_distance_report",""),
        EEP2ID.EEP2_GPRS_INTERVAL_ON_ENGINE.getValue() to Parameter(EEP2ID.EEP2_GPRS_INTERVAL_ON_ENGINE.getValue(),"eep2_gprs_interval_on_engine","")
    )
    /**
     * Starts with three fixed entries, and mdvrAdd adds more entries to this same map.
     */
    var mdvrParameterIdlist = mutableMapOf(
        EEP2ID.EEP2_MDVR_OSD_PARAM.getValue() to Parameter(EEP2ID.EEP2_MDVR_OSD_PARAM.getValue(),"eep2_mdvr_osd_param",""),
        EEP2ID.EEP2_MDVR_PARA_BASIC_CFG.getValue() to Parameter(EEP2ID.EEP2_MDVR_PARA_BASIC_CFG.getValue(),"eep2_mdvr_para_basci_cfg",""),
        EEP2ID.EEP2_SYSTEM_FTP_SET.getValue() to Parameter(EEP2ID.EEP2_SYSTEM_FTP_SET.getValue(),"eep2_system_ftp_set","")
    )

    /**
     * Fixed at construction; mdvrAdd leaves this map unchanged.
     */
    var alertParameterIdlist = mutableMapOf(
        EEP2ID.ADAS_ALARM_CONFIG.getValue() to Parameter(EEP2ID.ADAS_ALARM_CONFIG.getValue(),"ADAS_ALARM_CONFIG",""),
        EEP2ID.DMS_ALARM_CONFIG.getValue() to Parameter(EEP2ID.DMS_ALARM_CONFIG.getValue(),"DMS_ALARM_CONFIG","")
    )

    /**
     * Every check goes through searchEEP2 on the shared helper. Calling mdvrAdd again re-puts the
     * same keys, so entries are overwritten rather than duplicated and the map does not grow.
     */
    fun mdvrAdd(){
        // Every id from DISK1 through DISK8 that exists in the database
        for (diskId in EEP2ID.EEP2_SYSTEM_INFO_DISK1.getValue()..EEP2ID.EEP2_SYSTEM_INFO_DISK8.getValue()) {
            val tempDisk = EEP2DBHelper.getEep2DBHelper().searchEEP2(diskId)
            if(tempDisk != null){
                // Every disk entry gets the same name string, so only the key and the Parameter id
                // tell disks apart.
                mdvrParameterIdlist.put(diskId,Parameter(diskId,"eep2_system_info_disk",""))
            }
        }
        // This block and the seven after it follow one rule: add the entry only when searchEEP2
        // returns non-null. A null result skips the put and leaves any entry already in the map
        // untouched.
        val tempEncodingCH1 = EEP2DBHelper.getEep2DBHelper().searchEEP2(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue())
        if(tempEncodingCH1 != null){
            mdvrParameterIdlist.put(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue(),Parameter(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH1.getValue(),"eep2_mdvr_para_v01_encoding_ch1",""))
        }
        val tempEncodingCH2 = EEP2DBHelper.getEep2DBHelper().searchEEP2(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH2.getValue())
        if(tempEncodingCH2 != null){
            mdvrParameterIdlist.put(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH2.getValue(),Parameter(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH2.getValue(),"eep2_mdvr_para_v01_encoding_ch2",""))
        }
        val tempEncodingCH3 = EEP2DBHelper.getEep2DBHelper().searchEEP2(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH3.getValue())
        if(tempEncodingCH3 != null){
            mdvrParameterIdlist.put(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH3.getValue(),Parameter(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH3.getValue(),"eep2_mdvr_para_v01_encoding_ch3",""))
        }
        val tempEncodingCH4 = EEP2DBHelper.getEep2DBHelper().searchEEP2(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH4.getValue())
        if(tempEncodingCH4 != null){
            mdvrParameterIdlist.put(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH4.getValue(),Parameter(EEP2ID.EEP2_MDVR_PARA_V01_ENCODING_CH4.getValue(),"eep2_mdvr_para_v01_encoding_ch4",""))
        }
        // The recording-channel ids CH1 to CH4 are looked up one by one, not as a range like the
        // disks.
        val tempCHCH1 = EEP2DBHelper.getEep2DBHelper().searchEEP2(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH1.getValue())
        if(tempCHCH1 != null){
            mdvrParameterIdlist.put(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH1.getValue(),Parameter(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH1.getValue(),"eep2_mdvr_para_new_recode_ch1",""))
        }
        val tempCHCH2 = EEP2DBHelper.getEep2DBHelper().searchEEP2(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH2.getValue())
        if(tempCHCH2 != null){
            mdvrParameterIdlist.put(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH2.getValue(),Parameter(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH2.getValue(),"eep2_mdvr_para_new_recode_ch2",""))
        }
        val tempCHCH3 = EEP2DBHelper.getEep2DBHelper().searchEEP2(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH3.getValue())
        if(tempCHCH3 != null){
            mdvrParameterIdlist.put(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH3.getValue(),Parameter(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH3.getValue(),"eep2_mdvr_para_new_recode_ch3",""))
        }
        val tempCHCH4 = EEP2DBHelper.getEep2DBHelper().searchEEP2(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH4.getValue())
        if(tempCHCH4 != null){
            mdvrParameterIdlist.put(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH4.getValue(),Parameter(EEP2ID.EEP2_MDVR_PARA_NEW_RECODE_CH4.getValue(),"eep2_mdvr_para_new_recode_ch4",""))
        }
    }

}
