package com.valdetra.smartmeter.data.impl

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean
import com.valdetra.smartmeter.protocol.bean.UpgradeConditionBean

/**
 * 接收蓝牙数据回调
 */
interface OnReceiverBleDataImpl {
    /**
     * 处理成功或者失败的
     * 1 - 11 表示每条指令结果
     * @param type
     * @param index
     */
    fun onResponseFromCode(type: Int,index:Int)

    /**
     * 固件 更新第二个页面响应数据
     * @param reponseType
     */
    fun onUpdate2ReponseNotice(reponseType: Int)

    /**
     * 固件 更新第二个页面状态回调
     * @param upgradeConditionBean
     */
    fun onUpdate2RequestDataCmd(upgradeConditionBean: UpgradeConditionBean?)

    /**
     * 上传Bin文件响应
     * @param index
     */
    fun onUploadBinResponse(index: Int)

    /**
     * 请求MCU升级完成状态
     * @param index 当前第几个包返回的应答
     * @param blockTotal
     * @param startAddr
     * @param packageTotal
     */
    fun onUploadMcuInfo(index: Int,blockTotal:Int,startAddr:Int,packageTotal:Int)

    /**
     * 请求下一份升级包数据
     * @param startAddr 起始地址
     * @param total
     */
    fun onUploadMCUPackageRequest(startAddr: Int,total: Int)

    /**
     * 上传完成
     */
    fun onUploadMCUStatus(status:Int)

    /**
     * 进度
     * @param index
     */
    fun onLoadDataProgress(index: Int)

    /**
     * 骑行记录数组，返回的是list第几个
     * @param type
     * @param value
     */
    fun onRequestData(type: Int, value: Int)

    /**
     * 回读 硬件参数：总里程、硬件版本、日期
     * @param type 0：硬件 1：硬件版本 2：日期
     * @param content : 内容
     */
    fun onReadHardwaveData(type: Int,content: String?)

    /**
     * 1-17: 表示制表设置
     * @param type 0：设置队速(systemSetLevel)
     *             1：设置调整系统音量(systemSetSystemVolume)
     *             2：调整音量阀值(systemSetVolumeThreshold)
     *             3：记忆模式(systemSetMemoryMode)
     *             4：温度(systemSetUnit)
     *             5：预骑行时间(systemSetFrontTimeUnit)
     *             6：电池电量的显示(systemSetBatteryShowMode)
     *             7：压力单位(systemSetPressureUnit)
     *             8：语言(systemSetLanguage)
     *             9：系统显示单位设置(systemSetSystemUnit)
     *             10:预设模式(systemSetInitModel)
     *             11:配置模式(systemSetConfigModel)
     *             12:主显示，是否开启厂家信息(systemSetMainShow)
     *             13:LED 信号灯(systemSetLedLight)
     *             14:一级助力最大值限制(systemSetMaxAssistLevel1)
     *             15:两级助力最大值限制
     *             16:三级助力最大值限制
     * @param value
     */
    fun onMaBiaoSettingData(type: Int,value: Int)

    /**
     * 开始批量接收骑行记录数组数据
     * @param listBean
     * @param doType FIT或者TCX类型
     */
    fun onLoadDataStartInfo(listBean: CycleRecordListBean?,doType: Int)

    /**
     * 结束加载数据
     * @param lastSavedPath
     * @param doType FIT或者TCX类型
     */
    fun onLoadDataFinish(lastSavedPath: String?, doType: Int)

    /**
     * 开始加载数据
     * @param listBean
     * @param type FIT或者TCX类型
     */
    fun onD322LoadDataStartInfo(listBean: CycleRecordListBean?,type: Int)

    /**
     * onD322ReceiveStatus
     * D322 接收FIT ,TCX状态
     * @param type 0 : FIT ,1 : TCX;
     * @param status 0：开始接收, 1 : 接收中， 2 : 超时
     */
    fun onD322ReceiveStatus(type: Int, status: Int)

    /**
     * 通知1~4,7~15
     * @param type：1 运动状态
     *               2  报警状态
     *               3、上锁 4、开锁 7、锁上 8、设防 9、开锁  10、撤防
     */
    fun onNotice(type: Int, content: String?)
}
