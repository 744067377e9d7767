/*
 * Turns a device list into one XML document in memory, with one child element per field, and then
 * writes it to path in one go, creating missing parent folders. saveRecordXml and
 * savePictureRecordXml differ only in their tags and fields. Both send each value through tag and
 * the result through write. An IOException is printed and not passed to the caller.
 */
package com.selvaFen.Device;

import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * 保存设备记录: writes the device lists as XML that ReadRecord reads back.
 */
public class SaveRecord {

	public static void saveRecordXml(String path, ArrayList<Record> list) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// The document declares UTF-8 and standalone, and write turns the text into UTF-8
			// bytes to match.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Records");
			for (Record record : list) {
				serializer.startTag("", "Record");
				tag(serializer, "ShowName", record.ShowName);
				tag(serializer, "Address", record.Address);
				tag(serializer, "Port", record.Port);
				tag(serializer, "UserName", record.UserName);
				tag(serializer, "Password", record.Password);
				tag(serializer, "SerialNumber", record.SerialNumber);
				tag(serializer, "PlatformPassword", record.PlatformPassword);
				tag(serializer, "MaxChannel", record.MaxChannel);
				tag(serializer, "CurrentC", record.CurrentC);
				// The boolean is written as the text "true" or "false".
				tag(serializer, "isselectpush", String.valueOf(record.isselectpush));
				// The Channels element is always written, and it is empty when the list is empty
				// or null, so every Record element has the same shape.
				serializer.startTag("", "Channels");
				if (record.getChannels() != null) {
					for (String channel : record.getChannels()) {
						tag(serializer, "Channel", channel);
					}
				}
				serializer.endTag("", "Channels");
				serializer.endTag("", "Record");
			}
			serializer.endTag("", "Records");
			serializer.endDocument();
			// The whole document is built before the file is opened, so a failure while
			// serializing leaves the existing file as it was.
			write(path, writer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void savePictureRecordXml(String path, ArrayList<PictureRecord> list) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "PictureRecords");
			for (PictureRecord record : list) {
				serializer.startTag("", "PictureRecord");
				tag(serializer, "UserName", record.getUserName());
				tag(serializer, "UserNumber", record.getUserNumber());
				tag(serializer, "UserPassword", record.getUserPassword());
				tag(serializer, "DeviceName", record.getDeviceName());
				tag(serializer, "isselectpush", String.valueOf(record.isselectpush));
				serializer.endTag("", "PictureRecord");
			}
			serializer.endTag("", "PictureRecords");
			serializer.endDocument();
			write(path, writer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void tag(XmlSerializer serializer, String name, String text) throws IOException {
		serializer.startTag("", name);
		// A null field is written as an empty element, just as "" would be.
		serializer.text(text == null ? "" : text);
		serializer.endTag("", name);
	}

	private static void write(String path, String xml) throws IOException {
		File file = new File(path);
		// The result of mkdirs is not checked, so a folder that cannot be made shows up as the
		// exception from FileOutputStream.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// FileOutputStream opens the file truncated, so the old content is replaced, not appended
		// to.
		out.write(xml.getBytes("UTF-8"));
		out.close();
	}
}
