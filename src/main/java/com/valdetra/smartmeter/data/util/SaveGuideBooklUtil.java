/*
 * Stores route-book data. Each route's points go into their own GPX file in a GuideBook folder,
 * written through GPXSavedUtil.saveGpxFile. The list of routes is kept in one XML file handled by
 * PullGuideBookParser. That file is either written in full or extended entry by entry, depending
 * on whether it already has content. The remaining helpers delete entries or files, and return
 * paths only when those paths exist.
 */
package com.valdetra.smartmeter.data.util;

import android.content.Context;

import com.valdetra.smartmeter.data.bean.GuideBookListBean;
import com.valdetra.smartmeter.data.gpx.bean.Track;
import com.valdetra.smartmeter.data.gpx.bean.TrackSegment;
import com.valdetra.smartmeter.data.parser.PullGuideBookParser;
import com.valdetra.smartmeter.utils.FileUtil;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SaveGuideBooklUtil {

	/** 路书清单路径文件名 */
	private static final String GuideBookListPathFileName = "listGuideBook.xml";
	
	private static final String GuideBookFloderName = "GuideBook";
	
	public static final String EXTENSION_GPX = ".gpx";
	
	/**
	 *  保存单个路书的点位经纬度信息
	 *  @return gpx文件路径
	 */
	public static String saveTrackPointFile(Context context, TrackSegment segment) {
		LogUtil.e("--开始保存数据 列表是否为空？" + (segment == null));
		if (segment == null || segment.getPoints().isEmpty())
			return null;
		// The name comes from the current time to the second, with the space turned into an
		// underscore. Two saves in the same second therefore share a path, and the later one
		// replaces the earlier file.
		String fileName = getSystemTime().replaceAll(" ", "_");
		String dirPath = FileUtil.createSavedXmlDir(context, GuideBookFloderName) + File.separator;
		String path = dirPath + fileName + EXTENSION_GPX;
		LogUtil.e("--路书的经纬度---保存的文件路径为：" + path);
		Track track = new Track();
		track.addTrackSegment(segment);
		// The save result is ignored, so the path is returned even if writing failed. An empty
		// time string and an os value of 0 are passed to the writer.
		GPXSavedUtil.saveGpxFile(context, track, path, "", 0);// 保存路书的经纬点位文件
		track.getSegments().clear();
		return path;
	}
	
	/**
	 * 保存所有路书的信息,无论如何都是在路书队列内的路书
	 */
	public static void saveGuideBookListInfo(Context context, ArrayList<GuideBookListBean> guideBookList) {
		if (guideBookList == null || guideBookList.isEmpty())
			return;
		String filePath = FileUtil.createSavedXmlDir(context, "") + File.separator + GuideBookListPathFileName;
		// Whether the list file already holds content decides between two paths: appending each
		// bean with insertXml, or writing the whole list at once with serialize.
		boolean isHadContent = PullGuideBookParser.getInstance().isHadContent(new File(filePath));
		if (isHadContent) { // 增量添加
			for (GuideBookListBean listBean : guideBookList) {
				PullGuideBookParser.getInstance().insertXml(listBean, new File(filePath));
			}
		} else { // 序列化list
			PullGuideBookParser.getInstance().serialize(guideBookList, filePath);
		}
	}

	/**
	 * 删除指定路书
	 * @param context
	 * @param id
	 */
	public static void deleteGuideBook(Context context, String id) {
		String filePath = getGuideBookListFilePath(context);
		if (filePath == null)
			return;
		// Removes the BookBean element whose id attribute equals the given id, and does nothing
		// when the list file is missing. The route's GPX file is removed separately through
		// deleteTrackFile.
		PullGuideBookParser.getInstance().deleteXmlTag("BookBean", "id", id, new File(filePath));
	}

	/** 
	 * 删除gpx路书文件
	 * @param path gpx文件路径
	 * 
	 * */
	public static boolean deleteTrackFile(String path) {
		// Returns true only when an existing path that is not a directory is actually deleted.
		// Empty paths, missing files, directories and exceptions all give false.
		if (StringUtils.isEmpty(path))
			return false;
		try {
			File file = new File(path);
			if (!file.isDirectory() && file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 判断 路书经纬度文件夹是否存在,不存在返回null */
	public static String getTrackPointFilePath(Context context) {
		String path = null;
		// The returned path ends with a separator, so a file name can be appended directly.
		String trackFilePath = FileUtil.createSavedXmlDir(context, GuideBookFloderName) + File.separator;
		File savefile = new File(trackFilePath);
		if (savefile.exists()) {
			path = trackFilePath;
		}
		return path;
	}

	/** 判断 路书清单文件是否存在,不存在返回null */
	public static String getGuideBookListFilePath(Context context) {
		String path = null;
		String filePath = FileUtil.createSavedXmlDir(context, "") + File.separator + GuideBookListPathFileName;
		File savefile = new File(filePath);
		if (savefile.exists()) {
			path = filePath;
		}
		return path;
	}
	
	/** 使用当前系统时间作为路书文件名称 */
	private static String getSystemTime() {
		// saveTrackPointFile replaces only the space from this format; the colons stay in the file
		// name.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		String dateTime = format.format(date);
		return dateTime;
	}
	
}
