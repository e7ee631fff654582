/*
 * Lets the user rotate, geotag and optionally stamp a photo in a full-size dialog, then passes the
 * edited bitmap back. Callers must set the settings, image path, initial lat/lng, stage flags and
 * listeners before showing it. If the settings are missing, onCreateView dismisses the dialog.
 * updateImage reloads the file and redraws after the first pre-draw and after each rotation or
 * location change. It applies the quarter-turn rotation and, when stamping is on, a text overlay
 * of date, lat/lng and nearest chainage. A location comes from GPS through LocationHelper or from
 * a map picker dialog; both paths feed updateLatLng, which refreshes the lat/lng and chainage
 * strings.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.ImageProcessingHelper;
import com.albevia.common.helpers.LogHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.AsyncTaskHandler;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FibreLookupParameters;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.TouchImageView;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.common.helpers.DialogHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdvancedImageEditorFragment<S extends FibreSettings> extends DialogFragment {

    private S settings;
    private TouchImageView imageView;
    private Bitmap image;
    private String dateTimeString;
    private String latLngString;
    private String chainageString;
    private ChainagePoint chainagePoint;
    /**
     * Number of 90-degree steps, kept in the range 0..3; each redraw rotates the image by 90 times
     * this value.
     */
    private int rotationPosition;
    private TextPaint textPaint;
    private boolean hasChainage;
    private LatLng initialLatLng;
    private LatLng latLng;
    private String imagePath;
    private String stage;
    /**
     * Boxed, and unboxed in onCreateView and handleSave, so it must be set before the dialog is
     * shown.
     */
    private Boolean stageExists;
    private boolean stampImage;

    private Callback cancelListenerCallback;
    private EditingCompleteInterface completeListenerCallback;
    private AsyncTaskHandler obtainLatLngFromProviderHandler;
    /**
     * Blocks a second location request while one is pending; the provider handler clears it.
     */
    private boolean isObtainingLocation;
    private LocationHelper locationHelper;
    private Button stageButton;


    public S getSettings() { return settings; }

    public void setSettings(S settings) { this.settings = settings; }

    public boolean getStampImage() { return stampImage; }

    public void setStampImage(boolean stampImage) { this.stampImage = stampImage; }

    public String getStage() {

        // A null stage reads as empty, so the save check and updateStage can rely on
        // TextUtils.isEmpty alone.
        if (stage == null)
            return "";

        return stage;
    }

    public Boolean getStageExists() { return stageExists; }

    public void setStageExists(Boolean stageExists) { this.stageExists = stageExists; }

    public void setStage(String stage) { this.stage = stage; }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public LatLng getInitialLatLng() {
        return initialLatLng;
    }

    public void setInitialLatLng(LatLng initialLatLng) {
        this.initialLatLng = initialLatLng;
    }

    public void setOnCancelListener(Callback callback) {
        cancelListenerCallback = callback;
    }

    public void setOnCompleteListener(EditingCompleteInterface callback) {
        completeListenerCallback = callback;
    }

    public LatLng getLatLng() {

        // Falls back to the initial value lazily; once a location is picked or obtained, that
        // value takes precedence.
        if (latLng == null)
            latLng = getInitialLatLng();

        return latLng;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        LogHelper.entry_log("AIEF.onActivityCreated");

        // Rebuilt by the system, the dialog is closing (see onCreateView).
        if (getSettings() == null)
            return;
        getSettings().getIsLatLngMandatory();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() == null)
            return null;

        // Back presses only show an alert, so the dialog can be left only through Save or Cancel.
        Dialog dialog = new Dialog(getActivity()) {

            @Override
            public void onBackPressed() {

                AlertHelper.showAlert(getActivity(), "Editing in progress", "Please save or cancel this photo");
            }
        };

        dialog.setTitle("Edit Photo");
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        rotationPosition = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called in onStart, after the dialog has been created.
        DialogHelper.makeDialogMaxSize(getDialog());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A dialog rebuilt by the system has none of the values set through the setters.
        if (getSettings() == null) {
            dismiss();
            return null;
        }

        View view = inflater.inflate(R.layout.advanced_image_editor_fragment, container, false);

        ((ImageButton)view.findViewById(R.id.rotateLeftButton)).setOnClickListener(this::handleRotateLeft);
        ((ImageButton)view.findViewById(R.id.rotateRightButton)).setOnClickListener(this::handleRotateRight);
        ((ImageButton)view.findViewById(R.id.selectLocationButton)).setOnClickListener(this::handleSelectLocation);
        ((Button)view.findViewById(R.id.saveButton)).setOnClickListener(this::handleSave);
        ((Button)view.findViewById(R.id.cancelButton)).setOnClickListener(this::handleCancel);
        imageView = (TouchImageView)view.findViewById(R.id.imageView);
        imageView.setMaxZoom(5.0f);

        // show the stage lookup section only when stages exist
        View stageHostView = view.findViewById(R.id.stageHost);
        // stageButton is assigned only in this branch, so updateStage may run only when stages
        // exist.
        if (getStageExists())
        {
            stageHostView.setVisibility(View.VISIBLE);
            stageButton = view.findViewById(R.id.stageButton);
            stageButton.setOnClickListener(this::handleStageLookupRequested);
        }
        else
            stageHostView.setVisibility(View.GONE);


        // we don't know the height and width of the imageView until it has been drawn
        ViewTreeObserver vto = imageView.getViewTreeObserver();

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                LogHelper.entry_log("AIEF.onCreateView.vto.onPreDraw");

                // Removing the listener first means the image is loaded once, on the first
                // pre-draw, not on every frame.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                updateImage();

                return true;
            }
        });

        // Runs before the first pre-draw, so the date, lat/lng and chainage strings are ready when
        // updateImage first stamps the image.
        loadInitialValues();

        return view;
    }

    private void handleStageLookupRequested(View view) {

        // The lookup is built from the settings' default database name; the chosen value comes
        // back through handleStageSelected.
        StandardLookupDialogFragment dialog = StandardLookupDialogFragment.instanceOf(FibreLookupParameters.getImageStage(getSettings().getDefaultDatabaseName()));

        dialog.setLookupListener(this::handleStageSelected);

        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    private void handleStageSelected(long key, String lookupVal) {

        // The lookup key is ignored; only the displayed value is kept as the stage.
        setStage(lookupVal);
        updateStage();
    }

    private void updateStage() {

        String stageVal = getStage();
        if (TextUtils.isEmpty(stageVal))
            stageVal =  "[Not Selected]";
        stageButton.setText(stageVal);
    }

    private void loadInitialValues() {

        String dateTimeFormat = "MMMM d, yyyy h:mm aa";

        // Pattern gives month name, day, year and 12-hour time with an AM/PM marker. Because this
        // is set here, the DateTime argument fallback in getDateTimeString is used only if this
        // method never ran.
        dateTimeString = DateFormatHelper.formatDate(new Date(), dateTimeFormat);
        hasChainage = ChainagePoint.chainageDbExists(getActivity());

        // Seeds the lat/lng and chainage strings from the initial location when present; otherwise
        // those lines stay absent until a location is chosen.
        if (getLatLng() != null)
            updateLatLng(getLatLng());
    }

    private void updateImage() {

        // Reloaded from the file on every redraw, so rotations and stamps never accumulate; each
        // pass starts again from the stored photo at the 1024 size limit.
        image = ImageProcessingHelper.getResizedImageFromFile(getImagePath(), 1024);

        // A mutable copy is needed because the Canvas below draws the label into the image.
        Bitmap imageCopy = ImageProcessingHelper.convertToMutable(this.getContext(), image);
        image = imageCopy;

        if (rotationPosition != 0) {

            // Position 3, for example, rotates by 270 degrees.
            image = ImageProcessingHelper.rotate(imageCopy, 90 * rotationPosition);
        }

        if (getStampImage()) {

            Canvas canvas = new Canvas(image);
            // The label bitmap matches the image size and is drawn at the origin, so the text sits
            // at the top-left of the photo.
            Bitmap labelImage = getLabelBitmap(image.getWidth(), image.getHeight());

            if (labelImage != null)
                canvas.drawBitmap(labelImage, 0, 0, null);
        }

        imageView.setImageBitmap(image);
    }

    private String getDateTimeString() {

        // fall back to the DateTime argument when no date time has been set
        if (dateTimeString == null) {

            if (getArguments() != null && getArguments().containsKey("DateTime"))
                dateTimeString = getArguments().getString("DateTime");
        }

        return dateTimeString;
    }

    private String getLatLngString() {
        return latLngString;
    }
    private String getChainageString() {
        return chainageString;
    }
    public ChainagePoint getChainagePoint() {
        return chainagePoint;
    }

    private void handleSave(View view) {

        // A stage is required only when stages exist; otherwise getStage() returns "" to the
        // listener.
        if (getStageExists() && TextUtils.isEmpty(getStage()))
        {
            AlertHelper.showAlert(getActivity(), "Stage not selected", "Please select the stage before saving the photo");
            return;
        }

        // The listener is optional; the dialog closes either way.
        if (completeListenerCallback != null) {

            // note we return the lat lng so that calling page can update ui if lat lng was obtained here
            completeListenerCallback.listen(image, getLatLng(), getChainagePoint(), getStage());
        }

        dismiss();
    }

    private void handleCancel(View view) {

        // Optional listener; the dialog closes whether or not one is set.
        if (cancelListenerCallback != null)
            cancelListenerCallback.listen();

        dismiss();
    }

    private void handleRotateLeft(View view) {

        currentImageRotatedLeft();
        updateImage();
    }

    private void currentImageRotatedLeft() {
        // Wraps below zero, so rotating left from 0 gives 3, which is 270 degrees.
        rotationPosition--;
        if (rotationPosition < 0){rotationPosition = 3;}
    }

    private void handleRotateRight(View view) {

        currentImageRotatedRight();
        updateImage();
    }

    private void currentImageRotatedRight() {
        // Wraps past 3, so four right turns return to 0.
        rotationPosition++;
        if (rotationPosition > 3){rotationPosition = 0;}
    }


    private void handleSelectLocation(View view) {

        obtainLatLngFromProvider();
    }

    private Bitmap getLabelBitmap(int width, int height) {

        TextPaint textPaint = getTextPaint();

        boolean hasContent = false;

        List<String> lines = new ArrayList<>();

        String dateTimeString = getDateTimeString();

        if (dateTimeString != null) {

            hasContent = true;
            lines.add(dateTimeString);
        }

        // The lat/lng line appears only when the settings mark lat/lng as mandatory; the date and
        // chainage lines appear whenever they are set.
        if (getSettings().getIsLatLngMandatory()) {

            String latLngString = getLatLngString();

            if (latLngString != null) {

                hasContent = true;
                lines.add(latLngString);
            }
        }

        String chainageString = getChainageString();

        // updateLatLng resets this to "" rather than null, so once any location is set this line
        // is added (possibly blank) and hasContent becomes true.
        if (chainageString != null) {

            hasContent = true;
            lines.add(chainageString);
        }

        Bitmap bitmap = null;

        if (hasContent) {

            String text = "";

            // build up the string we want to output
            for (String line: lines) {

                // Lines are joined with CRLF; date, lat/lng and chainage give
                // "date\r\nlatlng\r\nchainage".
                if (!TextUtils.isEmpty(text))
                    text = String.format("%s\r\n%s", text, line);
                else
                    text = line;
            }

            // A transparent bitmap the size of the photo; StaticLayout wraps the text at the full
            // width, starting at the top-left.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            StaticLayout textLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            textLayout.draw(canvas);
        }

        return bitmap;
    }

    private TextPaint getTextPaint() {

        // Built once and cached in the field; the text size of 32 is in raw pixels, so it does not
        // scale with screen density.
        if (textPaint == null) {

            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(getResources().getColor(R.color.photo_text));
            textPaint.setShadowLayer(2.0f, 0, 0, Color.WHITE);
            textPaint.setTypeface(Typeface.MONOSPACE);
            textPaint.setTextSize(32);
        }

        return textPaint;
    }

    protected void obtainLatLngFromProvider() {

        if (getActivity() == null)
            return;

        if (isObtainingLocation)
            return;

        // With GPS off, the map picker opens directly and no request starts, so
        // isObtainingLocation stays false.
        if (!LocationHelper.isGpsEnabled(getActivity())) {

            ToastHelper.showShortToast(getView(), "GPS Disabled. Select a location from the map");
            selectLatLngFromMap();
            return;
        }

        // Cleared again only by the provider handler, and only while locationHelper is non-null.
        isObtainingLocation = true;

        locationHelper = new LocationHelper(getActivity(), getObtainLatLngFromProviderHandler());
        locationHelper.obtainLocation();
    }

    private AsyncTaskHandler getObtainLatLngFromProviderHandler() {

        // Created once and reused for every request; it reads the current locationHelper field
        // when it fires.
        if (obtainLatLngFromProviderHandler == null) {

            obtainLatLngFromProviderHandler = new AsyncTaskHandler() {
                @Override
                public void onTaskCompleted() {

                    if (locationHelper != null) {

                        if (getActivity() == null)
                            return;

                        Location location = locationHelper.getLocation();
                        String msg;

                        // In both outcomes the map picker opens; on success it starts from the
                        // newly obtained lat/lng through getLatLng, so the user can adjust it.
                        if (location == null){

                            selectLatLngFromMap();
                            msg = "Unable to obtain your location. Select a location from the map";
                        }
                        else {

                            msg = getResources().getString(R.string.location_obtained);
                            latLng = LocationHelper.getLatLng(location);
                            updateLatLng(latLng);
                            updateImage();
                            selectLatLngFromMap();
                        }

                        ToastHelper.showShortToast(getActivity(), msg);

                        isObtainingLocation = false;
                    }

                    // Cleared so that a later completion with no pending request does nothing.
                    locationHelper = null;
                }
            };
        }

        return obtainLatLngFromProviderHandler;
    }

    private void updateLatLng(LatLng latLng) {

        this.latLng = latLng;

        latLngString = LocationHelper.getLatLngString(latLng);

        // Must follow the assignment above, because the chainage lookup reads getLatLng().
        updateChainagePointFromLatLng();
    }


    private void updateChainagePointFromLatLng() {

        LatLng pickedPoint = getLatLng();

        // Reset first so a skipped or empty lookup drops the previous point; the string becomes ""
        // rather than null.
        this.chainageString = "";
        this.chainagePoint = null;

        if (hasChainage && pickedPoint != null) {

            // Searches within the settings' chainage distance in metres; the result may be null,
            // which is checked below.
            ChainagePoint point = ChainagePoint.getNearestPoint(getActivity(), pickedPoint, getSettings().getChainageDistanceInMetres());
            this.chainagePoint = point;

            if (point != null) {

                // we need to update the chainage display

                this.chainageString = point.getLocationString();
            }
        }
    }

    private void selectLatLngFromMap() {

        LogHelper.entry_log("AIEF.selectLatLngFromMap");
        SelectPhotoLocationDialogFragment lookupDialog = new SelectPhotoLocationDialogFragment<>();

        lookupDialog.setSettings(getSettings());
        lookupDialog.setInitialLatLng(getLatLng());
        // The location chosen on the map replaces latLng, and the stamp is redrawn with the new
        // strings.
        lookupDialog.setOnSelectLocationListener((ObjectCallback<LatLng>) latLng -> {

            updateLatLng(latLng);
            updateImage(); // latlng string has changed so update the bitmap
        });
        // The child fragment manager attaches the picker to this dialog rather than to the
        // activity.
        lookupDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Receives the edited bitmap, the current lat/lng (possibly the initial one), the nearest
     * chainage point or null, and the stage ("" when none was chosen).
     */
    public interface EditingCompleteInterface
    {
        void listen(Bitmap image, LatLng latLng, ChainagePoint chainage, String stage);
    }
}
