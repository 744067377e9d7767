/*
 * Stores MessageInfo lists as XML and reads them back. serialize writes a MessageInfos root with
 * one MessageInfo element per item, holding message, boxid, time, type and channel, into the
 * app-private file MessageInfos.xml. readList opens a file by path, and parse pulls the same tags
 * back into new objects. readList finds saved data only when given the full path of that private
 * file.
 */
package com.selvaFen.Device;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.melvirex.core.entity.MessageInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * PushAlarm xml操作类，解析XML为list 和list保存为xml
 * */
public class PushHistoryXMLparse {

	public static List<MessageInfo> parse(FileInputStream is) {
		// Stays null until the start-document event. If setInput fails, null is returned; if a
		// later event fails, the items collected so far are returned.
		List<MessageInfo> messages = null;
		MessageInfo message = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 设置输入流 并指明编码方式
			parser.setInput(is, "UTF-8");
			// 产生第一个事件
			int eventType = parser.getEventType();
			// 只要不是文档结束事件，就继续循环
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					messages = new ArrayList<MessageInfo>();// 初始化集合
					break;
				case XmlPullParser.START_TAG:

					// Child tags are read only after a MessageInfo start tag, since message is
					// null otherwise.
					if (parser.getName().equals("MessageInfo")) {
						message = new MessageInfo();// 创建message对象
					} else if (parser.getName().equals("message")) {

						// nextText reads the text and leaves the parser on the end tag; the other
						// fields step once with next and take getText, which expects the element
						// to hold text.
						message.setMessage(parser.nextText());
					} else if (parser.getName().equals("boxid")) {
						parser.next();
						message.setBoxid(parser.getText());
					} else if (parser.getName().equals("time")) {
						parser.next();
						message.setTime(parser.getText());
					} else if (parser.getName().equals("type")) {
						parser.next();
						// Type must be decimal text; NumberFormatException is not among the caught
						// exceptions, so it leaves this method.
						message.setType(Integer.parseInt((parser.getText())));
					} else if (parser.getName().equals("channel")) {
						parser.next();
						message.setChannel(parser.getText());
					}

					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("MessageInfo")) {
						// An item is added only on its end tag, so items keep the order they have
						// in the file.
						messages.add(message);
						message = null;
					}
					break;
				}
				// 进入下一个元素并触发相应事件
				eventType = parser.next();

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("解析数据list", "解析成功！");
		return messages;

	}

	public static List<MessageInfo> readList(String path) {

		List<MessageInfo> list = new ArrayList<MessageInfo>();

		try {
			File file = new File(path);
			// A missing file is created empty and an empty list is returned without parsing; if
			// creation fails, the IOException is printed and the list stays empty.
			if (!file.exists()) {
				file.createNewFile();// 如果文件不存在就创建文件
			} else {// 如果文件存在
				FileInputStream in = new FileInputStream(file);

				// parse may return null, which then replaces the empty list.
				list = parse(in);// 解析文件赋值给list
				in.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 将 list 中的数据序列化成一个xml文件并存储
	 * 
	 * */
	public static void serialize(List<MessageInfo> list, Context context) {
		// 由android.util.Xml创建一个XmlSerializer实例
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			// 设置输出
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "MessageInfos");

			for (MessageInfo message : list) {

				serializer.startTag("", "MessageInfo");

				serializer.startTag("", "message");
				serializer.text(message.getMessage());
				serializer.endTag("", "message");

				serializer.startTag("", "boxid");
				serializer.text(message.getBoxid());
				serializer.endTag("", "boxid");

				serializer.startTag("", "time");
				// Time, type and channel are written with String.valueOf and read back as text, so
				// parse hands setTime the same string and parses type back to an int.
				serializer.text(String.valueOf(message.getTime()));
				serializer.endTag("", "time");

				serializer.startTag("", "type");
				serializer.text(String.valueOf(message.getType()));
				serializer.endTag("", "type");

				serializer.startTag("", "channel");
				serializer.text(String.valueOf(message.getChannel()));
				serializer.endTag("", "channel");

				serializer.endTag("", "MessageInfo");

			}

			serializer.endTag("", "MessageInfos");
			serializer.endDocument();

			Log.d("生成XML", writer.toString());
			String xml = writer.toString();
			// 将生成的xml文件保存在系统中，不允许其他程序操作
			FileOutputStream out = context.openFileOutput("MessageInfos.xml",
					Context.MODE_PRIVATE);
			out.write(xml.getBytes("UTF-8"));
			out.close();
			System.out.println("生成XML保存了没有");

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
