package com.valdetra.smartmeter.protocol.impl;

import com.clj.fastble.exception.BleException;

/**
 * 发送指令结果回调
 */
public interface SendValueToSifiImpl {

    /**
     * 发送指令成功后回调
     *
     * @param type  命令类型
     * @param value 触发命令的value
     */
    public void onWriteSuccess(int activity_id, int type, byte[] value);

    /**
     * 发送指令失败后回调
     *
     * @param type 命令类型
     */
    public void onWriteFailure(BleException exception, int type);

}
