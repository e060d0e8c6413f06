/*
 * Handles hex command strings coming back from the meter during the 2.0 upgrade and hands the
 * decoded values to the listener. The head type is read first. Type "60" is the meter's answer to
 * an upgrade request and carries one type byte, which goes to onUpdate2ReponseNotice. Type "61" is
 * the meter asking for a slice of the firmware; its address, byte count and request type are
 * packed into an UpgradeConditionBean for onUpdate2RequestDataCmd. Other head types are ignored.
 */
package com.valdetra.smartmeter.protocol.socket2;

import com.valdetra.smartmeter.DemoCache;
import com.valdetra.smartmeter.data.impl.OnReceiverBleDataImpl;
import com.valdetra.smartmeter.protocol.bean.UpgradeConditionBean;
import com.valdetra.smartmeter.protocol.socket.ParserRecordCmdFromSifit;
import com.valdetra.smartmeter.utils.ByteHexUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

/**
 * 2.0
 * 1、跟码表请求升级包的数据处理
 * 2、处理码表回应（表示收到命令，准备升级），协商给码表发送升级包
 */
public class ParserCmdFromSifit {

    static ParserCmdFromSifit mParserCmdFromSifit;
    static String TAG = "upgrade";
    public static ParserCmdFromSifit getInstance(){
        if(mParserCmdFromSifit == null){
            mParserCmdFromSifit = new ParserCmdFromSifit();
        }
        return mParserCmdFromSifit;
    }
    /**
     * Synchronized on the shared instance, so two incoming strings are never parsed at once. Empty
     * input returns before the reconnect flag is touched, and a null listener means the parsed
     * values are only logged.
     */
    public synchronized void startParserComd(String cmdStr, OnReceiverBleDataImpl listener){
        LogUtil.e(TAG, "----startParserComd----解析0600升级"+"---"+cmdStr);
        if(StringUtils.isEmpty(cmdStr)){
            return;
        }
        // Any non-empty incoming command clears the just-auto-reconnected flag, whatever its head
        // type turns out to be.
        if(DemoCache.Companion.getMJustAutoConnected()){
            //刚刚自动重连上，清除标记
            DemoCache.Companion.setMJustAutoConnected(false);
        }
        String headType = ParserRecordCmdFromSifit.parsetSocketHeadType(cmdStr);

        LogUtil.e(TAG, "----startParserComd----解析0600升级"+"---headType="+headType);
        switch (headType){
            case "60":
                LogUtil.e(TAG, "----startParserComd----解析0600升级-111111111111-"+"--headType="+headType+"   cmdStr="+cmdStr);
                // The payload length is checked by checkComdLength before substring(4, 6) reads
                // the type. This keeps a short string from throwing.
                if(ParserRecordCmdFromSifit.checkComdLength(cmdStr, 1)){
                    LogUtil.e(TAG, "----startParserComd----解析0600升级-2222222222-"+"--headType="+headType+"   cmdStr="+cmdStr);
                    int type = ByteHexUtil.covert16to10(cmdStr.substring(4, 6));
                    LogUtil.e("---2.0--收到码表的回应（直接跟码表升级）------type="+type);
                    if(listener != null){
                        listener.onUpdate2ReponseNotice(type);
                    }
                }
                break;
            case "61":
                LogUtil.e(TAG, "----2.0---码表请求升级包数据-----------cmdStr="+cmdStr);
                // The count of 9 matches the layout read below: a 4-byte index address in hex
                // chars 4–12, a 4-byte data total in chars 12–20, and the request type in
                // everything after char 20. For example, a request type of 1 makes SendOta2ToSifi
                // send only the requested slice and then report completion.
                if(ParserRecordCmdFromSifit.checkComdLength(cmdStr, 9)){
                    String indexAddrHex = cmdStr.substring(4, 12);
                    String dataTotalHex = cmdStr.substring(12, 20);
                    String reqTypeHex = cmdStr.substring(20, cmdStr.length());
                    int indexAddr = ByteHexUtil.covert16to10(indexAddrHex);
                    int dataTotal = ByteHexUtil.covert16to10(dataTotalHex);
                    int reqType = ByteHexUtil.covert16to10(reqTypeHex);
                    LogUtil.e(TAG, "--2.0---码表请求升级包数据指令：---indexAddr"+indexAddr+"   dataTotal="+dataTotal+"  reqType="+reqType);
                    UpgradeConditionBean bean = new UpgradeConditionBean();
                    bean.setIndexAddr(indexAddr);
                    bean.setDataTotal(dataTotal);
                    bean.setReqType(reqType);
                    if(listener != null){
                        listener.onUpdate2RequestDataCmd(bean);
                    }
                }
                break;
        }
    }
}
