/*
 * Maps a file extension to one of eight integer kinds through one shared, stateless instance.
 * getIconType upper-cases the input before matching, so "pdf", "Pdf" and "PDF" all give TYPE_PDF.
 * A null extension, or one not listed, falls to TYPE_OTHER.
 */
package com.jalrolix.dmscore.util.icon;

/**
 * The kind of a file by its extension (upper case, without the dot), which picks its icon's
 * colour (FileIconFactory).
 */
public class FileIconResolver {

	public static final int TYPE_OTHER = 0;
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_SHEET = 2;
	public static final int TYPE_SLIDES = 3;
	public static final int TYPE_PDF = 4;
	public static final int TYPE_IMAGE = 5;
	public static final int TYPE_VIDEO = 6;
	public static final int TYPE_ARCHIVE = 7;

	/**
	 * Created once when the class loads and never replaced, so getInstance always returns this
	 * same object; the class holds no other fields, so every caller gets the same answers.
	 */
	private static final FileIconResolver INSTANCE = new FileIconResolver();

	public static FileIconResolver getInstance() {
		return INSTANCE;
	}

	public int getIconType(String ext) {
		if (ext == null) {
			return TYPE_OTHER;
		}
		// Matching is on exact strings after upper-casing. An extension passed with its dot, such
		// as ".pdf", matches no case and gives TYPE_OTHER, as does one with surrounding spaces.
		switch (ext.toUpperCase()) {
		case "DOC":
		case "DOCX":
		case "TXT":
		case "RTF":
			return TYPE_TEXT;
		case "XLS":
		case "XLSX":
		case "CSV":
			return TYPE_SHEET;
		case "PPT":
		case "PPTX":
			return TYPE_SLIDES;
		case "PDF":
			return TYPE_PDF;
		case "JPG":
		case "JPEG":
		case "PNG":
		case "GIF":
		case "BMP":
			return TYPE_IMAGE;
		case "MP4":
		case "3GP":
		case "AVI":
		case "MOV":
			return TYPE_VIDEO;
		case "ZIP":
		case "RAR":
		case "7Z":
			return TYPE_ARCHIVE;
		default:
			return TYPE_OTHER;
		}
	}
}
