/*
 * Stores one ride's cycle records as XML and keeps a single list XML that indexes saved rides.
 * saveFile writes the detail records to a timestamp-named file in the record folder and the circle
 * data to a file with the same name in the circle folder. changeCircleRecordFilePath later maps
 * one path to the other by swapping folder names. The list file lives in the base save directory
 * and is added to, read and edited through PullRecordListParser. The lists passed to saveFile are
 * emptied after writing.
 */
package com.valdetra.smartmeter.utils;

import android.content.Context;

import com.valdetra.smartmeter.protocol.bean.CycleRecordBean;
import com.valdetra.smartmeter.protocol.bean.CycleRecordCircleBean;
import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;
import com.valdetra.smartmeter.protocol.parser.PullRecordDataParser;
import com.valdetra.smartmeter.protocol.parser.PullRecordListParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 数据保存封装，保存bean即可，存储方式不需关心。
 */
public class DataSaveXmlUtil {
    /**
     * This name is also the text that changeCircleRecordFilePath replaces, so record and circle
     * files must share a file name.
     */
    private static final String RecordFloderName="RecordFile";
    //记录详单每个循环存放的文件夹
    private static final String RecordCircleFloderName="RecordCircleFile";

    private static final String DataRecordFileSuffix=".xml";
    //记录列表的文件名称
    private static final String DataRecordListPathFileName="listRecord.xml";

    /**
     * 保存每周期的详单、
     *@param
     * @return 列表为空返回Null，否则返回保存的文件路径
     */
    public static synchronized String saveFile(Context context, ArrayList<CycleRecordBean> recordData,
                                 ArrayList<CycleRecordCircleBean> circleBeans){
        LogUtil.e("--开始保存数据 列表是否为空？"+(recordData==null));
        if (recordData!=null){
            LogUtil.e("--开始保存数据 列表size="+recordData.size());
        }

        // Nothing is written for a null or empty record list.
        if (recordData==null || recordData.isEmpty()){
            return null;
        }


        //当前系统时间、存储详单--记录每条详单记录的时候，使用该时间为标记
        String systemTime=getSystemTime();
        String saveFilePath=FileUtil.createSavedXmlDir(context,RecordFloderName);
        // A ride saved in the same second as an earlier one gets a counter, so each keeps its own files.
        String secondTime=systemTime;
        // Only the record folder is checked. If "T.xml" already exists, the loop tries "T_1",
        // "T_2" and so on until a name is free.
        for (int i=1;new File(saveFilePath+File.separator+systemTime+DataRecordFileSuffix).exists();i++){
            systemTime=secondTime+"_"+i;
        }
        saveFilePath=saveFilePath+File.separator+systemTime+DataRecordFileSuffix;
        LogUtil.e("--保存的文件路径为："+saveFilePath);

        //采用Pull解析器读写
        PullRecordDataParser.getInstance().serialize(recordData,saveFilePath);

        //存储详单循环信息
        if (circleBeans!=null && !circleBeans.isEmpty()){
            //存储每周期详单循环数据：
            String circleSaveFilePath=FileUtil.createSavedXmlDir(context,RecordCircleFloderName);
            // Reuses the record file's final name so the two files can be paired by path.
            circleSaveFilePath=circleSaveFilePath+File.separator+systemTime+DataRecordFileSuffix;
            PullRecordDataParser.getInstance().serializeCircleBeans(circleBeans,circleSaveFilePath);
            circleBeans.clear();
        }
        // Both lists are cleared after writing, so a caller that still needs the data must copy it
        // first. The circle list is cleared only when it was written.
        recordData.clear();
        return saveFilePath;
    }

    private static String getSystemTime(){
        // Second resolution: saveFile adds a counter when the name is taken.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate=new Date(System.currentTimeMillis());
        String time=format.format(curDate);
        return time;
    }

    /**
     * 存储记录列表，包括详单文件路径和时间（存储的详单是以结束时间为文件名称，不用再同时存储时间）
     * 文件只接着写入一个文件中。
     * 该存储为单独存储一个文件。
     * @param context
     * @param listRecords
     * @return
     */
    public static boolean addFileRecordList(Context context,ArrayList<CycleRecordListBean> listRecords) {
        LogUtil.e("--开始保存列表数据----");
        // Returns false for null or empty input without touching the file.
        if (listRecords==null || listRecords.isEmpty()){
            LogUtil.e("--开始保存列表数据--但是列表为空！！！--");
            return false;
        }

        //存储到单独的分目录下
        String filePath =FileUtil.createSavedXmlDir(context,"");
        filePath=filePath+File.separator+DataRecordListPathFileName;
        //读取或者存储xml都是同一个文件路径，已有内容则插入，否则写入文件内容
        if (PullRecordListParser.getInstance().isHadContent(new File(filePath))){
            LogUtil.e("--保存列表数据---已经有内容，直接插入数据-");
            //如果有文件就依次插入，遍历插入
            for (CycleRecordListBean listBean:listRecords){
                File xmlFile=new File(filePath);
                //如果文件存在直接进行读写操作，不存在直接返回
                if (xmlFile.exists()){
                    PullRecordListParser.getInstance().insertXml(listBean,xmlFile);
                }
            }
        }else {
            LogUtil.e("--保存列表数据---第一次添加内容，使用serialize-");
            //如果无文件则创建
            PullRecordListParser.getInstance().serialize(listRecords,filePath);
        }

        return false;
    }



    /**
     * 删除记录详单列表中指定的记录。
     */
    public static void deleteRecord(Context context,String recordID){
        // Removes the RecordBean element whose id attribute equals recordID.
        String filePath=getRecordListFilePath(context);
        //根据记录的id和录的父标签，删除当前一条记录
        PullRecordListParser.getInstance().deleteXmlTag("RecordBean","id",recordID,new File(filePath));

    }


    /**
     * 获取列表文件的路径，采用Pull解析器处理xml
     * @param context
     * @return 文件不存在返回null
     */
    public static String getRecordListFilePath(Context context){
        //存储到单独的分目录下
        String filePath =FileUtil.createSavedXmlDir(context,"");
        // Same path as addFileRecordList builds, but null is returned when the file does not exist
        // yet.
        filePath=filePath+File.separator+DataRecordListPathFileName;
        File file=new File(filePath);
        if (file.exists()){
            return filePath;
        }
        return null;
    }



    /**
     * 根据记录列表的地址，改变详单记录的路径地址。
     * @param curRecordListFilePath
     * @return
     */
    public static String changeCircleRecordFilePath(String curRecordListFilePath){
        if (StringUtils.isEmpty(curRecordListFilePath)){
            return null;
        }

        // Returns null for an empty path or one outside the record folder. replace changes every
        // occurrence, so "/x/RecordFile/T.xml" becomes "/x/RecordCircleFile/T.xml".
        if (!curRecordListFilePath.contains(RecordFloderName)){
            return null;
        }
        //RecordFile目录  换成 RecordCircleFile目录即可找到详单

        String recordCircleFilePath=curRecordListFilePath.replace(RecordFloderName,RecordCircleFloderName);
        return recordCircleFilePath;
    }



}
