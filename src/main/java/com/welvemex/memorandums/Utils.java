/*
 * Loads an image from a content URI into an ImageView at a reduced size, and saves the view's
 * current image as a PNG through the app's content provider. loadBitmap stores the decoded Bitmap
 * in the view's tag, and saveBitmap reads that same tag, so a view must first be filled by
 * loadBitmap. The class also holds shared date formats and size constants.
 */
package com.welvemex.memorandums;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class Utils {
	public static final Uri CONTENT_URI = Uri.parse("content://com.welvemex.memorandums/diary");	// ユーザ用画像用

	public static SimpleDateFormat sFmt = new SimpleDateFormat("yyyy/MM/dd (E)");
	public static SimpleDateFormat ymFmt = new SimpleDateFormat("yyyy/MM");

	public static int SAVE_FITSIZE = 512;	// PNG保存時のサイズ
	public static int DISP_FITSIZE = 96;	// 画面表示時のサイズ

	// 指定したイメージビューに画像データをロードする
	public static boolean loadBitmap(Context context, ImageView imageView, Uri uri, int dispSize) {
		InputStream input = null;

		try {
			// The tag holds the bitmap from an earlier load. It is recycled to free its pixels,
			// and the view is cleared so it never draws a recycled bitmap.
			Bitmap bitmap = (Bitmap)imageView.getTag();
			if (bitmap != null) {
				bitmap.recycle();
				imageView.setTag(null);
				imageView.setImageBitmap(null);
			}

			if (uri == null) {
				return false;
			}

			input = context.getContentResolver().openInputStream(uri);
			BitmapFactory.Options bOption = new BitmapFactory.Options();
			bOption.inJustDecodeBounds = true;
			// This first pass reads only the size into outWidth and outHeight and uses up the
			// stream, so a second stream is opened for the real decode.
			BitmapFactory.decodeStream(input, null, bOption);
			input.close();
			input = null;
			// Example: a 1000x750 image with dispSize 96 gives 1000/96+1 = 11 and 750/96+1 = 8, so
			// the larger value, 11, is used as the sample size. A dispSize of 0 throws, and the
			// catch turns that into false.
			int xRatio = bOption.outWidth / dispSize + 1;
			int yRatio = bOption.outHeight / dispSize + 1;

			input = context.getContentResolver().openInputStream(uri);
			bOption.inSampleSize = Math.max(xRatio, yRatio);
			bOption.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(input, null, bOption);
			imageView.setTag(bitmap);
			imageView.setImageBitmap(bitmap);
			return true;
		} catch (Exception e) {
			Log.d("Chapter07", "loadBitmap", e);
		} finally {
			// 後始末
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					;
				}
			}
		}

		return false;
	}

	// 指定したイメージビューに貼り付けている画像データを保存する
	public static Uri saveBitmap(Context context, long date, ImageView imageView) {
		Bitmap writeBitmap = null;
		Bitmap[] dispBitmap = null;
		OutputStream output = null;
		Uri withId = null;
		boolean stampFlag = false;

		try {
			if (imageView.getTag() == null) {
				return null;
			}
			Bitmap bitmap = (Bitmap)imageView.getTag();
			// Only this copy is compressed and then recycled, so the bitmap in the view's tag
			// stays usable after saving.
			writeBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);	// 編集可能な形式のBitmapにする

			String fname = "img"+date+".png";
			Log.d("memorandums","fname=" +fname);
			// 画像を格納する
			withId = Uri.withAppendedPath(Utils.CONTENT_URI, "/imageurl/" + fname);
			// write png 
			output = context.getContentResolver().openOutputStream(withId, "w");
			// PNG is lossless, so the quality value 100 does not change the output.
			writeBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

			return withId;
		} catch (Exception e) {
			Log.e("Chapter07", "saveBitmap", e);
		} finally {
			// 後始末
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {
					;
				}
			}
			if (stampFlag) {
				for (Bitmap bitmap : dispBitmap) {
					bitmap.recycle();
				}
			}
			// This also runs after a successful return, because finally executes after the return
			// inside try.
			if (writeBitmap != null) {
				writeBitmap.recycle();
			}
		}

		return null;
	}

	/**
	 * True for null or a zero-length string.
	 */
	public static boolean isNullOrZeroLength(String str) {
		return TextUtils.isEmpty(str);
	}

}
