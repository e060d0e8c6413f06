/*
 * Reads and writes a guide book list stored as XML: a GuideBookListBean root holding BookBean
 * elements, each with an id attribute and filePath, picPath, title, content, mileage, climb, solpe
 * and dateTime children. parser and isHadContent stream the file with an XmlPullParser, and
 * serialize writes a whole list with an XmlSerializer, replacing the file. insertXml and
 * deleteXmlTag instead load the file into a DOM tree, change it and write the full tree back
 * through a Transformer. insertXml also parses the file a second time through getMaxId to pick the
 * next id.
 */
package com.valdetra.smartmeter.data.parser;

import android.util.Xml;

import com.valdetra.smartmeter.data.bean.GuideBookListBean;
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

public class PullGuideBookParser implements GuideBookParser {
	/**
	 * Holds the instance handed out by getInstance; it is created on the first call and reused
	 * afterwards.
	 */
	static PullGuideBookParser mPullGuideBookParser;
	
	public static PullGuideBookParser getInstance(){
		if(mPullGuideBookParser==null)
			mPullGuideBookParser=new PullGuideBookParser();
		return mPullGuideBookParser;
	}

	/**
	 * Tag names shared by the reader, the writer and the DOM editors; changing one stops files
	 * written earlier from being read.
	 */
	private final static String rootName = "GuideBookListBean";
	private final static String nodeName = "BookBean";

	/**
	 * Builds one bean per BookBean element: its start tag creates the bean and reads the id, each
	 * recognised child tag fills one field, and its end tag adds the bean to the list. A null
	 * stream gives null. After an IOException or XmlPullParserException the error is logged and
	 * the list built so far is returned, which is null if parsing failed before the first event.
	 * The stream is closed in every case.
	 */
	@Override
	public ArrayList<GuideBookListBean> parser(InputStream is) {
		if (is == null)
			return null;

		ArrayList<GuideBookListBean> eList = null;

		GuideBookListBean GuideBookListBean = null;
		try {
	
			// 得到pull解析器
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(is, "UTF-8");
			// 得到事件类型
			int eventType = parser.getEventType();
		
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					eList = new ArrayList<GuideBookListBean>();
					break;
				case XmlPullParser.START_TAG:
					if (name.equals(nodeName)) {
						GuideBookListBean = new GuideBookListBean();
						// 读取属性
						GuideBookListBean.setId(StringUtils.stringToInt(parser
								.getAttributeValue("", "id")));
					} else if ("filePath".equals(name)) {// 定位到name节点 文件路径
						// nextText returns the element's text and leaves the parser on that
						// element's end tag, so the next() below moves past it and field end tags
						// never reach the END_TAG case.
						GuideBookListBean.setFilePath(parser.nextText());
					} else if ("picPath".equals(name)) {// 定位到name节点
														// 图片路径
						GuideBookListBean.setPicPath(parser.nextText());
					} else if ("title".equals(name)) {// 定位到title节点
						GuideBookListBean.setTitle(parser.nextText());
					} else if ("content".equals(name)) {// 定位到content节点
						GuideBookListBean.setContent(parser.nextText());
					} else if ("mileage".equals(name)) {// 定位到mileage节点
						GuideBookListBean.setMileage(StringUtils
								.stringToFloat(parser.nextText()));
					} else if ("climb".equals(name)) {// 定位到climb
														// 爬坡高度节点
						GuideBookListBean.setClimb(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("solpe".equals(name)) {// 定位到solpe 爬坡坡度节点
						GuideBookListBean.setSolpe(StringUtils
								.stringToInt(parser.nextText()));
					} else if ("dateTime".equals(name)) {// 定位到dateTime节点
						GuideBookListBean.setDateTime(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if (nodeName.equals(name)) {
						if(eList!=null)
							eList.add(GuideBookListBean);
					}
					break;
				}
				eventType = parser.next();
			}
			return eList;
		} catch (IOException e) {
			e.printStackTrace();
			LogUtil.e("-----读取错误Error--" + e.getMessage());
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			LogUtil.e("-----读取错误 XML错误--" + e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return eList;
	}

	/**
	 * Writes the list to filename, truncating any existing file, and returns filename on success.
	 * It returns null without opening the file when filename is empty or the list is null or
	 * empty, and returns null on any exception. Null entries are skipped, null strings become
	 * empty elements, and numbers are written with String.valueOf, e.g. a mileage of 12.5f becomes
	 * "12.5".
	 */
	@Override
	public String serialize(ArrayList<GuideBookListBean> eList,
			String filename) {
		LogUtil.e("--------保存---serialize-------" + filename);
		if (StringUtils.isEmpty(filename) || eList == null || eList.isEmpty())
			return null;
		LogUtil.e("--------保存---serialize-----数量：" + eList.size());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "utf-8");
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, rootName);
			for (GuideBookListBean navi : eList) {
				if (navi == null)
					continue;
				serializer.startTag(null, nodeName);
				serializer.attribute(null, "id", String.valueOf(navi.getId()));
				setSerializerData(serializer, "filePath", navi.getFilePath() == null ? "" : navi.getFilePath());
				setSerializerData(serializer, "picPath", navi.getPicPath() == null ? "" : navi.getPicPath());
				setSerializerData(serializer, "title", navi.getTitle() == null ? ""
						: navi.getTitle());
				setSerializerData(serializer, "content",
						navi.getContent() == null ? "" : navi.getContent());
				setSerializerData(serializer, "mileage", String.valueOf(navi.getMileage()));
				setSerializerData(serializer, "climb", String.valueOf(navi.getClimb()));
				setSerializerData(serializer, "solpe", String.valueOf(navi.getSolpe()));
				setSerializerData(serializer, "dateTime", navi.getDateTime());
				serializer.endTag(null, nodeName);
			}

			serializer.endTag(null, rootName);
			serializer.endDocument();
		} catch (Exception e) {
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
		return filename;
	}
	
	/**
	 * Writes one child element named value holding data; data that StringUtils.isEmpty treats as
	 * empty is written as an empty text node. Callers must be inside an open element.
	 */
	private void setSerializerData(XmlSerializer serializer,String value ,String data) throws IOException{
		String str = StringUtils.isEmpty(data)?"":data;
		serializer.startTag(null, value);
		serializer.text(str);
		serializer.endTag(null, value);
	}
	/**
	 * 是否存在内容
	 */
	public boolean isHadContent(File xmlFile) {
		// Answers whether the file holds at least one complete BookBean entry, stopping at the
		// first closing BookBean tag instead of reading the rest; a null or missing file, a parse
		// error or a document with no entry gives false.
		if(xmlFile==null || !xmlFile.exists())
			return false;
		
		ArrayList<GuideBookListBean> eList = null;

		GuideBookListBean GuideBookListBean = null;
		try {
			FileInputStream fis =new FileInputStream(xmlFile);
			// 得到pull解析器
			XmlPullParser parser = Xml.newPullParser();

			parser.setInput(fis, "UTF-8");
			// 得到事件类型
			int eventType = parser.getEventType();
		
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					eList = new ArrayList<GuideBookListBean>();
					break;
				case XmlPullParser.START_TAG:
					if (name.equals(nodeName)) {
						GuideBookListBean = new GuideBookListBean();
					}
					break;
				case XmlPullParser.END_TAG:
					if (nodeName.equals(name)) {
						if(eList!=null)
							eList.add(GuideBookListBean);
					}
					break;
				}
				eventType = parser.next();
				// This check runs after next(), so it fires on the event right after the first
				// BookBean end tag, when the list holds exactly one entry.
				if(eList!=null && !eList.isEmpty()){
					fis.close();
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
	 * 增加节点
	 * 
	 */
	public void insertXml(GuideBookListBean guidebook, File file) {
		// Appends a new BookBean to the root of an existing file and rewrites the file; a null
		// file does nothing. The file must already parse and have a GuideBookListBean root
		// element. Errors are logged, and the file stays as it was unless the failure happens
		// while it is being written back.
		if (file == null)
			return;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = db.parse(file);
			// 获取根节点
			doc.normalize();
			Element root = doc.getDocumentElement();
			LogUtil.e("----add----根节点名称-------" + root.getNodeName());

			// 查找节点的xpath路径
			final String nodeXpath = "/" + rootName;
			// 查找要插入的父节点
			Element update_node = (Element) selectSingleNode(nodeXpath, root);
			Element user = doc.createElement(nodeName);

			// The new id is one more than the largest id already in the file, e.g. existing ids 1,
			// 3 and 7 give 8, and a file with no entries gives 1.
			int maxId = getMaxId(nodeName, "id", file);

			user.setAttributeNS("", "id", String.valueOf(maxId + 1));
			user.appendChild(doc.createElement("filePath")).appendChild(
					doc.createTextNode(String.valueOf(guidebook.getFilePath())));
			user.appendChild(doc.createElement("picPath")).appendChild(
					doc.createTextNode(guidebook.getPicPath()==null?"":String.valueOf(guidebook.getPicPath())));
			user.appendChild(doc.createElement("title")).appendChild(
					doc.createTextNode(guidebook.getTitle()==null?"":String.valueOf(guidebook.getTitle())));
			user.appendChild(doc.createElement("content")).appendChild(
					doc.createTextNode(guidebook.getContent()==null?"":String.valueOf(guidebook.getContent())));
			user.appendChild(doc.createElement("mileage")).appendChild(
					doc.createTextNode(String.valueOf(guidebook.getMileage())));
			user.appendChild(doc.createElement("climb")).appendChild(
					doc.createTextNode(String.valueOf(guidebook.getClimb())));
			user.appendChild(doc.createElement("solpe")).appendChild(
					doc.createTextNode(String.valueOf(guidebook.getSolpe())));
			user.appendChild(doc.createElement("dateTime")).appendChild(
					doc.createTextNode((guidebook.getDateTime()==null?"":String.valueOf(guidebook.getDateTime()))));
			update_node.appendChild(user);
			

			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.transform(new DOMSource(doc), new StreamResult(file));
			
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
		}
	}
	
	
	/**
	 *取得指定node的maxid
	 * @param node -节点元素名称
	 * @param idName -唯一ID名称
	 * @param file -文件
	 * @return 最大ID，出错时为0
	 */
	private int getMaxId(String node,String idName,File file){
		// Parses file again and scans every element named node at any depth, keeping the largest
		// value of its idName attribute. The running maximum starts at 0, so only positive ids
		// raise it. Each matched element needs an integer attribute, because Integer.valueOf
		// throws NumberFormatException for other text and that exception is not caught here.
		int mxId=0;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = db.parse(file);
			doc.normalize();
            NodeList ndlist = doc.getElementsByTagName(node);
            int maxid =0;
            String id;
            int i = 0;
            while(i < ndlist.getLength())
            {
                Element users = (Element)ndlist.item(i);
                id = users.getAttribute(idName);	               
                if(Integer.valueOf(id).intValue()>maxid)
                {
                    maxid = Integer.valueOf(id).intValue();
                }              
                i++;
            }		
            return maxid;
		} catch (ParserConfigurationException e) {
			LogUtil.d("ParserConfigurationException"+e.getMessage());
		} catch (SAXException e) {
			LogUtil.d("SAXException"+e.getMessage());
		} catch (IOException e) {
			LogUtil.d("IOException"+e.getMessage());
		}
		return mxId;
	}

	/**
	 * Evaluates the XPath expression against source and returns the first matching node, or null
	 * when nothing matches or the expression is invalid; a new XPath object is built on each call.
	 */
	public static Node selectSingleNode(final String express, Element source) {
		Node result = null;
		XPathFactory xpathFactory = XPathFactory.newInstance();
		XPath xpath = xpathFactory.newXPath();
		try {
			result = (Node) xpath.evaluate(express, source,
					XPathConstants.NODE);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除节点与子节点
	 */
	public void deleteXmlTag(String xmlTag,String xmlTagAttr,String xmlTagAttrValue,File file) {
		// Removes elements named xmlTag, found at any depth, whose xmlTagAttr attribute equals
		// xmlTagAttrValue, then writes the whole document back over file even when nothing
		// matched. Any exception is logged and not rethrown.
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = db.parse(file);
			// 获取根节点
			doc.normalize();
			Element root = doc.getDocumentElement();
			// 获取节点以确定要删除的节点
			NodeList ndlist = doc.getElementsByTagName(xmlTag);
			if (ndlist != null && ndlist.getLength() > 0) {
				for (int i = 0; i < ndlist.getLength(); i++) {
					Element user = (Element) ndlist.item(i);
					// 比较每个节点的属性值
					if(user.getAttribute(xmlTagAttr).equals(xmlTagAttrValue)){
					// A lone match is removed through the root element, so it must be a direct
					// child of the root; with several matches each one is removed from its own
					// parent.
					if (ndlist.getLength() == 1) {
						root.removeChild(user);
					} else {
						Node n = user.getParentNode();
						n.removeChild(user);
					}
					}
				}
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (Exception e) {
			LogUtil.e("ParserConfigurationException" + e.getMessage());
			e.printStackTrace();
		}
	}

}
