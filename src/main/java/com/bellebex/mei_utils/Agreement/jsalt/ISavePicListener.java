/*
 * Callback that receives the result of a picture save along with its picture info.
 */
package com.bellebex.mei_utils.Agreement.jsalt;

import com.bellebex.mei_utils.Data.JsaltPicInfo;

public interface ISavePicListener {
    void saveResult(boolean result, JsaltPicInfo JsaltPicInfo);
}
