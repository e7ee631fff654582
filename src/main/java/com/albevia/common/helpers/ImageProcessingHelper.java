package com.albevia.common.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;

/**
 * Helper class for image processing (resizing).
 */
public class ImageProcessingHelper {

    /**
     * Pads the bitmap with white so width/height equals minAspectRatio exactly, centred, then
     * scales the longer side to maxSize. Example: 300x100 with ratio 2.0 gives a 300x150 canvas,
     * image drawn 25px down.
     */
    public static Bitmap standardiseSignature(Bitmap bitmap, double minAspectRatio, int maxSize) {
        //Required for Canvas (in order to add white background)

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int canvasWidth = bitmapWidth;
        int canvasHeight = bitmapHeight;

        double aspectRatio = (double) bitmapWidth / (double) bitmapHeight;

        // Only one dimension ever grows; a ratio above the minimum adds height, below it adds
        // width, so the original is never cropped.
        if (aspectRatio > minAspectRatio) {
            canvasHeight = (int) ((double) canvasWidth / minAspectRatio);
        } else if (aspectRatio < minAspectRatio) {
            canvasWidth = (int) ((double) canvasHeight * minAspectRatio);
        }

        // Halving centres the original; an odd difference leaves the extra pixel at the bottom or
        // right.
        int moveVertical = (canvasHeight - bitmapHeight) / 2;
        int moveHorizontal = (canvasWidth - bitmapWidth) / 2;

        Bitmap standardisedBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        // Keeps the source density so the padded bitmap draws at the same physical size as the
        // original.
        standardisedBitmap.setDensity(bitmap.getDensity());

        Canvas canvas = new Canvas(standardisedBitmap);

        //Add white background
        canvas.drawColor(Color.WHITE);

        canvas.drawBitmap(bitmap, moveHorizontal, moveVertical, null);

        // Returns a new bitmap; neither the input nor the padded canvas bitmap is recycled here.
        return resizeBitmap(standardisedBitmap, maxSize);
    }

    /**
     * Ensure that the bitmap is mutable. This is done to ensure that there is no error when
     * attempting to alter an immutable object further down the line.
     *
     * @param context   the application context.
     * @param bitmap    the bitmap to convert.
     * @return          bitmap which is mutable.
     */
    public static Bitmap convertToMutable(Context context, Bitmap bitmap) {
        // Round-trips the pixels through a memory-mapped temp file, so the original and the copy
        // never both sit on the heap at full size.
        try {
            //create a temp-file
            File tmpFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "temp.tmp");
            RandomAccessFile accessFile = new RandomAccessFile(tmpFile, "rw");

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap.Config type = bitmap.getConfig();

            //put the whole bitmap into a MappedByteBuffer
            FileChannel channel = accessFile.getChannel();
            // Maps exactly rowBytes * height bytes, the size copyPixelsToBuffer writes; mapping
            // less would overflow the buffer.
            MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * height);
            bitmap.copyPixelsToBuffer(mappedByteBuffer);
            //the original bitmap is no longer needed
            bitmap.recycle();
            // The original is recycled before the copy is made, so the caller must not use the
            // bitmap it passed in afterwards.
            System.gc();
            //create a new bitmap and copy the pixels back
            bitmap = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer left the position at the end; rewinding is needed or
            // copyPixelsFromBuffer would read nothing.
            mappedByteBuffer.position(0);
            bitmap.copyPixelsFromBuffer(mappedByteBuffer);

            //close resources
            channel.close();
            accessFile.close();

            //delete file
            tmpFile.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On an IO failure before recycle, the original (possibly immutable) bitmap is returned
        // unchanged.
        return bitmap;
    }

    /**
     * Encodes as full-quality JPEG with no line breaks; null input gives null.
     */
    public static String bitmapToString(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] bytes = output.toByteArray();
        System.gc();
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Gets the Base64 encoded string of the jpeg image at the given image file, resized to the specified max size.
     *
     * @param filePath          the file path of the image.
     * @param imageSizeMap      not used.
     * @param maxSize           the maximum dimension of the image in pixels.
     * @param outputQuality     the percentage quality of the jpeg output image (0 to 100).
     * @return                  the Base64 encoded string of the image.
     */
    public static String getResizedImageFromFileAsBase64String(String filePath, LinkedHashMap<String, String> imageSizeMap, int maxSize, int outputQuality) {
        return encodeBitmapToBase64StringAsJpg(resizeBitmap(getBitmapFromImageFile(filePath), maxSize), outputQuality);
    }

    /**
     * Resize the given bitmap image to the specified maximum dimension.
     *
     * @param bitmap    the bitmap to resize.
     * @param maxSize   the maximum dimension of the image in pixels.
     * @return          the resized bitmap.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        // A null bitmap, e.g. from a failed decode, passes straight through so call chains need no
        // separate check.
        if (bitmap == null) {
            return null;
        }

        //resize, maintaining original aspect ratio
        boolean landscape = bitmap.getWidth() > bitmap.getHeight();
        double originalAspectRatio = (double) bitmap.getWidth() / (double) bitmap.getHeight();

        //perform any required rescaling
        double actualHeight;
        double actualWidth;

        // The longer side becomes maxSize, which also enlarges images smaller than maxSize. A
        // square counts as portrait. Example: 2000x1000 at 500 gives 500x250.
        if (landscape) {
            actualWidth = maxSize;
            actualHeight = (double) actualWidth / originalAspectRatio;
        } else {
            actualHeight = maxSize;
            actualWidth = (double) actualHeight * originalAspectRatio;
        }

        //return resized bitmap
        return Bitmap.createScaledBitmap(bitmap, (int) actualWidth, (int) actualHeight, false);
    }

    /**
     * Gets the bitmap of the image at the given image file, resized to the specified max size.
     *
     * @param filePath the file path of the image.
     * @param maxSize  the maximum dimension of the image in pixels.
     * @return the resized bitmap.
     */
    public static Bitmap getResizedImageFromFile(String filePath, int maxSize) {
        return resizeBitmap(getBitmapFromImageFile(filePath), maxSize);
    }

    /**
     * Gets the bitmap of the image at the given file path.
     *
     * @param filePath  the file path of the image.
     * @return the bitmap image at the file path.
     */
    public static Bitmap getBitmapFromImageFile(String filePath) {
        // Returns null if the file cannot be decoded or every sample size up to 49 runs out of
        // memory.
        Bitmap bitmap = null;

        //ensure not too big
        BitmapFactory.Options options = new BitmapFactory.Options();

        // First pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int origDimension = Math.max(options.outWidth, options.outHeight);

        int arbitraryMultiplicationFactor = 1;
        int arbitraryMaxSize = arbitraryMultiplicationFactor * 1000;

        // Integer division gives the initial downsample factor against a 1000px target; e.g. a
        // 3500px image gives 3, anything under 2000px decodes at full size.
        int sampleSize = origDimension / arbitraryMaxSize;

        options.inInputShareable = true;
        options.inJustDecodeBounds = false;

        if (sampleSize > 1) {
            options.inSampleSize = sampleSize;
        }

        // On OutOfMemoryError, retries with a coarser sample size, giving up at 50.
        while (options.inSampleSize < 50) {
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
                break;
            } catch (OutOfMemoryError exception) {
                options.inSampleSize++;
            }
        }

        //return the bitmap
        return bitmap;
    }

    /**
     * Get the jpeg byte array from the given bitmap.
     *
     * @param bitmap        the bitmap to encode.
     * @param qualityLevel  the level of compression quality of the output image (0 to 100).
     * @return the jpeg byte array.
     */
    public static byte[] getJpegByteArrayFromBitmap(Bitmap bitmap, int qualityLevel) {
        if (bitmap == null) {
            return null;
        }

        //get byte array of jpg image
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The bitmap is passed through Bitmap.createBitmap before being compressed.
        Bitmap.createBitmap(bitmap).compress(Bitmap.CompressFormat.JPEG, qualityLevel, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Encode the given bitmap as a Base64 jpeg image string.
     *
     * @param bitmap        the bitmap to encode.
     * @param qualityLevel  the level of compression quality of the output image (0 to 100).
     * @return the encoded Base64 jpeg image string.
     */
    public static String encodeBitmapToBase64StringAsJpg(Bitmap bitmap, int qualityLevel) {
        byte[] imageBytes = getJpegByteArrayFromBitmap(bitmap, qualityLevel);
        if (imageBytes == null) {
            return null;
        }

        //return Base64 string
        return Base64Helper.encodeByteArrayToBase64String(imageBytes);
    }

    /**
     * Decodes the given Base64 jpeg image string to a bitmap.
     *
     * @param string the string to decode.
     * @return the bitmap.
     */
    public static Bitmap decodeBase64StringToBitmap(String string) {
        byte[] imageBytes = Base64Helper.decodeBase64StringToByteArray(string);
        if (imageBytes == null) {
            return null;
        }

        //get the bitmap and return
        return getBitmapFromByteArray(imageBytes);
    }

    /**
     * Gets a bitmap from the given byte array.
     *
     * @param bytes the byte array.
     * @return the bitmap.
     */
    public static Bitmap getBitmapFromByteArray(byte[] bytes) {
        //Convert bytes to bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;

        //return the bitmap
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Rotate the given bitmap right by 90 degrees.
     *
     * @param bitmap    the bitmap to rotate.
     * @return          the rotated bitmap.
     */
    public static Bitmap rotateRight(Bitmap bitmap) {
        return rotate(bitmap, 90f);
    }

    /**
     * Rotate the given bitmap left by 90 degrees.
     *
     * @param bitmap    the bitmap to rotate.
     * @return          the rotated bitmap.
     */
    public static Bitmap rotateLeft(Bitmap bitmap) {
        return rotate(bitmap, -90f);
    }

    /**
     * Rotates about the origin; createBitmap shifts the result back into positive bounds, and
     * filter=true smooths non-right angles.
     */
    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        //Matrix to store in-memory transformations
        Matrix matrix = new Matrix();

        //Set the rotation angle / degrees
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Each rotation re-encodes at quality 100, but JPEG is lossy, so repeated rotations can still
     * degrade the image.
     */
    public static String rotateRight(String string) {
        Bitmap bitmap = decodeBase64StringToBitmap(string);

        if (bitmap == null) {
            return null;
        }

        bitmap = rotateRight(bitmap);

        return encodeBitmapToBase64StringAsJpg(bitmap, 100);
    }

    public static String rotateLeft(String string) {
        Bitmap bitmap = decodeBase64StringToBitmap(string);

        if (bitmap == null) {
            return null;
        }

        bitmap = rotateLeft(bitmap);

        return encodeBitmapToBase64StringAsJpg(bitmap, 100);
    }

}
