/*
 * Exercises a record screen's photo flows end to end through Robolectric with native graphics,
 * against a test server started before and stopped after each test. Menu items are clicked by id,
 * and activities started for a result are answered by hand through the shadow activity. idle
 * drains the main looper so posted fragment work completes before each check. Every picture comes
 * from one 40 x 20 JPEG, red on the left and blue on the right, so scaling, turning and stamped
 * text can be told apart by pixel colour. Saved photos are fetched through newestImage, which
 * expects the record's two existing images plus one.
 */
package com.albevia.fibre.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.albevia.fibre.classes.ImageCacheManager;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.Image;
import com.albevia.fibre.dbobjects.ImageMetadata;
import com.albevia.fibre.fragments.AdvancedImageEditorFragment;
import com.albevia.fibre.fragments.DownloadImagesFragment;
import com.albevia.fibre.fragments.ImageViewerDialogFragment;
import com.albevia.fibre.fragments.SelectPhotoLocationDialogFragment;
import com.albevia.fibre.fragments.SingleObjectMapFragment;
import com.albevia.fibre.fragments.StandardLookupDialogFragment;
import com.albevia.recover.TestSupport;
import com.albevia.recover.activities.RecoverMainActivity;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.damage.DamageActivity;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos of a record, from its screen (damage DM00001 of the Demo Shire): picked or taken, edited
 * and saved, shown on the record's map, downloaded from the server; and Find Missing Images of the
 * main screen. Bitmaps are real (native graphics), so rotation and stamping can be seen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordPhotosTest {
    /**
     * Menu item ids passed to clickMenuItem; the first four are used on the record screen,
     * FIND_MISSING_IMAGES on the main screen.
     */
    private static final int TAKE_PHOTO = 9020;
    private static final int SELECT_PHOTO = 9021;
    private static final int MAP = 9022;
    private static final int DOWNLOAD_IMAGES = 9023;
    private static final int FIND_MISSING_IMAGES = 118;

    /**
     * Built after the database is opened, so its default database is the one the tests read and
     * write.
     */
    private RecoverSettings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.openDatabase("Demo Shire");
        settings = new RecoverSettings(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void pickedPhotoIsRotatedStagedLocatedSavedAndShownOnTheRecordsMap() throws Exception {
        // Opens the record, writes the test picture to the cache folder and hands it to the editor
        // through the picker.
        DamageActivity activity = openDamage();
        File picture = writePicture(new File(activity.getCacheDir(), "picked.jpg"));
        AdvancedImageEditorFragment<?> editor = pickPicture(activity, picture);
        View view = editor.getView();

        // One right turn before staging and locating, so the saved image must come out portrait.
        view.findViewById(R.id.rotateRightButton).performClick();
        selectStage(activity, view, "After");
        LatLng fix = new LatLng(-27.4701, 152.9961);
        locateByGps(activity, editor, fix);
        view.findViewById(R.id.saveButton).performClick();
        idle();

        Image image = newestImage();
        assertEquals("After", image.Stage);
        ImageMetadata metadata = image.getImageMetadata(settings.getDefaultDatabase());
        // The GPS fix taken in the editor must be stored unchanged on the image's metadata.
        assertEquals(fix, metadata.getLatLng());
        assertEquals("Damages", metadata.TableName);
        // Only the leading lines of the comment are fixed, so the test checks the prefix with
        // startsWith.
        assertTrue(metadata.Comment, metadata.Comment.startsWith("Damage Number: DM00001\nPrimary Location: Demo Road\n"));
        // the 40 x 20 picture, scaled to 1024 wide and turned a quarter: the left (red) half on top
        Bitmap cached = ImageCacheManager.getBitmapFromCache(activity, image.ImageID);
        // Scaled to 1024 wide the picture is 1024 x 512, and the quarter turn makes it 512 x 1024
        // with red in rows 0 to 511. So row 400 is red and row 900 blue.
        assertEquals(512, cached.getWidth());
        assertEquals(1024, cached.getHeight());
        assertTrue(isRed(cached.getPixel(256, 400)));
        assertTrue(isBlue(cached.getPixel(256, 900)));
        // the copy of the picked picture is removed once saved
        assertEquals(0, activity.getCacheDir().listFiles((dir, name) -> name.startsWith("IMG_")).length);

        shadowOf(activity).clickMenuItem(MAP);
        idle();
        SingleObjectMapFragment<?, ?> map = TestSupport.fragment(activity.getSupportFragmentManager(), SingleObjectMapFragment.class);
        Marker photoMarker = null;
        // The photo's marker is told apart by its image count of one; if several matched, the last
        // one found would be kept.
        for (Marker marker : map.getMap().getMarkers()) {
            if (map.getMarkers().get(marker).getImageCount() == 1) photoMarker = marker;
        }
        assertEquals(fix, photoMarker.getPosition());
        // Exactly two markers in all: the photo's and one other.
        assertEquals(2, map.getMap().getMarkers().size());
        // Clicking the photo's marker must open the image viewer dialog.
        map.getMap().performMarkerClick(photoMarker);
        idle();
        assertNotNull(TestSupport.fragment(activity.getSupportFragmentManager(), ImageViewerDialogFragment.class));
    }

    @Test
    public void takenPhotoComesBackAsTheCamerasResult() throws Exception {
        ActivityController<DamageActivity> screen = damageScreen();
        DamageActivity activity = screen.get();
        // Gives the device one camera before any capture is asked for.
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());

        // a cancelled capture leaves nothing behind
        shadowOf(activity).clickMenuItem(TAKE_PHOTO);
        // The capture is started for a result, so the test reads the intent back from the shadow
        // and answers it itself.
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cancelled.getAction());
        // Answered as cancelled with no data; afterwards there must be no editor and no leftover
        // IMG_ file.
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(TestSupport.fragment(activity.getSupportFragmentManager(), AdvancedImageEditorFragment.class));
        assertEquals(0, activity.getCacheDir().listFiles((dir, name) -> name.startsWith("IMG_")).length);

        // the camera writes its picture to the FileProvider address it is given, and the screen,
        // rebuilt while the camera app was open, opens it
        shadowOf(activity).clickMenuItem(TAKE_PHOTO);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The address the camera must write to goes through the app's FileProvider authority
        // rather than a plain file URI.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.albevia.recover.provider", output.getAuthority());
        // Plays the camera's part by writing a JPEG of the test picture to that address before the
        // result comes back.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes to the rebuilt activity, so the capture's output address must survive
        // recreation for the editor to open it.
        activity = screen.recreate().get();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        AdvancedImageEditorFragment<?> editor = TestSupport.fragment(activity.getSupportFragmentManager(), AdvancedImageEditorFragment.class);
        selectStage(activity, editor.getView(), "Before");
        // a position asked for that comes only after the photo is saved is let go
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is requested and Save pressed before any fix exists; the fix simulated
        // afterwards must not change the saved image.
        editor.getView().findViewById(R.id.selectLocationButton).performClick();
        editor.getView().findViewById(R.id.saveButton).performClick();
        idle();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(new LatLng(-27.4701, 152.9961)));
        idle();

        // Still three images in all, so the cancelled capture added none.
        Image image = newestImage();
        assertEquals("Before", image.Stage);
        // The 40 x 20 picture is scaled to 1024 wide, with no turn applied this time.
        assertEquals(1024, ImageCacheManager.getBitmapFromCache(activity, image.ImageID).getWidth());
        assertEquals(0, activity.getCacheDir().listFiles((dir, name) -> name.startsWith("IMG_")).length);

        // rebuilt while a picked photo's position is chosen on the map, the screen comes back
        // without the editor
        editor = pickPicture(activity, writePicture(new File(activity.getCacheDir(), "picked.jpg")));
        // With GPS switched off, pressing the location button leads to choosing the position on
        // the map.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        editor.getView().findViewById(R.id.selectLocationButton).performClick();
        idle();
        activity = screen.recreate().get();
        idle();
        assertNull(TestSupport.fragment(activity.getSupportFragmentManager(), AdvancedImageEditorFragment.class));
    }

    @Test
    public void downloadImagesFetchesTheRecordsPhotosIntoTheCache() throws Exception {
        DamageActivity activity = openDamage();
        shadowOf(activity).clickMenuItem(DOWNLOAD_IMAGES);
        idle();
        DownloadImagesFragment<?> download = TestSupport.fragment(activity.getSupportFragmentManager(), DownloadImagesFragment.class);
        // Both of the record's images exist only on the server, so none counts as already on the
        // device.
        assertEquals("There are 2 images for these records: 0 already on this device, 2 to download.",
                ((TextView) download.getView().findViewById(R.id.description1)).getText().toString());
        assertEquals("1 Damage", ((TextView) download.getView().findViewById(R.id.object_summary)).getText().toString());

        download.getView().findViewById(R.id.download).performClick();
        // The test polls for the completion alert instead of idling once.
        TestSupport.waitFor(() -> "Download Complete".equals(TestSupport.alertTitle()));
        assertEquals("All 2 images downloaded", TestSupport.alertMessage());
        for (String imageID : new String[]{"1a000000-0000-4000-8000-000000000001", "1a000000-0000-4000-8000-000000000002"}) {
            // Each image is cached under its id with a .jpg name, and the server's pictures decode
            // 16 pixels wide.
            assertEquals(imageID + ".jpg", ImageCacheManager.getCacheFile(activity, imageID).getName());
            assertEquals(16, ImageCacheManager.getBitmapFromCache(activity, imageID).getWidth());
        }
        // Confirming the alert must also close the download screen.
        TestSupport.pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(TestSupport.fragment(activity.getSupportFragmentManager(), DownloadImagesFragment.class));
    }

    /**
     * The editor turns the picture in quarter turns, wrapping round, and stamps the date (and the
     * position when positions are mandatory) at the top left of the turned picture.
     */
    @Test
    public void editorTurnsInQuarterTurnsAndStampsTheTopLeft() throws Exception {
        DamageActivity activity = openDamage();
        AdvancedImageEditorFragment<?> editor = pickPicture(activity, writePicture(new File(activity.getCacheDir(), "picked.jpg")));
        View view = editor.getView();
        ImageView imageView = view.findViewById(R.id.imageView);

        // Unturned, the picture is shown 1024 x 512, so x 100 at row 400 falls in the red left
        // half.
        Bitmap shown = shown(imageView);
        assertEquals(1024, shown.getWidth());
        assertTrue(isRed(shown.getPixel(100, 400)));
        // The date fills rows 0 to 39, while rows 45 to 119 hold only picture colours as long as
        // positions are optional.
        assertTrue("the date is stamped", hasText(shown, 0, 40));
        assertFalse("no second line without mandatory positions", hasText(shown, 45, 120));

        // A left turn sends the right (blue) half to the top: 512 wide, blue at row 400 and red at
        // row 900, with the date still stamped at the new top left.
        view.findViewById(R.id.rotateLeftButton).performClick();
        shown = shown(imageView);
        assertEquals(512, shown.getWidth());
        assertTrue(isBlue(shown.getPixel(256, 400)));
        assertTrue(isRed(shown.getPixel(256, 900)));
        assertTrue(hasText(shown, 0, 40));

        // One right turn undoes it, back to 1024 wide.
        view.findViewById(R.id.rotateRightButton).performClick();
        shown = shown(imageView);
        assertEquals(1024, shown.getWidth());
        assertTrue(isRed(shown.getPixel(100, 400)));

        // Three right turns equal one left turn, so the result must match the earlier left-turned
        // picture, showing the turns wrap round after four.
        for (int turn = 0; turn < 3; turn++) view.findViewById(R.id.rotateRightButton).performClick();
        shown = shown(imageView);
        assertEquals(512, shown.getWidth());
        assertTrue(isBlue(shown.getPixel(256, 400)));
        assertTrue(isRed(shown.getPixel(256, 900)));

        // cancelled, the copy of the picked picture is removed and nothing is saved
        view.findViewById(R.id.cancelButton).performClick();
        idle();
        assertEquals(0, activity.getCacheDir().listFiles((dir, name) -> name.startsWith("IMG_")).length);
        // After the cancel the record still has only its two images.
        assertEquals(2, DbObject.getObject(Damage.class, settings.getDefaultDatabase(), Damage.C_DAMAGE_NUMBER, "DM00001").getImages(settings).size());

        // With positions mandatory, the next picked picture gets a second stamp line, which shows
        // up in rows 45 to 79.
        settings.setIsLatLngMandatory(true);
        editor = pickPicture(activity, writePicture(new File(activity.getCacheDir(), "picked.jpg")));
        assertTrue("the position is stamped below the date", hasText(shown(editor.getView().findViewById(R.id.imageView)), 45, 80));
    }

    @Test
    public void findMissingImagesRestoresCachedPhotosOfTheLostDays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both photos are cached with metadata only; only the one created on the earlier day must
        // be restored.
        String lost = "2b000000-0000-4000-8000-000000000001";
        String later = "2b000000-0000-4000-8000-000000000002";
        addCachedPhotoWithMetadata(lost, new GregorianCalendar(2019, 4, 1).getTime());
        addCachedPhotoWithMetadata(later, new GregorianCalendar(2024, 4, 1).getTime());

        RecoverMainActivity main = TestSupport.mainScreen();
        shadowOf(main).clickMenuItem(FIND_MISSING_IMAGES);
        TestSupport.waitFor(() -> "Find Missing Images".equals(TestSupport.alertTitle()));
        assertEquals("Process complete. 1 missing images found. Please synchronise to upload these images to the server.", TestSupport.alertMessage());
        Image image = Image.get(settings.getDefaultDatabase(), lost);
        // The restored image must be attached to the expected parent record and its picture must
        // load.
        assertEquals("11111111-1111-1111-1111-111111111111", image.ParentID);
        assertNotNull(image.getBitmap(context));
        assertNull(Image.get(settings.getDefaultDatabase(), later));

        TestSupport.pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // A second run finds nothing, because the restored photo now has an image record.
        shadowOf(main).clickMenuItem(FIND_MISSING_IMAGES);
        TestSupport.waitFor(() -> "Find Missing Images".equals(TestSupport.alertTitle()));
        assertEquals("Process complete. No missing images found", TestSupport.alertMessage());
    }

    private DamageActivity openDamage() {
        // For tests that never rebuild the screen; the controller is dropped.
        return damageScreen().get();
    }

    private ActivityController<DamageActivity> damageScreen() {
        // Opens the record by its _id. setup() takes the activity through create, start and
        // resume, and the controller is returned so a test can recreate the screen.
        Damage damage = DbObject.getObject(Damage.class, settings.getDefaultDatabase(), Damage.C_DAMAGE_NUMBER, "DM00001");
        Intent intent = DbObjectActivityBase.createIntent(RuntimeEnvironment.getApplication(), DamageActivity.class, damage._id, false);
        return Robolectric.buildActivity(DamageActivity.class, intent).setup();
    }

    /** Select Photo, and the device's picker hands back the picture. */
    private AdvancedImageEditorFragment<?> pickPicture(DamageActivity activity, File picture) throws Exception {
        shadowOf(activity).clickMenuItem(SELECT_PHOTO);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picture is offered through a chooser, so the started intent's action is the
        // chooser's.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // A file URI of the written picture comes back as the picker's data.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        AdvancedImageEditorFragment<?> editor = TestSupport.fragment(activity.getSupportFragmentManager(), AdvancedImageEditorFragment.class);
        // Idling is not enough, so the helper polls until the editor's image view holds a
        // drawable.
        TestSupport.waitFor(() -> ((ImageView) editor.getView().findViewById(R.id.imageView)).getDrawable() != null);
        return editor;
    }

    private void selectStage(DamageActivity activity, View editorView, String stage) throws Exception {
        editorView.findViewById(R.id.stageButton).performClick();
        idle();
        ListView list = TestSupport.fragment(activity.getSupportFragmentManager(), StandardLookupDialogFragment.class).getView().findViewById(android.R.id.list);
        // Waits until the lookup list holds three stages before searching it.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // Every row is compared by its text; if no stage matches, nothing is clicked and the
            // caller goes on unaware.
            if (((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString().equals(stage)) {
                shadowOf(list).performItemClick(position);
            }
        }
        idle();
    }

    /** The location button takes a GPS fix, then the map opens there and its Save keeps it. */
    private void locateByGps(DamageActivity activity, AdvancedImageEditorFragment<?> editor, LatLng fix) {
        // Permission is granted before the button is pressed, so the button can ask for a fix
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        editor.getView().findViewById(R.id.selectLocationButton).performClick();
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(fix));
        idle();
        // Takes the location dialog to be the editor's first child fragment.
        SelectPhotoLocationDialogFragment<?> select = (SelectPhotoLocationDialogFragment<?>) editor.getChildFragmentManager().getFragments().get(0);
        select.getView().findViewById(R.id.saveButton).performClick();
        idle();
    }

    /** A GPS fix at the point, now. */
    private static Location fix(LatLng point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private Image newestImage() {
        Damage damage = DbObject.getObject(Damage.class, settings.getDefaultDatabase(), Damage.C_DAMAGE_NUMBER, "DM00001");
        // Expects the record's two existing images plus the one just saved, and takes the saved
        // one to be listed last.
        List<Image> images = damage.getImages(settings);
        assertEquals(3, images.size());
        return images.get(2);
    }

    private void addCachedPhotoWithMetadata(String imageID, Date createdOn) throws Exception {
        // Named by the image id plus .jpg, the form the download test shows cached images take.
        File file = new File(ImageCacheManager.getImageCacheFolder(RuntimeEnvironment.getApplication()), imageID + ".jpg");
        writePicture(file);
        ImageMetadata metadata = new ImageMetadata();
        metadata.ImageID = imageID;
        metadata.CreatedBy = "demo";
        metadata.CreatedOn = createdOn;
        metadata.SiteName = "Demo Shire";
        // Only metadata is saved here, with no image record, which is left for Find Missing Images
        // to create.
        metadata.save(settings);
    }

    /** 40 x 20: the left half red, the right half blue. */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Erasing to blue and then painting columns 0 to 19 red gives two 20 x 20 halves.
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, Color.RED);
        }
        return bitmap;
    }

    private static File writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Even at quality 100, JPEG shifts colours slightly, which the loose thresholds of
            // isRed and isBlue absorb.
            picture().compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static Bitmap shown(ImageView imageView) {
        // Works only while the image view shows a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    private static boolean isRed(int pixel) {
        // A channel above 200 with the other two below 60 still counts as red after JPEG noise.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60 && Color.green(pixel) < 60;
    }

    /**
     * Whether a row between the two has a pixel of neither picture colour (the stamp's text), left
     * of where the two halves meet.
     */
    private static boolean hasText(Bitmap bitmap, int fromRow, int toRow) {
        for (int y = fromRow; y < toRow; y++) {
            // Only x 0 to 399 is scanned: in an unturned 1024-wide picture the halves meet at x
            // 512, where compression blurs pixels into neither colour.
            for (int x = 0; x < 400; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (!isRed(pixel) && !isBlue(pixel)) return true;
            }
        }
        return false;
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as fragment transactions and posted
        // callbacks, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
