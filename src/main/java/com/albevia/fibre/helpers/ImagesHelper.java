package com.albevia.fibre.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.albevia.common.factories.AlbumStorageDirFactory;
import com.albevia.common.factories.FroyoAlbumDirFactory;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.Base64Helper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.FileHelper;
import com.albevia.common.helpers.ImageProcessingHelper;
import com.albevia.common.helpers.IntentHelper;
import com.albevia.common.helpers.LogHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.Image;
import com.albevia.fibre.fragments.AdvancedImageEditorFragment;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Android helper for camera capture, image editing and saving images against a parent record. One
 * instance keeps per-operation state (photo path, database, parent ids, callbacks), so it handles
 * one capture or edit at a time.
 */
public class ImagesHelper<S extends FibreSettings> {

    public static final String EXIF_TAG_USER_COMMENT = "UserComment";

    public static final int STANDARD_COMPRESSION_MAX_DIMENSION = 1024;
    public static final int HIGH_COMPRESSION_MAX_DIMENSION = 512;
    private static final int IMAGE_QUALITY = 90;
    /**
     * Created on first use by getAlbumStorageDirFactory and then shared by all instances.
     */
    private static AlbumStorageDirFactory albumStorageDirFactory;
    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private final S settings;
    private String currentPhotoPath;
    private LinkedHashMap<String, String> exifTags;
    private SQLiteDatabase database;
    private Context context;
    private String parentID;
    private String parentTableName;
    private FibreSettings.ImageCompressionEnum imageCompression;
    private boolean deleteFileOnCompletion;
    private ImageMetadataInterface imageMetadata;
    private AdvancedImageEditorFragment.EditingCompleteInterface advancedImageEditComplete;
    private ObjectListener advancedImageEditCompleteCallback;


    public ImagesHelper(S settings) {
        this.settings = settings;
    }

    public static AlbumStorageDirFactory getAlbumStorageDirFactory() {
        if (albumStorageDirFactory == null) {
            albumStorageDirFactory = new FroyoAlbumDirFactory();
        }
        return albumStorageDirFactory;
    }

    /***
     * Builds the comment text stored with an image
     * @return comment text for the image
     */
    private static String getImageMetadataComments(String typeName, String typeNumber, String primaryLocation,
                                                   String location, String chainageFrom, String chainageTo){

        // Type name and number are inserted as given, while the location and chainage fields pass
        // through toEmptyIfNull first.
        return String.format("%s: %s\nPrimary Location: %s\nLocation: %s\nChainage From: %s\nChainage To: %s\n",
                                typeName,
                                typeNumber,
                                StringHelper.toEmptyIfNull(primaryLocation),
                                StringHelper.toEmptyIfNull(location),
                                StringHelper.toEmptyIfNull(chainageFrom),
                                StringHelper.toEmptyIfNull(chainageTo)
                            );
    }

    /***
     * Returns a bitmap built from a file stored at the given path
     * @param filePath local file path to the image
     * @return bitmap from the file
     */
    public static Bitmap getBitmapFromFile(String filePath){

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(filePath, options);
    }

    /***
     * Writes the given bitmap to a file
     * @param bitmap bitmap to write to file
     * @param fileName name of the file to write to
     * @param context context to find the path
     */
    public static void saveBitmapToExternalStorage (Bitmap bitmap, String fileName, Context context){

        // getExternalFilesDir returns null when shared storage is unavailable, and toString would
        // then throw before the try block is reached.
        String externalFilesPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString();
        File external = new File(externalFilesPath);
        File imageFile = new File(external, fileName);
        // Any file already at this name is removed first, so the new bitmap replaces it.
        if (imageFile.exists ())
            imageFile.delete ();
        FileOutputStream out;
        try {
            out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * Gets an icon from the specified resource then colours it with the correct colour
     * @param context context of the request
     * @param iconResource resource id for an icon to colour
     * @param accentColour true when it should get a coloured icon based on accent colour
     * @return icon from the specified resource coloured according to the type of use
     */
    public static Drawable getIcon(Context context, int iconResource, boolean accentColour){

        // The drawable is coloured in place without calling mutate(), so the filter can reach
        // other users of the same resource's shared state.
        Drawable icon = context.getResources().getDrawable(iconResource);
        colorToolbarIcon(context, icon, accentColour);
        return icon;
    }

    /***
     * Adds a colour filter for the correct color based on the type of use
     * @param context context to get theme
     * @param mutatedDrawable icon to apply colour to
     * @param accentColour - true when the colour should be highlighted
     */
    private static void colorToolbarIcon(Context context, Drawable mutatedDrawable, boolean accentColour) {

        int colour;
        if (accentColour) {
            colour = R.color.colorAccent;
        } else {
            colour = R.color.textColorPrimary;
        }

       mutatedDrawable.setColorFilter(context.getResources().getColor(colour), PorterDuff.Mode.SRC_IN);
    }

    public static Bitmap getMapMarkerBitmap(Context context, int resId) {

        if(context == null) return null;

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return bitmap;
    }

    private static void saveBitmapToJpgFile(Bitmap bitmap, String filePath) throws IOException {

        // Written at quality 100, unlike saveBitmapToExternalStorage and the capture path, which
        // use IMAGE_QUALITY (90).
        byte[] byteArray = ImageProcessingHelper.getJpegByteArrayFromBitmap(bitmap, 100);
        File file = new File(filePath);
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        fileOutputStream.write(byteArray);
        fileOutputStream.close();
    }

    /***
     * Launches the camera to take a new picture
     * @param activity activity for the result
     * @param imageFile file to save the picture in
     * @param resultCode result code for the activity response
     */
    private static void launchCamera(Activity activity, File imageFile, int resultCode) {

        final Context appContext = activity.getApplicationContext();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        }
        else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".provider", imageFile));
        }

        // This grants the camera app access to the URI it writes to. Only read permission is
        // added, not FLAG_GRANT_WRITE_URI_PERMISSION.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // These extras ask for the back camera. Camera apps are free to ignore them.
        intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
        intent.putExtra("android.intent.extras.LENS_FACING_BACK", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", false);
        activity.startActivityForResult(intent, resultCode);
    }

    private static File createImageFile(Context context) throws IOException {

        // Create an image file name
        String timeStamp = DateFormatHelper.formatDate(new Date(), "yyyyMMdd_HHmmss");
        String imageFileName = JPEG_FILE_PREFIX + timeStamp;
        // Below API 24 the photo goes in external Pictures. From 24 on it goes in the cache dir,
        // which must be covered by the FileProvider paths used in launchCamera.
        File storageDir = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) : context.getCacheDir();

        // createTempFile adds random characters after the prefix, so two captures in the same
        // second still get different names, e.g. IMG_20240101_120000123456.jpg.
        File image = File.createTempFile(
                imageFileName,
                JPEG_FILE_SUFFIX,
                storageDir
        );

        return image;
    }

    /**
     * Stores the request state in fields read later by handleBitmapEditingComplete, then shows the
     * editor dialog. Calling this again before the editor finishes overwrites that state.
     */
    public void openAdvancedImageEditor(FibreSettings.ImageCompressionEnum imageCompression, AppCompatActivity context, SQLiteDatabase database, String parentTableName,
                                        String parentID, String imagePath, boolean deleteFileOnCompletion, LatLng latLng, ImageMetadataInterface imageMetadata,
                                        ObjectListener callback, Callback onCancelCallback, boolean stampImage, boolean isStageActive) {

        LogHelper.entry_log("openAdvancedImageEditor");

        this.imageCompression = imageCompression;
        this.currentPhotoPath = imagePath;
        this.context = context;
        this.parentTableName = parentTableName;
        this.database = database;
        this.parentID = parentID;
        this.deleteFileOnCompletion = deleteFileOnCompletion;
        this.imageMetadata = imageMetadata;
        this.advancedImageEditCompleteCallback = callback;

        AdvancedImageEditorFragment imageEditorFragment = new AdvancedImageEditorFragment();
        imageEditorFragment.setStageExists(isStageActive);
        imageEditorFragment.setSettings(settings);
        imageEditorFragment.setStampImage(stampImage);
        imageEditorFragment.setImagePath(imagePath);
        imageEditorFragment.setInitialLatLng(latLng);

        imageEditorFragment.setOnCompleteListener(getAdvancedImageEditCompleteListener());
        imageEditorFragment.setOnCancelListener(onCancelCallback);

        imageEditorFragment.show(context.getSupportFragmentManager(), "AdvancedImageEditor");
    }

    private AdvancedImageEditorFragment.EditingCompleteInterface getAdvancedImageEditCompleteListener() {

        // The method reference is created once and reused, so every editor receives the same
        // listener instance.
        if(advancedImageEditComplete == null){
            advancedImageEditComplete = this::handleBitmapEditingComplete;
        }
        return advancedImageEditComplete;
    }

    /**
     * Overwrites the image file with the edited bitmap, reads it back, and saves it as Base64.
     * Metadata from a selected chainage point takes precedence over imageMetadata, and chainage to
     * is set equal to chainage from.
     */
    private void handleBitmapEditingComplete(Bitmap bitmap, LatLng crsLatLng, ChainagePoint selectedPoint, String description) {

        String typeName = "";
        String typeNumber = "";
        String primaryLocation = "";
        String location = "";
        String chainageFrom = "";
        String chainageTo = "";

        if(imageMetadata != null){
            typeName = imageMetadata.getTypeName();
            typeNumber = imageMetadata.getTypeNumber();
            primaryLocation = imageMetadata.getPrimaryLocation();
            location = imageMetadata.getLocation();
            chainageFrom = imageMetadata.getChainageFrom();
            chainageTo = imageMetadata.getChainageTo();
        }

        if(selectedPoint != null){
            primaryLocation = selectedPoint.PrimaryLocation;
            location = selectedPoint.Location;
            chainageFrom = String.valueOf(selectedPoint.Chainage);
            chainageTo = chainageFrom;
        }

        String imageComments = getImageMetadataComments(typeName, typeNumber, primaryLocation, location, chainageFrom, chainageTo);
        boolean editSaved = false;

        try
        {
            // Any setting other than None is capped at 1024 px, including cases that
            // HIGH_COMPRESSION_MAX_DIMENSION might suggest.
            switch (imageCompression)
            {
                case None:
                    break;
                default:
                    ImageProcessingHelper.resizeBitmap(bitmap, STANDARD_COMPRESSION_MAX_DIMENSION);
                    break;
            }

            // If writing fails, it is logged and no image row is saved below.
            saveBitmapToJpgFile(bitmap, currentPhotoPath);
            editSaved = true;
        }
        catch (FileNotFoundException ex)
        {
            Log.e("ImgsHlpr.advImgEdit", ex.getMessage());
        }
        catch (IOException ex)
        {
            Log.e("ImgsHlpr.advImgEdit", ex.getMessage());
        }

        String base64ImageString = null;
        try
        {
            base64ImageString = Base64Helper.encodeByteArrayToBase64String(FileHelper.getFileByteArray(new File(currentPhotoPath)));
        }
        catch (FileNotFoundException ex)
        {
            Log.e("ImgsHlpr.advImgEdit", ex.getMessage());
        }
        catch (IOException ex)
        {
            Log.e("ImgsHlpr.advImgEdit", ex.getMessage());
        }

        Image image = null;
        // No image row is saved when the write or read fails or yields empty content. The callback
        // still runs, receiving null.
        if(editSaved && !TextUtils.isEmpty(base64ImageString)){
            image = addImage(context, database, base64ImageString, "", parentID, crsLatLng, imageComments, description);
        }

        if (deleteFileOnCompletion)
        {
            deleteFile(currentPhotoPath);
        }

        // Cleared after use so a later completion cannot reuse this path.
        this.currentPhotoPath = null;

        if(advancedImageEditCompleteCallback != null){
            advancedImageEditCompleteCallback.listen(image);
        }
    }


    /**
     * Get the photo and save it, then returns the image
     * @param context Context
     * @param database Database to save the image to
     * @param linkExistingID ID of linked item
     * @param currentPhotoPath Path of current photo in storage
     * @param description Description text to save in db
     * @return Image object
     */
    private Image saveCapturedPhoto(Context context, SQLiteDatabase database, String linkExistingID, String currentPhotoPath, LatLng crsLatLng, String description) {

        Image image = null;
        this.currentPhotoPath = currentPhotoPath;

        // A null path skips saving and returns null.
        if (this.currentPhotoPath != null) {

            // Convert the image to resized base 64 string
            // Add a new photo in the database
            String base64ImageString = ImageProcessingHelper.getResizedImageFromFileAsBase64String(this.currentPhotoPath, exifTags, STANDARD_COMPRESSION_MAX_DIMENSION, IMAGE_QUALITY);

            // The temporary file is deleted even when addImage fails, so the capture cannot be
            // retried from disk.
            image = addImage(context, database, base64ImageString, "", linkExistingID, crsLatLng, null, description);

            // Delete the temporary image
            deleteFile(this.currentPhotoPath);

            this.currentPhotoPath = null;

        }

        return image;
    }

    private Image addImage(Context context, SQLiteDatabase database, String base64ImageString, String imageName, String linkExistingID, LatLng crsLatLng, String imageComments, String description) {
        // The context, database and imageName arguments are not used here; the parent table comes
        // from the field set in openAdvancedImageEditor.
        return Image.save(settings, base64ImageString, imageName, linkExistingID, parentTableName, crsLatLng, imageComments, description);
    }

    private void deleteFile(String path) {

        File file = new File(path);
        // The result of delete is ignored, so a failed delete leaves the file behind silently.
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Launch the picker activity to select an image
     * @param activity Activity to get result
     * @param resultCode int result code for the activity result processing
     */
    public void selectPictureFromDevice(Activity activity, int resultCode){

        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), resultCode);
    }

    /**
     * Returns the path the camera will write to, or null if there is no camera or the file could
     * not be created. The caller must keep this path until the activity result arrives. The
     * imageCompression argument is not used.
     */
    public String takePicture(Activity activity, int resultCode, FibreSettings.ImageCompressionEnum imageCompression){

        boolean ifCameraAvailable = IntentHelper.isCameraAvailable(activity);
        String imagePath = null;
        if (ifCameraAvailable) {
            try {
                File imageFile = createImageFile(activity);
                imagePath = imageFile.getAbsolutePath();

                launchCamera(activity, imageFile, resultCode);
            } catch (IOException e) {
                e.printStackTrace();
                currentPhotoPath = null;
                AlertHelper.showAlert(activity, "Camera Error", e.getMessage());
            }
        } else {
            ToastHelper.showLongToast(activity, activity.getResources().getString(R.string.no_camera));
        }

        return imagePath;
    }

    public interface ImageMetadataInterface {

        String getTypeName();
        String getTypeNumber();
        String getPrimaryLocation();
        String getLocation();
        String getChainageFrom();
        String getChainageTo();
    }
}
