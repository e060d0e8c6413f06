/*
 * Reads, writes and edits an XML file of cycle records: a CycleRecordList root holding RecordBean
 * elements, each with an id attribute and one child element per record field. parser streams such
 * a file into CycleRecordListBean objects with a pull parser, and serialize writes a whole file
 * from a list. isHadContent stops at the first complete RecordBean. insertXml and deleteXmlTag
 * load the file as a DOM, change it and write it back over the same file. insertXml takes the new
 * id from getMaxId, which parses the file a second time.
 */
package com.valdetra.smartmeter.protocol.parser;

import android.util.Xml;

import com.valdetra.smartmeter.protocol.bean.CycleRecordListBean;
import com.valdetra.smartmeter.utils.LogUtil;
import com.valdetra.smartmeter.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/***
 * xml pull解析器
 * 
 */
public class PullRecordListParser implements RecordListParser {

	/**
	 * Holds the instance handed out by getInstance; it is created on the first call and reused
	 * afterwards.
	 */
	static PullRecordListParser mPullRecordListParser;

	/**
	 * The class has no instance fields, so the shared instance carries no state between calls;
	 * each method works only on its arguments.
	 */
	public static PullRecordListParser getInstance() {
		if (mPullRecordListParser == null) {
			mPullRecordListParser = new PullRecordListParser();
		}
		return mPullRecordListParser;
	}

	/**
	 * Builds a new list on START_DOCUMENT and creates a bean at each RecordBean start tag. It
	 * fills that bean from the child elements that follow and adds it to the list at the
	 * RecordBean end tag. Returns null for a null stream. On an IO or XML error it logs and
	 * returns the records completed before the error. The stream is closed on every path, so the
	 * caller must not reuse it.
	 */
	@Override
	public ArrayList<CycleRecordListBean> parser(InputStream is) {
		if (is == null)
			return null;
		// 创建一个xml解析器
		XmlPullParser parser = Xml.newPullParser();
		// Holds the record between its RecordBean start and end tags; the next RecordBean start
		// tag replaces it with a fresh object.
		CycleRecordListBean cycleRecordBean = null;
		// Stays null until the START_DOCUMENT event, so if setInput fails the method returns null
		// rather than an empty list.
		ArrayList<CycleRecordListBean> recordList = null;
		try {
			parser.setInput(is, "UTF-8");// 设置输入流
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName gives no tag name for document and text events; only the tag cases below
				// compare it.
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					recordList = new ArrayList<CycleRecordListBean>();
					break;
				case XmlPullParser.START_TAG:// 判断当前事件是否是标签元素开始事件
					// The id is read from the un-namespaced attribute, matching what serialize and
					// insertXml write.
					if (nodeName.equals("RecordBean")) {
						cycleRecordBean = new CycleRecordListBean();
						cycleRecordBean.setId(StringUtils.stringToInt(parser
								.getAttributeValue("", "id")));
					} else if ("indexOfH".equals(nodeName)) {
						// nextText reads the element's text and leaves the parser on that
						// element's END_TAG. That end tag then passes through the END_TAG case,
						// which ignores every name except RecordBean.
						cycleRecordBean.setIndexOfH(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("dateTime".equals(nodeName)) {
						cycleRecordBean.setDateTime(parser.nextText());
					} else if ("totalDrivingTime".equals(nodeName)) {
						cycleRecordBean.setTotalDrivingTime(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("totalDrivingMileage".equals(nodeName)) {
						cycleRecordBean.setTotalDrivingMileage(StringUtils
								.stringToFloat(parser.nextText()));
					} else if ("totalCalorie".equals(nodeName)) {
						cycleRecordBean.setTotalCalorie(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("totalClimb".equals(nodeName)) {
						cycleRecordBean.setTotalClimb(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("totalDecline".equals(nodeName)) {
						cycleRecordBean.setTotalDecline(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("totalClimbingDistance".equals(nodeName)) {
						cycleRecordBean.setTotalClimbingDistance(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("temperature".equals(nodeName)) {
						cycleRecordBean.setTemperature(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("averageSpeed".equals(nodeName)) {
						cycleRecordBean.setAverageSpeed(StringUtils
								.stringToFloat(parser.nextText()));
					} else if ("fastestSpeed".equals(nodeName)) {
						cycleRecordBean.setFastestSpeed(StringUtils
								.stringToFloat(parser.nextText()));
					} else if ("filePath".equals(nodeName)) {
						cycleRecordBean.setFilePath((parser.nextText()));
					}
					// Tags not listed here, including the CycleRecordList root, are skipped
					// without reading their content.
					break;
				case XmlPullParser.END_TAG:
					if ("RecordBean".equals(nodeName)) {
						if (recordList != null) {
							// A RecordBean with no child elements still ends up in the list, with
							// only its id set.
							recordList.add(cycleRecordBean);
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("-----读取错误Error--" + e.getMessage());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogUtil.e("-----读取错误 XML错误--" + e.getMessage());
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Example: a root holding two RecordBean elements gives a list of two beans in file order;
		// a root with no RecordBean gives an empty list.
		return recordList;
	}

	/**
	 * Replaces the whole content of filePath with the given records. Returns filePath on success.
	 * Returns null for an empty path, a null or empty list, or any exception; after an exception
	 * the file may hold a partly written document.
	 */
	@Override
	public String serialize(ArrayList<CycleRecordListBean> records,
			String filePath) {
		LogUtil.e("--------保存---serialize-------" + filePath);
		if (StringUtils.isEmpty(filePath) || records == null
				|| records.isEmpty())
			return null;
		LogUtil.e("--------保存---serialize-----数量：" + records.size());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			// 获得xml序列化器对象
			XmlSerializer serializer = Xml.newSerializer();
			// 指定序列化的输出流及编码
			serializer.setOutput(fos, "utf-8");
			// 开始文档
			serializer.startDocument("utf-8", true);
			// List 标签开始
			serializer.startTag(null, "CycleRecordList");

			for (CycleRecordListBean bean : records) {
				// Null entries are skipped, so the file can hold fewer records than the list size.
				if (bean == null)
					continue;
				// RecordBean标签开始
				serializer.startTag(null, "RecordBean");

				// The id is written as an attribute, matching what parser reads back.
				serializer.attribute(null, "id", String.valueOf(bean.getId()));

				setSerializerData(serializer, "indexOfH",
						String.valueOf(bean.getIndexOfH()));
				setSerializerData(serializer, "dateTime", bean.getDateTime());
				setSerializerData(serializer, "totalDrivingTime",
						String.valueOf(bean.getTotalDrivingTime()));
				// These boxed values are checked for null and written as empty text; on reading,
				// that empty text goes to the StringUtils conversion.
				setSerializerData(serializer, "totalDrivingMileage",
						bean.getTotalDrivingMileage() == null ? "" : String
								.valueOf(bean.getTotalDrivingMileage()));
				setSerializerData(serializer, "totalCalorie",
						bean.getTotalCalorie() == null ? "" : String
								.valueOf(bean.getTotalCalorie()));
				setSerializerData(serializer, "totalClimb",
						bean.getTotalClimb() == null ? "" : String
								.valueOf(bean.getTotalClimb()));
				setSerializerData(serializer, "totalDecline",
						bean.getTotalDecline() == null ? "" : String
								.valueOf(bean.getTotalDecline()));
				setSerializerData(serializer, "totalClimbingDistance",
						bean.getTotalClimbingDistance() == null ? "" : String
								.valueOf(bean.getTotalClimbingDistance()));
				setSerializerData(serializer, "temperature", bean
						.getTemperature() == null ? "" : String.valueOf(bean
						.getTemperature()));
				setSerializerData(serializer, "averageSpeed",
						String.valueOf(bean.getAverageSpeed()));
				setSerializerData(serializer, "fastestSpeed",
						String.valueOf(bean.getFastestSpeed()));
				// dateTime and filePath are passed through unchanged; setSerializerData normalises
				// them.
				setSerializerData(serializer, "filePath", bean.getFilePath());

				// 结束标签 RecordBean
				serializer.endTag(null, "RecordBean");
			}

			// 结束标签 CycleRecordList
			serializer.endTag(null, "CycleRecordList");

			// 结束文档
			serializer.endDocument();

		} catch (Exception e) {
			// Any failure, including one inside the serializer, is turned into a null result; the
			// finally block still closes the stream.
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}

	/**
	 * Writes one element holding value as text. Any value StringUtils.isEmpty accepts becomes an
	 * empty string, so the element is always emitted. XmlSerializer.text escapes markup
	 * characters.
	 */
	private void setSerializerData(XmlSerializer serializer, String tag,
			String value) throws IOException {
		if (StringUtils.isEmpty(value)) {
			value = "";
		}
		serializer.startTag(null, tag);
		serializer.text(value);
		serializer.endTag(null, tag);
	}

	/**
	 * 查看xml文件有没可用的内容
	 */
	public boolean isHadContent(File file) {
		// Returns false for a null or missing file. Otherwise it returns true as soon as one
		// RecordBean end tag has been seen, without reading the rest of the file. It returns false
		// when no RecordBean completes or on a read or XML error.
		if (file == null || !file.exists())
			return false;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			// 创建一个xml解析器
			XmlPullParser parser = Xml.newPullParser();
			// Only the count matters here, so the bean is never filled from the child elements.
			CycleRecordListBean cycleRecordBean = null;
			ArrayList<CycleRecordListBean> recordList = null;

			parser.setInput(is, "UTF-8");// 设置输入流
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					recordList = new ArrayList<CycleRecordListBean>();
					break;
				case XmlPullParser.START_TAG:// 判断当前事件是否是标签元素开始事件
					if (nodeName.equals("RecordBean")) {
						cycleRecordBean = new CycleRecordListBean();
					}
					break;
				case XmlPullParser.END_TAG:
					if ("RecordBean".equals(nodeName)) {
						if (recordList != null) {
							recordList.add(cycleRecordBean);
						}
					}
					break;
				}
				eventType = parser.next();
				// Checked after each event, so an error later in the file cannot change a true
				// result once the first record has closed.
				if (recordList != null && !recordList.isEmpty()) {
					if (is != null)
						is.close();
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("-----读取错误Error--" + e.getMessage());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogUtil.e("-----读取错误 XML错误--" + e.getMessage());
		}
		return false;
	}

	/**
	 * Appends one RecordBean, built from bean, to the CycleRecordList root of an existing file and
	 * rewrites the file. The new id is the highest existing id plus one. Example: existing ids 3
	 * and 7 give id 8; a file with no records gives id 1. Any exception is logged, and the file is
	 * left unwritten if it happens before the transform.
	 */
	public void insertXml(CycleRecordListBean bean, File file) {
		if (file == null)
			return;
		try {
			// 创建一个DocumentBuilderFactory
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// 创建DocumentBuilder
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			// 通过DocumentBuilder的parse方法加载xml文件
			Document doc = docBuilder.parse(file);
			doc.normalize();
			// 找到根节点
			Element rootEmt = doc.getDocumentElement();
			LogUtil.e("----add----根节点名称-------" + rootEmt.getNodeName());

			// The XPath selects the document's root only if it is named CycleRecordList. Otherwise
			// the result is null, appendChild fails, and the general catch ends the method before
			// anything is written.
			Node node = selectSingleNode("/CycleRecordList", rootEmt);// 选中CycleRecordList根节点
			Element rootNode = (Element) node;

			Element langEmt = doc.createElement("RecordBean");// 新建节点
			// getMaxId parses the same file again before this document is saved, so the new
			// element is not yet counted.
			langEmt.setAttributeNS("", "id",
					String.valueOf(getMaxId("RecordBean", "id", file) + 1));
			
			Element indexOfH = doc.createElement("indexOfH");
			indexOfH.appendChild(doc.createTextNode(String.valueOf(bean
					.getIndexOfH())));
			langEmt.appendChild(indexOfH);
			
			Element dateTime = doc.createElement("dateTime");
			// Only dateTime and the boxed fields are null-checked. indexOfH, totalDrivingTime and
			// the two speeds go straight through String.valueOf, as in serialize.
			dateTime.appendChild(doc.createTextNode(bean.getDateTime() == null ? ""
					: String.valueOf(bean.getDateTime())));
			langEmt.appendChild(dateTime);
			
			Element totalDrivingTime = doc.createElement("totalDrivingTime");
			totalDrivingTime.appendChild(doc.createTextNode(String
					.valueOf(bean.getTotalDrivingTime())));
			langEmt.appendChild(totalDrivingTime);
			
			Element totalDrivingMileage = doc.createElement("totalDrivingMileage");
			totalDrivingMileage.appendChild(doc.createTextNode(bean
					.getTotalDrivingMileage() == null ? "" : String
					.valueOf(bean.getTotalDrivingMileage())));
			langEmt.appendChild(totalDrivingMileage);
			
			Element totalCalorie = doc.createElement("totalCalorie");
			totalCalorie.appendChild(doc.createTextNode(bean.getTotalCalorie() == null ? ""
					: String.valueOf(bean.getTotalCalorie())));
			langEmt.appendChild(totalCalorie);
			
			Element totalClimb = doc.createElement("totalClimb");
			totalClimb.appendChild(doc.createTextNode(bean.getTotalClimb() == null ? ""
					: String.valueOf(bean.getTotalClimb())));
			langEmt.appendChild(totalClimb);
			
			Element totalDecline = doc.createElement("totalDecline");
			totalDecline.appendChild(doc.createTextNode(bean.getTotalDecline() == null ? ""
					: String.valueOf(bean.getTotalDecline())));
			langEmt.appendChild(totalDecline);
			
			Element totalClimbingDistance = doc.createElement("totalClimbingDistance");
			totalClimbingDistance.appendChild(doc.createTextNode(bean
					.getTotalClimbingDistance() == null ? "" : String
					.valueOf(bean.getTotalClimbingDistance())));
			langEmt.appendChild(totalClimbingDistance);
			
			Element temperature = doc.createElement("temperature");
			temperature.appendChild(doc.createTextNode(bean.getTemperature() == null ? ""
					: String.valueOf(bean.getTemperature())));
			langEmt.appendChild(temperature);
			
			Element averageSpeed = doc.createElement("averageSpeed");
			averageSpeed.appendChild(doc.createTextNode(String
					.valueOf(bean.getAverageSpeed())));
			langEmt.appendChild(averageSpeed);
			
			Element fastestSpeed = doc.createElement("fastestSpeed");
			fastestSpeed.appendChild(doc.createTextNode(String
					.valueOf(bean.getFastestSpeed())));
			langEmt.appendChild(fastestSpeed);
			
			
			Element filePath = doc.createElement("filePath");
			filePath.appendChild(doc.createTextNode(bean.getFilePath() == null ? ""
					: bean.getFilePath()));
			langEmt.appendChild(filePath);
			

			// 为根节点添加子节点
			(rootNode).appendChild(langEmt);
			// 保存xml文件
			TransformerFactory transFactory = TransformerFactory.newInstance();
			// A default Transformer copies the DOM as it is. The StreamResult on the same file
			// overwrites the previous content.
			Transformer transFormer = transFactory.newTransformer();
			DOMSource domSource = new DOMSource(doc);
			StreamResult xmlResult = new StreamResult(file);
			transFormer.transform(domSource, xmlResult);
			LogUtil.e("---------增加成功-------");
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			LogUtil.d("ParserConfigurationException " + e.getMessage());
		} catch (SAXException e) {
			e.printStackTrace();
			LogUtil.d("SAXException " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.d("IOException " + e.getMessage());
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			LogUtil.d("TransformerConfigurationException " + e.getMessage());
		} catch (TransformerException e) {
			e.printStackTrace();
			LogUtil.d("TransformerException " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最大id
	 */
	private int getMaxId(String tagName, String attrName, File file) {
		// Scans every tagName element and keeps the largest numeric value of attrName; returns 0
		// when none exist or the file cannot be parsed. A missing or non-numeric attribute makes
		// Integer.valueOf throw NumberFormatException. That exception is not caught here and
		// propagates to insertXml, which then writes nothing.
		int result = 0;
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();

			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(file);
			doc.normalize();

			NodeList listNodes = doc.getElementsByTagName(tagName);
			int len = listNodes == null ? 0 : listNodes.getLength();
			for (int i = 0; i < len; ++i) {
				Element emt = (Element) listNodes.item(i);
				String key = emt.getAttribute(attrName);
				if (Integer.valueOf(key) > result) {
					result = Integer.valueOf(key);
				}
			}

		} catch (ParserConfigurationException e1) {
			LogUtil.d("ParserConfigurationException" + e1.getMessage());
		} catch (SAXException e2) {
			LogUtil.d("SAXException" + e2.getMessage());
		} catch (IOException e3) {
			LogUtil.d("IOException" + e3.getMessage());
		}
		return result;
	}

	/**
	 * Evaluates the XPath expression against node and returns the first matching node. Returns
	 * null when nothing matches or the expression is invalid.
	 */
	public static Node selectSingleNode(String express, Element node) {
		Node result = null;

		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		try {
			result = (Node) xpath.evaluate(express, node, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除
	 * 
	 * @param tagName
	 * @param attrName
	 * @param value
	 * @param file
	 */
	public void deleteXmlTag(String tagName, String attrName, String value,
			File file) {
		// Removes every tagName element whose attrName equals value, then rewrites the file. The
		// file is rewritten even when nothing matched. Any exception is logged and leaves the file
		// as it was, unless the failure happens during the write itself.
		try {
			// 创建一个DocumentBuilderFactory
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			// 创建DocumentBuilder
			DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
			// 通过DocumentBuilder的parse方法加载xml文件
			Document doc = docBuilder.parse(file);
			doc.normalize();
			// 返回xml根节点
			Element rootEmt = doc.getDocumentElement();
			// 获取集合节点对象
			NodeList listNodes = doc.getElementsByTagName(tagName);

			// 节点集合的长度
			int listLen = listNodes == null ? 0 : listNodes.getLength();
			// getElementsByTagName returns a live list that shrinks as elements are removed.
			// Walking from the end keeps the lower indices valid. Example: ids 1, 2, 3 with value
			// "2" visits j = 2, 1, 0 and removes only the element at index 1.
			for (int j = listLen - 1; j >= 0; j--) {
				Element emt = (Element) listNodes.item(j);
				String key = emt.getAttribute(attrName);
				if (key.equals(value)) {
					// When only one element remains in the list, it is removed from the root
					// directly, which requires it to be a direct child of the root.
					if (listNodes.getLength() == 1) {
						rootEmt.removeChild(emt);
					} else {
						emt.getParentNode().removeChild(emt);
					}
				}
			}

			// 保存xml文件
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transFormer = transFactory.newTransformer();
			DOMSource domSource = new DOMSource(doc);
			StreamResult xmlResult = new StreamResult(file);
			transFormer.transform(domSource, xmlResult);
		} catch (Exception e) {
			LogUtil.e("ParserConfigurationException" + e.getMessage());
			e.printStackTrace();
		}
	}
}
