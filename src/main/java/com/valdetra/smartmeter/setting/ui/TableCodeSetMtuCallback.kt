/*
 * Receives the result of an MTU request through FastBle, and sentMtu is used only in the failure
 * log. When the new MTU exceeds BleManager's current split write size, each chunk is resized to
 * the MTU minus three bytes.
 */
package com.valdetra.smartmeter.setting.ui

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.exception.BleException
import com.valdetra.smartmeter.utils.LogUtil

class TableCodeSetMtuCallback(private val sentMtu:Int): BleMtuChangedCallback(){
    override fun onSetMTUFailure(exception: BleException?) {
        LogUtil.e("----设置后的MTU出错---------mtu=" + sentMtu + " " + exception?.code + "    " + exception?.description)
    }

    override fun onMtuChanged(mtu: Int) {
        LogUtil.e("----设置后的MTU 大小---------mtu=" + mtu + "    原来每次发送的字节长度" + BleManager.getInstance().splitWriteNum)
        //设置后的MTU 大小大于原来每次发送的字节长度
        if (mtu > BleManager.getInstance().splitWriteNum) {
            // The 3 bytes cover the ATT write header, a 1-byte opcode and a 2-byte handle. For
            // example, mtu 247 gives 244-byte chunks.
            BleManager.getInstance().setSplitWriteNum(mtu - 3)
            LogUtil.e("----设置后的MTU 大小---------mtu=" + mtu + "    修改后每次发送的字节长度" + BleManager.getInstance().splitWriteNum)
        }
    }
}
