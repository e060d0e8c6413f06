package com.valdetra.smartmeter.config;

/**
 * 广播action配置类
 */
public class BroadCastConfig {
    //接收码表状态数据广播
    public static final String D322ReceiveStatusAction = "com.valdetra.smartmeter.D322ReceiveStatusAction";

    //接收码表记录数据广播
    public static final String D322RecordListAction = "com.valdetra.smartmeter.D322RecordListAction";

}
