package cn.weldalia.barcodescanning.interfaces

import java.io.Serializable

/**
 * 扫码结果回调
 */
interface ScanResultListener : Serializable {

    //扫码完成
    fun onCompleteListener(value:String? = null)

    //扫码成功
    fun onSuccessListener(format: Int?, value:String? = null)

    //扫码失败
    fun onFailureListener(error: String)

}
