/*
 * Keeps a step log as XML-like text in one file under the app's files folder. Every write reads
 * the whole text, changes it as a string and writes it all back. The writers (startElement,
 * addElement and its two aliases) only append tags. removeElement and endElement cut an element
 * out by plain string search, and countStaffLog counts exact StaffID elements in the raw text.
 * parseXml turns finished text into a DOM, and getElementText reads values from it. All callers
 * share one lazily created instance, and its synchronized methods lock that instance, so an
 * append's read and write are not interleaved with another synchronized call.
 */
package com.jalrolix.dmscore.util;

import android.content.Context;

import com.jalrolix.dmscore.global.GlobalInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The visit step log: XML text kept in the file daily_log.xml of the app's files folder and
 * written piece by piece (an element may stay open while steps are added to it). The readers
 * close the open elements themselves before parsing.
 */
public class XmlLogHelper {

	private static final String FILE_NAME = "daily_log.xml";
	private static XmlLogHelper instance;
	/**
	 * Starts as "" so getStaffId returns null only after a caller sets null.
	 */
	private String staffId = "";

	public static synchronized XmlLogHelper getInstance() {
		if (instance == null) {
			instance = new XmlLogHelper();
		}
		return instance;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public String getStaffId() {
		return staffId;
	}

	/**
	 * Built again on every call rather than cached, so it follows whatever context GlobalInfo
	 * returns at that moment.
	 */
	private File file() {
		Context c = GlobalInfo.getContext();
		return new File(c.getFilesDir(), FILE_NAME);
	}

	/** The log's text so far ("" when there is none). */
	public synchronized String getContent() {
		File f = file();
		// A missing file, or a directory with that name, counts as an empty log, so the first
		// append starts from "".
		if (!f.isFile()) {
			return "";
		}
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			DebugLog.error("XmlLogHelper", "cannot read " + f + ": " + e.getMessage());
			return "";
		}
	}

	private synchronized void setContent(String text) {
		// FileOutputStream opened without the append flag truncates the file, so afterwards it
		// holds exactly text; write errors are only logged.
		try (FileOutputStream out = new FileOutputStream(file())) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			DebugLog.error("XmlLogHelper", "cannot write the log: " + e.getMessage());
		}
	}

	/**
	 * Synchronized, so no other synchronized write can run between the read and the rewrite; the
	 * cost grows with the size of the log.
	 */
	private synchronized void append(String text) {
		setContent(getContent() + text);
	}

	/**
	 * & is replaced first so that the entities added next are not escaped again, e.g. "a<b&c"
	 * becomes "a&lt;b&amp;c".
	 */
	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Opens an element; it stays open until the text is closed by a reader. */
	public void startElement(String name) {
		// The name is written as given, with no end tag.
		append("<" + name + ">");
	}

	/** Writes a whole element name=value; attributes are written into the start tag when given. */
	public void addElement(String name, String value, String attributes, boolean lineBreak) {
		// A null or blank attributes string adds nothing; otherwise it is trimmed and joined with
		// one space, e.g. ("Step", "5", " id=\"2\" ", true) appends <Step id="2">5</Step> and a
		// newline. Only the value is escaped.
		String attrs = attributes == null || attributes.trim().length() == 0 ? "" : " " + attributes.trim();
		append("<" + name + attrs + ">" + escape(value) + "</" + name + ">" + (lineBreak ? "\n" : ""));
	}

	/**
	 * Same as addElement.
	 */
	public void writeElement(String name, String value, String attributes, boolean lineBreak) {
		addElement(name, value, attributes, lineBreak);
	}

	public void writeEntry(String name, String value, String attributes, boolean lineBreak) {
		addElement(name, value, attributes, lineBreak);
	}

	/** Removes the element (from its start tag to its end tag, or to the end when it is open). */
	public synchronized void removeElement(String name) {
		String s = getContent();
		// Matches only the first start tag written without attributes; a tag written by addElement
		// with attributes begins "<name " and is not found.
		int start = s.indexOf("<" + name + ">");
		if (start < 0) {
			return;
		}
		String endTag = "</" + name + ">";
		// The search begins at start, so end tags before the element are ignored, and the first
		// end tag after it closes it, e.g. removing Day from "<A><Day>x</Day>" leaves "<A>".
		int end = s.indexOf(endTag, start);
		setContent(s.substring(0, start) + (end < 0 ? "" : s.substring(end + endTag.length())));
	}

	/** Ends the day's element: it is removed, so that only one day is kept. */
	public void endElement(String name) {
		removeElement(name);
	}

	/** How many times a staff id was logged. */
	public int countStaffLog(String staffId) {
		String s = getContent();
		// The id is escaped as addElement escapes values, so it matches what addElement wrote; a
		// StaffID tag with attributes is not counted.
		String tag = "<StaffID>" + escape(staffId) + "</StaffID>";
		int n = 0;
		// Each search resumes after the whole tag, so matches never overlap.
		for (int i = s.indexOf(tag); i >= 0; i = s.indexOf(tag, i + tag.length())) {
			n++;
		}
		return n;
	}

	/** The text as a DOM document; null when it is not well formed. */
	public Document parseXml(String xml) {
		try {
			// Any failure, including a NullPointerException from getBytes when xml is null, ends
			// in the catch and gives null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			DebugLog.error("XmlLogHelper", "not XML: " + e.getMessage());
			return null;
		}
	}

	public Document parse(String xml) {
		return parseXml(xml);
	}

	/** The text of the element's first child with that name; "" when there is none. */
	public String getElementText(Element parent, String name) {
		// getElementsByTagName searches every descendant in document order, not only direct
		// children, and getTextContent joins all text beneath the match.
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() == 0 ? "" : list.item(0).getTextContent();
	}

	public String getValue(Element parent, String name) {
		return getElementText(parent, name);
	}
}
