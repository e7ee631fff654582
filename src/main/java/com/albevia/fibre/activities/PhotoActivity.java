/*
 * Runs a full-screen camera screen that keeps a growing list of captured JPEGs, shows them as a
 * thumbnail strip and hands the list back to the caller as the activity result. The camera is
 * opened and attached to a preview in onResume and released in onPause, so flash and preview calls
 * only work while resumed. A shutter press optionally starts a location lookup and takes a
 * picture; the JPEG callback writes the file, appends a CapturedPhoto, restarts the preview,
 * rebuilds the strip and re-sets the result. An orientation listener counter-rotates the buttons
 * and thumbnails in 90° steps.
 */
package com.albevia.fibre.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.classes.FibreSettings.FlashEnum;
import com.albevia.fibre.classes.ImageCacheManager;
import com.albevia.fibre.helpers.CameraHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.helpers.LocationHelper.ObtainLocationResult;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.views.CameraPreview;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Callers read the returned photos with the static getCapturedPhotos(Intent); the boolean extra
 * keyed by INTENT_CAPTURE_LAT_LNG turns location capture off when false.
 */
public class PhotoActivity extends Activity {
	private static final String TAG = "PhotoActivity";
	public static final String EXTRA_FOLDER = "OutputFolder";
	public static final String EXTRA_CAPTURED_PHOTOS = "AddedPhotos";
	public static final String EXTRA_ADDED_LAT_LNGS = "AddedLatLngs";
	
	/**
	 * Device directions in degrees as reported by the orientation listener; getRotation maps them
	 * to the view rotation that keeps icons upright.
	 */
	private static final int UP = 0;
	private static final int RIGHT = 90;
	private static final int DOWN = 180;
	private static final int LEFT = 270;
	private static final String INTENT_CAPTURE_LAT_LNG = "CaptureLatLng";

	/**
	 * Boxed so that null means the intent extra has not been read yet.
	 */
	private Boolean captureLatLng;
	private CameraPreview cameraPreview;
	private LinearLayout galleryLayout;
	private FrameLayout frameLayout;
	private Camera camera;
	private FlashEnum flash;
	private Integer imagePadding;
	private int currentRotation;
	private ImageButton takePictureButton;
	private ImageButton toggleFlashButton;
	private ImageButton doneButton;
	private OrientationEventListener orientationEventListener;
	/**
	 * Grows by one entry per saved JPEG, in capture order; the index of a photo is what a pending
	 * location lookup uses to find it.
	 */
	private ArrayList<CapturedPhoto> capturedPhotos;
	private Camera.PictureCallback jpegCallback;
	
	/**
	 * Returns null when the intent is null or carries no photos extra; the cast is unchecked and
	 * assumes the extra was written by updateResult.
	 */
	public static ArrayList<CapturedPhoto> getCapturedPhotos(Intent intent) {
		if (intent == null)
			return null;
		return (ArrayList<CapturedPhoto>)intent.getSerializableExtra(EXTRA_CAPTURED_PHOTOS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Flash and rotation live in fields, so they survive pause/resume and are reapplied to
		// each newly opened camera by updateFlash.
		flash = FlashEnum.Auto;
		currentRotation = UP;

		frameLayout = (FrameLayout)findViewById(R.id.cameraPreview);
		galleryLayout = (LinearLayout)findViewById(R.id.gallery);
		
		doneButton = (ImageButton) findViewById(R.id.done);
		doneButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handleClickDone();
			}
		});

		toggleFlashButton = (ImageButton) findViewById(R.id.toggleFlash);
		toggleFlashButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				handleClickToggleFlash();
			};
		});

		takePictureButton = (ImageButton) findViewById(R.id.takePicture);
		takePictureButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				handleClickTakePicture();
			}
		});
		
		// The listener stays enabled for the whole activity lifetime and is disabled in onDestroy,
		// not in onPause.
		if (getOrientationEventListener().canDetectOrientation()) {
			Log.d(TAG, "Can detect orientation");
			getOrientationEventListener().enable();
		} else {
			Log.d(TAG, "Cannot detect orientation");
			getOrientationEventListener().disable();
		}

		
	}

	/**
	 * Reads the extra once and caches it; a missing extra defaults to true, so location is
	 * captured unless the caller opts out.
	 */
	public Boolean getCaptureLatLng() {
		if (captureLatLng == null)
			captureLatLng = getIntent().getBooleanExtra(INTENT_CAPTURE_LAT_LNG, true);
		return captureLatLng;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here and reopening in onResume keeps the camera free for other apps while this
		// screen is in the background.
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initialiseCamera();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// insertPhoto sizes each thumbnail from the gallery's current height, so rebuilding the
		// strip on focus gain uses the laid-out height rather than an unmeasured one.
		if (hasFocus)
			updateCameraRoll();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getOrientationEventListener().disable();
	}

	/**
	 * Order matters: the camera must exist before updateFlash writes its parameters and before the
	 * preview starts. releaseCamera clears frameLayout, so each resume adds exactly one preview
	 * view.
	 */
	private void initialiseCamera() {
		camera = CameraHelper.getCameraInstance();
		cameraPreview = new CameraPreview(this, camera);
		frameLayout.addView(cameraPreview);
		updateFlash();
		resumePreview();

	}

	/**
	 * Created lazily so that onCreate, onDestroy and the sensor callback all share one listener
	 * instance.
	 */
	public OrientationEventListener getOrientationEventListener() {
		if (orientationEventListener == null)
			orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

				@Override
				public void onOrientationChanged(int orientation) {
					handleOrientationChange(orientation);
				}
			};
		return orientationEventListener;
	}

	public FlashEnum getFlashSetting() {
		return flash;
	}

	public void setFlash(FlashEnum flash) {
		this.flash = flash;
	}

	private void handleClickTakePicture() {
		captureImageAndCurrentLocation();
	}
	
	private void handleClickDone() {
		finish();
	}

	/**
	 * Cycles Auto → On → Off → Auto, then pushes the new mode to both the button icon and the
	 * camera.
	 */
	private void handleClickToggleFlash() {
		// Toggle to the next flash mode.
		switch (getFlashSetting()) {
		case Auto:
			setFlash(FlashEnum.On);
			break;
		case On:
			setFlash(FlashEnum.Off);
			break;
		case Off:
			setFlash(FlashEnum.Auto);
			break;
		default:
			break;
		}
		
		updateFlash();
	}

	/**
	 * Keeps the button icon and the camera's flash parameter in step; any value other than On or
	 * Off is treated as Auto. Needs an open camera, so it must not run between onPause and
	 * onResume.
	 */
	private void updateFlash() {
		int resource;
		String flashMode;
		
		switch (getFlashSetting()) {
		case On:
			resource = R.drawable.ic_flash_on;
			flashMode = Camera.Parameters.FLASH_MODE_ON;
			break;
		case Off:
			resource = R.drawable.ic_flash_off;
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
			break;
		case Auto:
		default:
			resource = R.drawable.ic_flash_auto;
			flashMode = Camera.Parameters.FLASH_MODE_AUTO;
			break;
		}

		toggleFlashButton.setImageDrawable(getResources().getDrawable(resource));
		Camera.Parameters params = camera.getParameters();
		params.setFlashMode(flashMode);
		camera.setParameters(params);
	}

	/**
	 * Only a change to a different 90° step triggers an animation, so small wobbles inside one
	 * sector do nothing.
	 */
	private void handleOrientationChange(int orientation) {
		int currentOrientation = getCurrentOrientation();
        Integer preferredOrientation = getPreferredOrientation(orientation);
        
        if (preferredOrientation == null)
        	return;
        
        if (preferredOrientation == getCurrentOrientation())
        	return;
        
        rotateAssets(currentOrientation, preferredOrientation);
        
        setCurrentOrientation(preferredOrientation);
	}

	/**
	 * Removing the frame's children drops the preview bound to the released camera.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}

		frameLayout.removeAllViews();
	}

	/**
	 * One callback instance is created and reused for every shot.
	 */
	public Camera.PictureCallback getJpegCallback() {
		if (jpegCallback == null) {
			jpegCallback = new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					handlePictureTaken(data);
				}
			};
		}
		
		return jpegCallback;
	}
	
	/**
	 * Location lookup is started before the shutter so it runs while the picture is taken; any
	 * exception from either step is only printed, and nothing is saved for that press.
	 */
	private void captureImageAndCurrentLocation() {
		try {
			if (getCaptureLatLng()) {
				captureLatLng();
			}
			
			captureImage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void captureImage() {
		camera.takePicture(new Camera.ShutterCallback() {
			// Shutter sound.
			public void onShutter() {
				playShutterSoundIfRequired();
			}
		}, null, getJpegCallback());
	}
	
	private void captureLatLng() {
		// The index is taken before the shot, so it is the position the new photo will have once
		// handlePictureTaken appends it. If the location arrives before the JPEG is saved, get
		// throws IndexOutOfBoundsException, which handleLocationObtained logs, and that photo
		// keeps no coordinates.
		final int newImageIndex = getCapturedPhotos().size();
		LocationHelper locationHelper = new LocationHelper(PhotoActivity.this);
		locationHelper.obtainLocation(new ObjectCallback<ObtainLocationResult>() {
			@Override
			public void listen(ObtainLocationResult result) {
				handleLocationObtained(newImageIndex, result);
			}
		});
	}

	/**
	 * Stores the coordinates on the photo object already in the list; a null result or a location
	 * with no LatLng leaves the photo without a position.
	 */
	private void handleLocationObtained(int newImageIndex, ObtainLocationResult result) {
		if (result == null)
			return;
		
		LatLng latLng = LocationHelper.getLatLng(result.location);
		if (latLng == null)
			return;

		try {
			CapturedPhoto capturedPhoto = getCapturedPhotos().get(newImageIndex);
			if (capturedPhoto == null)
				return;
			capturedPhoto.setLatLng(latLng);
		} catch (IndexOutOfBoundsException e) {
			Log.e("handleLocationObtained", e.getMessage());
		}
	}
	
	/**
	 * Only when the ringer is in normal mode; silent and vibrate modes skip the sound.
	 */
	private void playShutterSoundIfRequired() {
		AudioManager audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FLAG_PLAY_SOUND);
	}

	/**
	 * Four 60° sectors centred on 0, 90, 180 and 270 map to a direction; the 30° gaps between them
	 * return null, so the current direction holds until the device is clearly turned. For example
	 * 45 returns null and 100 returns RIGHT. A reading of -1 also satisfies orientation < 30 and
	 * yields UP.
	 */
	private Integer getPreferredOrientation(int orientation) {
		if (orientation >= 330 || orientation < 30)
            return UP;
        else if (orientation >= 60 && orientation < 120)
            return RIGHT;
        else if (orientation >= 150 && orientation < 210)
            return DOWN;
        else if (orientation >= 240 && orientation < 300)
            return LEFT;
        
        return null;
	}

	private int getCurrentOrientation() {
		return currentRotation;
	}

	public void setCurrentOrientation(int value) {
		currentRotation = value;
	}

	private void resumePreview() {
		camera.startPreview();
	}

	/**
	 * Computed once via ResourcesHelper from the value 4 and cached for all thumbnails.
	 */
	private int getImagePadding() {
		if (imagePadding == null)
			imagePadding = ResourcesHelper.getActualPixelsInt(this, 4);
		return imagePadding.intValue();
	}

	/**
	 * Builds a square thumbnail that fits the gallery's height: the side is the height less four
	 * paddings, and the top and bottom margins of two paddings each take up exactly that space.
	 * With a 200 px gallery and 8 px padding the image is 168×168.
	 */
	private View insertPhoto(String filePath) {
		int padding = getImagePadding();
		int width = galleryLayout.getHeight();
		
		width -= (padding*4);
		Bitmap bitmap = decodeSampledBitmapFromUri(filePath, width, width);

		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageBitmap(bitmap);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
		layoutParams.setMargins(padding, padding*2, padding, padding*2);
		imageView.setLayoutParams(layoutParams);
		return imageView;
	}

	/**
	 * Two passes over the file: the first reads only the dimensions into options, the second
	 * decodes pixels scaled down by the computed sample size, so a full-size photo is never loaded
	 * just for a thumbnail.
	 */
	public Bitmap decodeSampledBitmapFromUri(String filePath, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The ratio is taken from the shorter side only, with rounding. For a 4000×3000 photo and a
	 * 168 px target, width > height so inSampleSize = round(3000/168) = 18. An image no larger
	 * than the target in either side keeps 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    if (height > reqHeight || width > reqWidth) {
	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio;
	        final int widthRatio;
	        if (width > height) {
	        	heightRatio = Math.round((float) height / (float) reqHeight);
	            inSampleSize = heightRatio;
	        } else {
	        	widthRatio =  Math.round((float) width / (float) reqWidth);
	            inSampleSize = widthRatio;
	        }
	    }
	
	    return inSampleSize;
	}
	
	/**
	 * Each control is first snapped to the old angle and then animated to the new one, so the turn
	 * starts from a known position even if a previous animation was cut short. Thumbnails in the
	 * strip rotate with the buttons.
	 */
	private void rotateAssets(int from, int to) {
		float rotateFrom = getRotation(from);
		float rotateTo = getRotation(to);
		rotateFrom = getRotateFrom(rotateFrom, rotateTo);
		rotateTo = getRotateTo(rotateFrom, rotateTo);

		List<View> buttons = new ArrayList<View>();
		buttons.add(takePictureButton);
		buttons.add(doneButton);
		buttons.add(toggleFlashButton);

		for(int i=0; i < galleryLayout.getChildCount(); i++) {
			View child = galleryLayout.getChildAt(i);
			if (child instanceof ImageView)
				buttons.add(child);
			
		}
		
		for(View button: buttons) {
			button.setRotation(rotateFrom);
			button.animate().rotation(rotateTo).setDuration(125).start();
		}
	}
	
	/**
	 * Compares already-mapped view angles: going from 0 to 270 (a device turn to RIGHT) starts at
	 * 360 instead, so the animation turns 90° rather than 270° the other way.
	 */
	private float getRotateFrom(float rotateFrom, float rotateTo) {
		if (rotateFrom == UP && rotateTo == LEFT)
			return 360;
		return rotateFrom;
	}

	/**
	 * The mirror case: going from 270 back to 0 ends at 360, again a 90° turn. If getRotateFrom
	 * already changed the start to 360 this test fails and the target is left alone.
	 */
	private float getRotateTo(float rotateFrom, float rotateTo) {
		if (rotateFrom == LEFT && rotateTo == UP)
			return 360;
		
		return rotateTo;
	}
	
	/**
	 * Views rotate against the device: a device turned RIGHT (90) needs the icons at 270, LEFT
	 * (270) needs 90; UP and DOWN keep 0 and 180.
	 */
	private float getRotation(int direction) {
		switch (direction) {
		case RIGHT:
			return 270;
		case LEFT:
			return 90;
		}
		
		return direction;
	}
	
	private void handlePictureTaken(byte[] data) {
		try
		{
			// The file name is the current time in milliseconds, so each shot gets its own file in
			// the image cache folder.
			String filename = String.format("%d.jpg", System.currentTimeMillis());
			File outStream = getOutputFolder();
			File imageFile = new File(outStream, filename);
			FileOutputStream outStream1 = new FileOutputStream(imageFile);
			outStream1.write(data);
			outStream1.close();
			Log.d("Log", "onPictureTaken - wrote bytes: " + data.length);
			Date now = new Date();
			
			// The photo is stored without a location; a pending lookup from captureLatLng may fill
			// it in later through its index.
			CapturedPhoto capturedPhoto = new CapturedPhoto(imageFile, now, null); 
			getCapturedPhotos().add(capturedPhoto);
			
			// The camera stops its preview after takePicture, so it is restarted here before the
			// next shot. The result intent is rewritten after every photo, so leaving through Done
			// or Back returns everything taken so far.
			resumePreview();
			updateCameraRoll();
			updateResult();
			
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private File getOutputFolder() {
		return ImageCacheManager.getImageCacheFolder(this);
	}

	/**
	 * Rebuilds the whole strip from the list, skipping entries without a file.
	 */
	private void updateCameraRoll() {
		galleryLayout.removeAllViews();
		for(CapturedPhoto capturedPhoto: getCapturedPhotos()) {
			File imageFile = capturedPhoto.getFile();
			if (imageFile != null)
				galleryLayout.addView(insertPhoto(imageFile.getAbsolutePath()));
		}
	}

	private void updateResult() {
		Intent returnValues = new Intent();
		returnValues.putExtra(EXTRA_CAPTURED_PHOTOS, getCapturedPhotos()); 
		setResult(Activity.RESULT_OK, returnValues);
	}
	
	private ArrayList<CapturedPhoto> getCapturedPhotos() {
		if (capturedPhotos == null)
			capturedPhotos = new ArrayList<CapturedPhoto>();
		return capturedPhotos;
	}
	
	/**
	 * A List over a lazily created ArrayList: every method forwards to it, and it also implements
	 * Serializable.
	 */
	public static class CapturedPhotos
		implements List<CapturedPhoto>, Serializable {
	
		private static final long serialVersionUID = 1L;
		private List<CapturedPhoto> capturedPhotos;

		private List<CapturedPhoto> getCapturedPhotos() {
			if (capturedPhotos == null)
				capturedPhotos = new ArrayList<CapturedPhoto>();
			return capturedPhotos;
		}
		

		@Override
		public boolean add(CapturedPhoto object) {
			return getCapturedPhotos().add(object);
		}

		@Override
		public void add(int index, CapturedPhoto object) {
			getCapturedPhotos().add(index, object);
		}

		@Override
		public boolean addAll(Collection<? extends CapturedPhoto> collection) {
			return getCapturedPhotos().addAll(collection);
		}

		@Override
		public boolean addAll(int index, Collection<? extends CapturedPhoto> collection) {
			return getCapturedPhotos().addAll(index, collection);
		}

		@Override
		public void clear() {
			getCapturedPhotos().clear();
		}

		@Override
		public boolean contains(Object object) {
			return getCapturedPhotos().contains(object);
		}

		@Override
		public boolean containsAll(Collection<?> collection) {
			return getCapturedPhotos().containsAll(collection);
		}

		@Override
		public CapturedPhoto get(int location) {
			return getCapturedPhotos().get(location);
		}

		@Override
		public int indexOf(Object object) {
			return getCapturedPhotos().indexOf(object);
		}

		@Override
		public boolean isEmpty() {
			return getCapturedPhotos().isEmpty();
		}

		@Override
		public Iterator<CapturedPhoto> iterator() {
			return getCapturedPhotos().iterator();
		}

		@Override
		public int lastIndexOf(Object object) {
			return getCapturedPhotos().lastIndexOf(object);
		}

		@Override
		public ListIterator<CapturedPhoto> listIterator() {
			return getCapturedPhotos().listIterator();
		}

		@Override
		public ListIterator<CapturedPhoto> listIterator(int location) {
			return getCapturedPhotos().listIterator(location);
		}

		@Override
		public CapturedPhoto remove(int location) {
			return getCapturedPhotos().remove(location);
		}

		@Override
		public boolean remove(Object object) {
			return getCapturedPhotos().remove(object);
		}

		@Override
		public boolean removeAll(Collection<?> collection) {
			return getCapturedPhotos().removeAll(collection);
		}

		@Override
		public boolean retainAll(Collection<?> collection) {
			return getCapturedPhotos().retainAll(collection);
		}

		@Override
		public CapturedPhoto set(int location, CapturedPhoto object) {
			return getCapturedPhotos().set(location, object);
		}

		@Override
		public int size() {
			return getCapturedPhotos().size();
		}

		@Override
		public List<CapturedPhoto> subList(int start, int end) {
			return getCapturedPhotos().subList(start, end);
		}

		@Override
		public Object[] toArray() {
			return getCapturedPhotos().toArray();
		}

		@Override
		public <T> T[] toArray(T[] array) {
			return getCapturedPhotos().toArray(array);
		}
	}

	/**
	 * Location is kept as two boxed doubles; both null means no location, and getLatLng builds a
	 * new LatLng on each call only when both are set.
	 */
	public static class CapturedPhoto implements Serializable {
		private static final long serialVersionUID = 1L;
		private File file;
		private Date date;
		private Double latitude;
		private Double longitude;
		
		/**
		 * Passing a null LatLng clears both coordinates.
		 */
		public CapturedPhoto(File file, Date date, LatLng latLng) {
			this.file = file;
			this.date = date;
			setLatLng(latLng);
		}
		
		public LatLng getLatLng() {
			if (latitude != null && longitude != null)
				return new LatLng(latitude, longitude);
			return null;
		}
		
		public void setLatLng(LatLng value) {
			if (value == null) {
				latitude = null;
				longitude = null;
			} else {
				latitude = value.latitude;
				longitude = value.longitude;
			}
		}
		
		public Date getDate() {
			return date;
		}
		
		public void setDate(Date value) {
			this.date = value;
		}
		
		public File getFile() {
			return file;
		}
		
		public void setFile(File value) {
			this.file = value;
		}
		
	}

}
