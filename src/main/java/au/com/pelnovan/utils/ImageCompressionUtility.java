/*
 * Shrinks a photo to fit the display while keeping its aspect ratio, then rotates it by its EXIF
 * orientation tag, taking either a file path or encoded bytes. Both overloads fit the image size
 * inside the screen's width and height, let calculateInSampleSize pick a decoder subsampling,
 * decode, and then draw the decoded bitmap stretched into a new ARGB_8888 bitmap of the target
 * size. Out-of-memory and null-pointer errors are mostly printed and passed over rather than
 * thrown. The byte overload returns the app logo bitmap when a NullPointerException reaches its
 * outer handler.
 */
package au.com.pelnovan.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;

import au.com.pelnovan.R;
import au.com.pelnovan.exif.ExifInterface;

import java.io.IOException;

public class ImageCompressionUtility {

	/**
	 * This method takes an image path as a parameter and decreases its size by resolution
	 */
	public static Bitmap compressImage(Context context, String uri){
		Bitmap scaledBitmap = null;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		//first decode image dimensions only
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels, so bmp is
		// null at this point.
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(uri,options);
		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;
		float actualAspectRatio = (float) actualWidth/actualHeight;
		float requiredAspectRatio = (float) width/height;
		// Only images larger than the screen on some axis are resized. For example, a 1080x1920
		// screen (ratio 0.5625) and a 3000x4000 photo (ratio 0.75) take the second branch and give
		// 1080x1440.
		if (actualHeight>height || actualWidth>width) {
			if(actualAspectRatio < requiredAspectRatio)
			{
				actualWidth = (int) (actualWidth*((float)height/actualHeight));
				actualHeight = height;
			} else if(actualAspectRatio > requiredAspectRatio)
			{
				actualHeight = (int) (actualHeight*((float)width/actualWidth));
				actualWidth = width;
			} else
			{
				actualHeight = height;
				actualWidth = width;
			}
		}

		// options still holds the original bounds here, so the sampling compares the full size
		// with the target, which gives 3 in the example above.
		options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		try {
			bmp = BitmapFactory.decodeFile(uri, options);
		} 
		catch (OutOfMemoryError exception) {
			exception.printStackTrace();


		} catch (NullPointerException exception) {
			exception.printStackTrace();
		}
		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
			try {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try
			{
				scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,Bitmap.Config.ARGB_8888);
			} catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				try
				{
					System.gc();
					System.gc();
					System.gc();
				} catch(Exception e1)
				{
					e1.printStackTrace();
				}

				scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,Bitmap.Config.ARGB_8888);
			}

		} catch(NullPointerException exception)
		{
			exception.printStackTrace();
		}

		// After the full decode, outWidth and outHeight hold the subsampled size, so these ratios
		// stretch whatever the decoder produced to exactly the target size.
		float ratioX = (float) actualWidth / options.outWidth;
		float ratioY = (float) actualHeight / options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);   

		if (scaledBitmap != null) {
			try {
				Canvas canvas = new Canvas(scaledBitmap);
				canvas.setMatrix(scaleMatrix);
				// The bitmap is drawn centred on the target's middle, and the scale about that
				// same point makes it fill scaledBitmap.
				canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
			} catch (OutOfMemoryError exception) {
				try {
					System.gc();
				} catch (Exception e) {
					exception.printStackTrace();
				}
				Canvas canvas = new Canvas(scaledBitmap);
				canvas.setMatrix(scaleMatrix);
				canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(			Paint.FILTER_BITMAP_FLAG));

			} catch (NullPointerException exception) {
				exception.printStackTrace();
			}
		}
		//check the rotation of the image and display it properly
		
		Matrix matrix = null;
		try {
			ExifInterface exif = new ExifInterface();
			exif.readExif(uri);
			int orientation = 0;
			Integer value = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
			if(value != null){
				// EXIF orientations 6, 8 and 3 map to 90, 270 and 180 degrees, and any other
				// value, including the mirrored ones, leaves the image unrotated.
				if(value == 6)
					orientation = 90;
				else if(value == 8)
					orientation = 270;
				else if(value == 3)
					orientation = 180;
				}
			if(orientation != 0)
				matrix = rotate(new Matrix(), orientation);
			// A 90 or 270 degree rotation swaps the result's width and height, for example
			// 1080x1440 becomes 1440x1080.
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError exception){
			exception.printStackTrace();
		} catch (NullPointerException e) {}
		try {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return scaledBitmap;
	}
	
	/**
	 * Unlike the path overload, this one first does a full pixel decode to learn the size, so the
	 * image is decoded twice.
	 */
	public static Bitmap compressImage(Activity context, byte[] uri){
		Bitmap scaledBitmap = null;
		try{
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = context.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// A null array throws here on uri.length, and the outer handler catches it and returns the
		// logo bitmap.
		Bitmap bmp = BitmapFactory.decodeByteArray(uri, 0, uri.length, options);
		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;
		float actualAspectRatio = (float) actualWidth/actualHeight;
		float requiredAspectRatio = (float) width/height;
		if (actualHeight>height || actualWidth>width) {
			if(actualAspectRatio < requiredAspectRatio)
			{
				actualWidth = (int) (actualWidth*((float)height/actualHeight));
				actualHeight = height;
			} else if(actualAspectRatio > requiredAspectRatio)
			{
				actualHeight = (int) (actualHeight*((float)width/actualWidth));
				actualWidth = width;
			} else
			{
				actualHeight = height;
				actualWidth = width;
			}
		}

		options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		try {
			bmp = BitmapFactory.decodeByteArray(uri, 0, uri.length, options);
		} 
		catch (OutOfMemoryError exception) {
			exception.printStackTrace();


		}
		try {
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
			try {
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try
			{
				scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,Bitmap.Config.ARGB_8888);
			} catch(OutOfMemoryError e)
			{
				e.printStackTrace();
				try
				{
					System.gc();
					System.gc();
					System.gc();
				} catch(Exception e1)
				{
					e1.printStackTrace();
				}

				scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,Bitmap.Config.ARGB_8888);
			}

		} catch(NullPointerException exception)
		{
			exception.printStackTrace();
		}

		float ratioX = (float) actualWidth / options.outWidth;
		float ratioY = (float) actualHeight / options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);   

		if (scaledBitmap != null) {
			try {
				Canvas canvas = new Canvas(scaledBitmap);
				canvas.setMatrix(scaleMatrix);
				canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
			} catch (OutOfMemoryError exception) {
				try {
					System.gc();
				} catch (Exception e) {
					exception.printStackTrace();
				}
				Canvas canvas = new Canvas(scaledBitmap);
				canvas.setMatrix(scaleMatrix);
				canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(			Paint.FILTER_BITMAP_FLAG));

			} catch (NullPointerException exception) {
				exception.printStackTrace();
			}
		}
		//check the rotation of the image and display it properly
		
		Matrix matrix = null;
		try {
			ExifInterface exif = new ExifInterface();
			// Orientation is read from the same encoded bytes that were decoded.
			exif.readExif(uri);
			int orientation = 0;
			Integer value = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
			if(value != null){
				if(value == 6)
					orientation = 90;
				else if(value == 8)
					orientation = 270;
				else if(value == 3)
					orientation = 180;
				}
			if(orientation != 0)
				matrix = rotate(new Matrix(), orientation);
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError exception){
			exception.printStackTrace();
		} catch (NullPointerException exception){
			exception.printStackTrace();
		}
		try {
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		} catch(NullPointerException e){
			e.printStackTrace();
			Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
			scaledBitmap = defaultBitmap;
		}

		return scaledBitmap;
	}

	/**
	 * Takes the smaller of the rounded height and width ratios, then raises the sample size until
	 * the sampled pixel count is at most twice the requested pixel count. For example, 1000x1000
	 * into 100x900 gives ratios 1 and 10, so it starts at 1, and 1,000,000 pixels against a cap of
	 * 180,000 steps it up to 3 (111,111 pixels).
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1; 
		if(height > reqHeight || width > reqWidth){
			inSampleSize = Math.round((float)height / (float)reqHeight); 
			final int widthSampleSize = Math.round((float)width / (float)reqWidth);
			if(inSampleSize >= widthSampleSize) inSampleSize = widthSampleSize; 
		}
		float totalPixels = (width * height);
		final float totalReqPixelsCap = reqWidth * reqHeight * 2; 
		while(totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap){ inSampleSize++; }
		return inSampleSize;
	}

	/**
	 * setRotate replaces whatever m held with a pure rotation about the origin, and the same
	 * matrix is returned for chaining.
	 */
	private static Matrix rotate(Matrix m, int angle){
	    m.setRotate(angle);
	    return m;
	}
}
