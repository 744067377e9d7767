/*
 * Holds a pushed message. readBody fills title, content and the extra pairs from the body in that
 * order, and writeBody emits the same layout. Fields start empty, so a response never given a body
 * reports "" and no pairs.
 */
package com.ixlerex.push.protocol.response;

import com.ixlerex.push.protocol.header.Header;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message pushed to the client. Body: title, content, u16 count, then count name/value pairs.
 */
public class SendMessageResponse extends Response {
	private String title = "";
	private String content = "";
	private List<Dict> dicts = new ArrayList<Dict>();

	public SendMessageResponse(Header header) {
		super(header);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Dict> getDicts() {
		return dicts;
	}

	public void setDicts(List<Dict> dicts) {
		this.dicts = dicts;
	}

	@Override
	protected void readBody(DataInputStream in) throws IOException {
		title = in.readUTF();
		content = in.readUTF();
		// The count is unsigned 16-bit, 0 to 65535. With 0 the list stays empty, and a body
		// holding fewer pairs than counted throws EOFException.
		int n = in.readUnsignedShort();
		dicts = new ArrayList<Dict>(n);
		for (int i = 0; i < n; i++) {
			dicts.add(new Dict(in.readUTF(), in.readUTF()));
		}
	}

	@Override
	protected void writeBody(DataOutputStream out) throws IOException {
		// Null fields are written as empty strings, so the reader always finds a length prefix.
		out.writeUTF(title == null ? "" : title);
		out.writeUTF(content == null ? "" : content);
		int n = dicts == null ? 0 : dicts.size();
		out.writeShort(n);
		for (int i = 0; i < n; i++) {
			Dict d = dicts.get(i);
			out.writeUTF(d.getName() == null ? "" : d.getName());
			out.writeUTF(d.getValue() == null ? "" : d.getValue());
		}
	}

	@Override
	public String toString() {
		return "SendMessageResponse [title=" + title + ", content=" + content + ", dicts=" + dicts + "]";
	}
}
