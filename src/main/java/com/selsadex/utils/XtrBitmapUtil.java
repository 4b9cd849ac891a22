package com.selsadex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selsadex.R;

import java.util.Locale;

/**
 * Bitmap helpers: the background blur, decoding stored image bytes, and the drawables shown for a
 * document type or in place of a family member's photo.
 */
public class XtrBitmapUtil {

	/**
	 * Blurred copy of the bitmap. The copy is scaled down to a quarter first, then each colour
	 * channel gets a box blur of the given radius across the rows and then down the columns.
	 * Returns null for a null bitmap.
	 */
	public static Bitmap fastblur(Context context, Bitmap source, int radius) {
		if (source == null) {
			return null;
		}
		int width = Math.max(1, source.getWidth() / 4);
		int height = Math.max(1, source.getHeight() / 4);
		Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] temp = new int[pixels.length];
		boxBlur(pixels, temp, width, height, radius, 1, width);
		boxBlur(temp, pixels, height, width, radius, width, 1);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * One blur pass over lines of length len: step moves along a line, lineStep from one line to
	 * the next. Each output pixel is the mean of the 2 * radius + 1 pixels around it, the edge
	 * pixels repeating past the ends.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		int window = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = in[base + clamp(i, len) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				int add = in[base + clamp(i + radius + 1, len) * step];
				int drop = in[base + clamp(i - radius, len) * step];
				a += (add >>> 24) - (drop >>> 24);
				r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
				g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
				b += (add & 0xff) - (drop & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : i >= len ? len - 1 : i;
	}

	/**
	 * Null for null or empty bytes, or bytes that are no image.
	 */
	public static Bitmap getBitmapFromBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Icon for a file extension, in any case; unknown extensions get the document icon.
	 */
	public static int getDocumentTypeImage(String extension) {
		String ext = extension == null ? "" : extension.trim().toLowerCase(Locale.US);
		switch (ext) {
			case "pdf":
				return R.drawable.ic_file_pdf;
			case "xls":
			case "xlsx":
			case "csv":
				return R.drawable.ic_file_xls;
			case "txt":
				return R.drawable.ic_file_txt;
			case "htm":
			case "html":
				return R.drawable.ic_file_html;
			case "jpg":
			case "jpeg":
			case "png":
			case "gif":
			case "bmp":
			case "webp":
				return R.drawable.ic_file_mg;
			default:
				return R.drawable.ic_file_doc;
		}
	}

	/**
	 * Placeholder for a member without a photo. Grandparents, parents, sons and daughters (also
	 * step- and in-law forms) have their own; any other relation falls back on the gender, male
	 * like a father and female like a mother, and the profile icon when that is unknown too.
	 */
	public static int getFamilyPlaceHolder(String relation, String gender) {
		String rel = relation == null ? "" : relation.toLowerCase(Locale.US).replace(" ", "");
		if (rel.contains("grandfather")) {
			return R.drawable.ic_placeholder_grandfather;
		} else if (rel.contains("grandmother")) {
			return R.drawable.ic_placeholder_grandmother;
		} else if (rel.contains("father")) {
			return R.drawable.ic_placeholder_father;
		} else if (rel.contains("mother")) {
			return R.drawable.ic_placeholder_mother;
		} else if (rel.contains("daughter")) {
			return R.drawable.ic_placeholder_daughter;
		} else if (rel.contains("son")) {
			return R.drawable.ic_placeholder_son;
		} else if ("Male".equalsIgnoreCase(gender)) {
			return R.drawable.ic_placeholder_father;
		} else if ("Female".equalsIgnoreCase(gender)) {
			return R.drawable.ic_placeholder_mother;
		}
		return R.drawable.ic_profile;
	}
}
