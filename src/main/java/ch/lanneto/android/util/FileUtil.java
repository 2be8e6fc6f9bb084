/*
 * Derives a file name from a URL and a FileType from that name, by string cuts alone.
 */
package ch.lanneto.android.util;

import ch.lanneto.android.types.FileType;

public final class FileUtil {

	/**
	 * The part after the last "/", e.g. "http://host/topos/a.pdf" gives "a.pdf".
	 */
	public static String extractFilenameFromURL(String url) {
		// With no "/" lastIndexOf gives -1, so the whole string comes back.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * The type from the extension, case-insensitively; "jpeg" counts as JPG and anything else is
	 * OTHER.
	 */
	public static FileType extractFileTypeFromFilename(String filename) {
		// Without a "." the whole name is taken, e.g. "README" gives OTHER; "a.JPEG" lowercases to
		// "jpeg", hence JPG.
		String extension = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase();
		if (extension.equals("pdf")) {
			return FileType.PDF;
		} else if (extension.equals("gif")) {
			return FileType.GIF;
		} else if (extension.equals("jpg") || extension.equals("jpeg")) {
			return FileType.JPG;
		}
		return FileType.OTHER;
	}
}
