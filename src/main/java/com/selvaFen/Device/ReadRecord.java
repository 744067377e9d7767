/*
 * Parses the XML record files into lists of Record or PictureRecord. Both public methods share
 * read, which walks the pull parser once. A start tag named like the record tag begins a new
 * object. Other start tags inside it are passed with the parser to a Fields callback that reads
 * their text, and the matching end tag appends the object. Tags outside a record are skipped.
 */
package com.selvaFen.Device;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取设备记录: reads the lists that SaveRecord writes. A missing or unreadable file gives the
 * records read so far, at least an empty list.
 */
public class ReadRecord {

	public static ArrayList<Record> readHistoryRecord(String path) {
		return read(path, "Record", new Fields<Record>() {
			public Record create(int index) {
				Record record = new Record();
				record.setChannels(new ArrayList<String>());
				return record;
			}

			public void set(Record record, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
				// Channel texts are appended in file order, so the list keeps the saved channel
				// order.
				if (name.equals("Channel")) {
					record.getChannels().add(parser.nextText());
				} else if (!name.equals("Channels")) {
					setField(record, name, parser.nextText());
				}
			}
		});
	}

	public static ArrayList<PictureRecord> readHistoryPictureRecord(String path) {
		return read(path, "PictureRecord", new Fields<PictureRecord>() {
			public PictureRecord create(int index) {
				return new PictureRecord(index, "", "", "", "");
			}

			public void set(PictureRecord record, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
				// Text is read for every child, known or not, so the parser always moves to that
				// child's end tag; unknown names are then ignored.
				String text = parser.nextText();
				if (name.equals("UserName")) {
					record.setUserName(text);
				} else if (name.equals("UserNumber")) {
					record.setUserNumber(text);
				} else if (name.equals("UserPassword")) {
					record.setUserPassword(text);
				} else if (name.equals("DeviceName")) {
					record.setDeviceName(text);
				} else if (name.equals("isselectpush")) {
					record.isselectpush = Boolean.parseBoolean(text);
				}
			}
		});
	}

	/** Makes a record of one list and fills it from the child tags of its element. */
	private interface Fields<T> {
		T create(int index);

		void set(T record, String name, XmlPullParser parser) throws XmlPullParserException, IOException;
	}

	private static <T> ArrayList<T> read(String path, String recordTag, Fields<T> fields) {
		ArrayList<T> list = new ArrayList<T>();
		T record = null;
		try {
			XmlPullParser parser = open(path);
			if (parser == null) {
				return list;
			}
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals(recordTag)) {
						// The index is the number of records already completed, which is the
						// record's position in the returned list.
						record = fields.create(list.size());
					} else if (record != null) {
						fields.set(record, parser.getName(), parser);
					}
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(recordTag)) {
					list.add(record);
					record = null;
				}
				// After nextText the parser sits on the field's end tag, so next() continues with
				// the following tag.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static XmlPullParser open(String path) throws XmlPullParserException, IOException {
		File file = new File(path);
		// A missing or zero-length file gives null, and read turns that into an empty list.
		if (!file.exists() || file.length() == 0) {
			return null;
		}
		// The whole file is read into memory and parsed as UTF-8.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		in.readFully(data);
		in.close();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), "UTF-8");
		return parser;
	}

	private static void setField(Record record, String name, String text) {
		if (name.equals("ShowName")) {
			record.ShowName = text;
		} else if (name.equals("Address")) {
			record.Address = text;
		} else if (name.equals("Port")) {
			record.Port = text;
		} else if (name.equals("UserName")) {
			record.UserName = text;
		} else if (name.equals("Password")) {
			record.Password = text;
		} else if (name.equals("SerialNumber")) {
			record.SerialNumber = text;
		} else if (name.equals("PlatformPassword")) {
			record.PlatformPassword = text;
		} else if (name.equals("MaxChannel")) {
			record.MaxChannel = text;
		} else if (name.equals("CurrentC")) {
			record.CurrentC = text;
		} else if (name.equals("isselectpush")) {
			// parseBoolean gives true only for "true", ignoring case; any other text is false.
			record.isselectpush = Boolean.parseBoolean(text);
		}
	}
}
