/*
 * Shows one database object and the images located near it as bitmap markers on a Google map, with
 * an optional chainage tile overlay. Markers are rebuilt only in updateMarkersIfRequired, and only
 * when three things hold: the map has arrived, the fragment is visible, and a rebuild has been
 * flagged. setObject, setUserVisibleHint and onMapReady each try that rebuild. A rebuild fills the
 * MarkerData list, draws one map marker per entry, records each Marker against its data for click
 * lookup, and moves the camera. The host activity must implement GetImagesInterface to supply
 * image/owner pairs; clicks open an image viewer and drag ends are passed to the reposition
 * callback.
 */
package com.albevia.fibre.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.MapSymbol;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.Image;
import com.albevia.fibre.dbobjects.ImageMetadata;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.helpers.MapHelper;
import com.albevia.fibre.helpers.MarkerHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tileproviders.ChainageTileProvider;
import com.albevia.shared.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the object being shown and must supply its own position and symbol; S supplies the default
 * database and whether the application uses chainage.
 */
public class SingleObjectMapFragment<T extends LatLngDbObject, S extends FibreSettings> extends SupportMapFragment implements OnMapReadyCallback  {

    private T object;
    /**
     * Links each Marker on the map to the data it was drawn from; it is cleared and refilled on
     * every rebuild so that clicks can find a marker's images.
     */
    private HashMap<Marker, MarkerData> markers;
    /**
     * Order matters: the object's entry is added before any image entries, so images within 2
     * metres of the object join its entry rather than forming their own marker.
     */
    private List<MarkerData> markerDataList;
    private GoogleMap map;
    private S settings;
    private boolean isDraggable;
    private boolean isFragmentVisible;
    /**
     * Set by onActivityCreated and setObject and cleared only when a rebuild runs to the end; a
     * rebuild with no object returns early and leaves it set.
     */
    private boolean requiresUpdate;
    private ObjectCallback<LatLng> repositionCallback;
    private TileOverlay chainageOverlay;

    /**
     * Null means not yet computed; once worked out, the value is kept for the life of the
     * fragment.
     */
    private Boolean chainageEnabled;

    public S getSettings() {
        return this.settings;
    }

    public void setSettings(S settings) {
        this.settings = settings;
    }

    public boolean getIsDraggable() {
        return this.isDraggable;
    }

    public void setIsDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Flags a rebuild so that the first onMapReady draws the markers even if setObject ran
        // before the map existed.
        this.requiresUpdate = true;
        this.getMapAsync(this);
    }

    public LatLng getCurrentLatLng() {
        return LocationHelper.getLatLng(getCurrentLocation());
    }

    /**
     * Returns null before the map is ready, or if reading the location layer throws.
     */
    public Location getCurrentLocation() {
        if (getMap() == null) {
            return null;
        }
        Location result = null;
        try {
            result = getMap().getMyLocation();
        } catch (Exception ignored) {
        }
        return result;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
        // If the map is not ready or the fragment is hidden, this flag keeps the rebuild pending
        // until onMapReady or setUserVisibleHint.
        this.requiresUpdate = true;
        this.updateMarkersIfRequired();
    }


    /**
     * Yields null when the fragment is detached, because getActivity() is then null and the
     * instanceof test fails.
     */
    private HashMap<Image, LatLngDbObject> requestImagesFromActivity() {
        if (getActivity() instanceof GetImagesInterface) {
            return ((GetImagesInterface)getActivity()).getImages();
        }
        return null;
    }

    public interface GetImagesInterface {
        HashMap<Image, LatLngDbObject> getImages();
    }

    @Override
    public void onAttach(Activity activity) throws RuntimeException {
        // Fails at attach time instead of later, when a rebuild would ask the activity for images.
        super.onAttach(activity);
        if (!(activity instanceof GetImagesInterface)) {
            throw new RuntimeException("Activity must implement GetImagesInterface");
        }
    }

    public List<MarkerData> getMarkerDataList() {
        if (this.markerDataList == null) {
            this.markerDataList = new ArrayList<>();
        }
        return this.markerDataList;
    }

    private void updateMarkersIfRequired() {
        if (getMap() == null) {
            return;
        }

        boolean ready = this.requiresUpdate && this.isFragmentVisible;
        if (!ready) {
            return;
        }

        // clear() also removes tile overlays, so the stale overlay reference is dropped and
        // updateChainage adds a fresh one through getChainageOverlay.
        getMap().clear();
        getMarkerDataList().clear();
        getMarkers().clear();
        this.chainageOverlay = null;
        updateChainage();

        if (getObject() == null) {
            return;
        }

        LatLng latLng = getObject().getLatLng();

        if (latLng != null) {
            // The object gets a marker only if it has a position; addObjectMarkerToHashMap may
            // still skip it when the object has no map symbol.
            addObjectMarkerToHashMap();
        }

        addImageMarkersToHashMap();

        // No bounds means no marker was drawn, so the camera zooms to level 17 on the object if it
        // has a position; with neither markers nor a position, the camera is left where it was.
        LatLngBounds bounds = addMarkersToMapView();
        if (bounds == null) {
            if (getObject().getLatLng() != null) {
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            }
        } else {
            if (latLng != null) {
                // Adds the object's position to the bounds, which matters when its marker was
                // skipped for lack of a symbol.
                bounds = bounds.including(latLng);
            }
            // The 32 is converted to pixels by ResourcesHelper so the padding keeps markers clear
            // of the map edges.
            int padding = ResourcesHelper.getActualPixelsInt(getActivity(), 32);
            getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }

        this.requiresUpdate = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A fragment that becomes visible with a pending rebuild draws it now; hiding the fragment
        // only blocks later rebuilds.
        this.isFragmentVisible = isVisibleToUser;
        this.updateMarkersIfRequired();
    }

    /**
     * Draws one marker per MarkerData and returns bounds that include every drawn position, or
     * null when the list is empty.
     */
    private LatLngBounds addMarkersToMapView() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        boolean boundsRequired = false;

        for (MarkerData markerData : this.getMarkerDataList()) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(markerData.getLatLng());
            builder.include(markerData.getLatLng());

            boundsRequired = true;

            Bitmap bitmap = null;

            boolean objectExists = markerData.getObjectBitmap() != null;
            boolean imageExists = markerData.getThumbnail() != null;

            // Icon choice: an object with an image stacks the thumbnail and the symbol vertically
            // with a 4-unit margin; otherwise whichever bitmap exists is used alone.
            if (objectExists) {
                if (imageExists) {
                    int margin = ResourcesHelper.getActualPixelsInt(getActivity(), 4);
                    bitmap = MarkerHelper.combineBitmaps(getActivity(), MarkerHelper.BitmapAlignmentEnum.Vertical, margin, markerData.getThumbnail(), markerData.getObjectBitmap());
                } else {
                    bitmap = markerData.getObjectBitmap();
                }
            } else if (imageExists) {
                bitmap = markerData.getThumbnail();
            }

            // Only markers that carry the object can be dragged, and only when isDraggable is set;
            // image-only markers stay fixed.
            if (objectExists) {
                markerOptions.draggable(this.getIsDraggable());
            }

            int fore = markerData.getForeColor();
            int back = markerData.getBackColor();

            Bitmap bubbleBitmap = MarkerHelper.getImageBubbleBitmap(getActivity(), back, fore, bitmap);

            // Only groups of two or more images get a red count badge. It is painted 8 pixels in
            // from the bubble's top-right corner: for a 120-wide bubble and a 30-wide badge, x =
            // 120 - 30 - 8 = 82.
            if (markerData.getImageCount() > 1) {
                String count = String.valueOf(markerData.getImageCount());
                Bitmap summaryBitmap = MapHelper.getMarkerSummaryBitmap(getActivity(), count, 16, Color.RED, 8);
                Canvas canvas = new Canvas(bubbleBitmap);
                canvas.drawBitmap(summaryBitmap, bubbleBitmap.getWidth() - summaryBitmap.getWidth() - 8, 8, null);
            }

            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bubbleBitmap));

            Marker marker = getMap().addMarker(markerOptions);

            this.getMarkers().put(marker, markerData);
        }

        if (boundsRequired) {
            return builder.build();
        } else {
            return null;
        }
    }

    public HashMap<Marker, MarkerData> getMarkers() {
        if (this.markers == null) {
            this.markers = new HashMap<>();
        }
        return this.markers;
    }

    private void addObjectMarkerToHashMap() {
        MapSymbol mapSymbol = getObject().getMapSymbol(getActivity());
        if (mapSymbol == null) {
            return;
        }

        MarkerData markerData = new MarkerData(mapSymbol.getStandardForeColor(), mapSymbol.getStandardBackColor(), mapSymbol.getSymbolAndTextBitmap(getActivity()), getObject().getLatLng());
        this.getMarkerDataList().add(markerData);
    }

    private void addImageMarkersToHashMap() {
        HashMap<Image, LatLngDbObject> images = requestImagesFromActivity();
        addImageMarkersToHashMap(images);
    }

    /**
     * A single camera icon is decoded and scaled to 64x64 once, then shared by every image marker.
     * Images with no metadata or no location are skipped.
     */
    private void addImageMarkersToHashMap(HashMap<Image, LatLngDbObject> imageDictionary) {
        if (imageDictionary == null || imageDictionary.size() == 0) {
            return;
        }

        SQLiteDatabase database = this.getSettings().getDefaultDatabase();

        Bitmap thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_device_access_camera);
        int thumbSize = 64;
        thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, thumbSize, thumbSize);

        for (Map.Entry<Image, LatLngDbObject> entry : imageDictionary.entrySet()) {
            Image image = entry.getKey();
            LatLngDbObject imageOwner = entry.getValue();

            ImageMetadata imageMetadata = image.getImageMetadata(database);

            if (imageMetadata == null) continue;

            LatLng latLng = imageMetadata.getLatLng();

            if (latLng == null) continue;

            double distance = 2; // metres

            // Each image joins the first entry within 2 metres of that entry's own position, not
            // of the group's centre. For images 0, 1.5 and 3 metres along a line, the first two
            // share a marker but the third starts a new one. HashMap iteration order is
            // unspecified, so the groups can differ between rebuilds.
            MarkerData markerData = getNearbyMarkerData(latLng, distance);
            if (markerData == null) {
                // Image-only markers are drawn as a white bubble with black foreground.
                markerData = new MarkerData(Color.BLACK, Color.WHITE, imageOwner, image, thumbnail, true, latLng);
                markerData.setImageExists(true);
                getMarkerDataList().add(markerData);
            } else {
                markerData.addImage(imageOwner, image, thumbnail, true);
            }
        }
    }

    /**
     * Linear scan that returns the first match; the distance test is inclusive, so a point exactly
     * 2 metres away still joins.
     */
    private MarkerData getNearbyMarkerData(LatLng location, double distanceInMetres) {
        if (getMarkerDataList().isEmpty()) {
            return null;
        }

        for (MarkerData markerData : getMarkerDataList()) {
            if (LocationHelper.distanceBetweenPointsInMetres(location, markerData.getLatLng()) <= distanceInMetres) {
                return markerData;
            }
        }

        return null;
    }

    /**
     * Built by the object itself from its own symbol, not from the MarkerData this fragment draws.
     */
    public MarkerOptions getMarkerOptions() {
        return getObject().getMarkerOptions(getActivity(), getIsDraggable());
    }

    /**
     * Inner class for one marker. It is either the object's marker (symbol bitmap, with images
     * added later) or an image-only marker created from its first image.
     */
    public class MarkerData {
        private Bitmap objectBitmap;
        private int backColor;
        private int foreColor;
        private Bitmap thumbnail;
        private LatLng latLng;
        private boolean imageExists;

        private HashMap<Image, LatLngDbObject> images;

        public MarkerData(int foreColor, int backColor, Bitmap objectBitmap, LatLng latLng) {
            this.foreColor = foreColor;
            this.backColor = backColor;
            this.objectBitmap = objectBitmap;
            this.latLng = latLng;
        }

        public MarkerData(int foreColor, int backColor, LatLngDbObject imageOwner, Image image, Bitmap thumbnail, boolean imageExists, LatLng latLng) {
            this.foreColor = foreColor;
            this.backColor = backColor;

            // addImage runs while imageExists is still false, so it already sets the thumbnail and
            // flag that the next two lines assign again.
            this.addImage(imageOwner, image, thumbnail, imageExists);
            this.thumbnail = thumbnail;
            this.imageExists = imageExists;
            this.latLng = latLng;
        }

        /**
         * Images are keyed by Image, so adding the same image twice only replaces its owner and
         * leaves the count unchanged. Only the first image that exists sets the thumbnail.
         */
        public void addImage(LatLngDbObject imageOwner, Image image, Bitmap thumbnail, boolean imageExists) {
            this.getImages().put(image, imageOwner);
            if (imageExists && !isImageExists()) {
                this.setImageExists(true);
                this.setThumbnail(thumbnail);
            }
        }

        public HashMap<Image, LatLngDbObject> getImages() {
            if (this.images == null) {
                this.images = new HashMap<>();
            }
            return this.images;
        }

        public Bitmap getObjectBitmap() {
            return objectBitmap;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }

        /**
         * getImages() creates the map on demand and never returns null, so this is the map's size:
         * 0 for an object marker with no images near it.
         */
        public int getImageCount() {
            if (getImages() == null) {
                return 0;
            } else {
                return getImages().size();
            }
        }

        public boolean isImageExists() {
            return this.imageExists;
        }

        public void setImageExists(boolean imageExists) {
            this.imageExists = imageExists;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        public int getForeColor() {
            return foreColor;
        }

        public int getBackColor() {
            return backColor;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.setMyLocationEnabledIfPermissionGranted();
        // Listeners are registered before the first rebuild so every marker it creates is already
        // covered.
        this.getMap().setOnMarkerDragListener(this.getOnMarkerDragListener());
        this.getMap().setOnMarkerClickListener(this.getOnMarkerClickListener());
        this.getMap().getUiSettings().setZoomControlsEnabled(true);
        this.getMap().getUiSettings().setZoomGesturesEnabled(true);

        this.updateMarkersIfRequired();

        // If the rebuild was skipped because the fragment is hidden or nothing is flagged, this
        // still adds the chainage overlay; after a rebuild it only re-applies visibility.
        updateChainage();
    }

    private void requestLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 0 is the code onRequestPermissionsResult checks before retrying.
        requestPermissions(permissions, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            setMyLocationEnabledIfPermissionGranted();
        }
    }

    /**
     * Without the fine location permission nothing is enabled and no request is made here.
     */
    private void setMyLocationEnabledIfPermissionGranted() {
        if (this.getMap() == null) {
            return;
        }
        int permissionResult = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            getMap().setMyLocationEnabled(true);
            getMap().getUiSettings().setMyLocationButtonEnabled(true);
        }
    }


    private GoogleMap.OnMarkerClickListener onMarkerClickListener;
    /**
     * Created once and reused. Returning true consumes the click, so the map's default click
     * handling does not run; centring is done by the explicit camera animation instead.
     */
    public GoogleMap.OnMarkerClickListener getOnMarkerClickListener() {
        if (this.onMarkerClickListener == null) {
            this.onMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    getMap().animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    handleMarkerClick(marker);
                    return true;
                }
            };
        }
        return this.onMarkerClickListener;
    }

    private void handleMarkerClick(Marker marker) {
        // Every marker drawn by addMarkersToMapView is put in this map, so the lookup finds the
        // data of any marker on the current map.
        MarkerData markerData = this.getMarkers().get(marker);
        handleMarkerClick(markerData);
    }

    /**
     * Opens the viewer with this marker's image map only when at least one image is grouped into
     * it.
     */
    public void handleMarkerClick(MarkerData markerData) {
        if (markerData.getImageCount() == 0) {
            return;
        }

        ImageViewerDialogFragment imageViewerDialogFragment = new ImageViewerDialogFragment();

        HashMap<Image, LatLngDbObject> images = markerData.getImages();

        imageViewerDialogFragment.setImageObjects(images);
        imageViewerDialogFragment.show(getFragmentManager(), null);
    }


    private GoogleMap.OnMarkerDragListener onMarkerDragListener;
    /**
     * Only the end of a drag is acted on; start and intermediate moves are ignored.
     */
    private GoogleMap.OnMarkerDragListener getOnMarkerDragListener() {
        if (this.onMarkerDragListener == null) {
            this.onMarkerDragListener = new GoogleMap.OnMarkerDragListener() {
                @Override
                public void onMarkerDragStart(Marker marker) {

                }

                @Override
                public void onMarkerDrag(Marker marker) {

                }

                @Override
                public void onMarkerDragEnd(Marker marker) {
                    handleOnMarkerDrag(marker);
                }
            };
        }
        return this.onMarkerDragListener;
    }

    /**
     * Only reports the new position. The fragment does not update the object or rebuild, so the
     * caller decides whether to call setObject.
     */
    private void handleOnMarkerDrag(Marker marker) {
        if (this.repositionCallback == null) {
            return;
        }
        LatLng latLng = marker.getPosition();
        this.repositionCallback.listen(latLng);
    }

    public void setRepositionCallback(ObjectCallback<LatLng> repositionCallback) {
        this.repositionCallback = repositionCallback;
    }

    private boolean showChainage;
    private void updateChainage() {
        // showChainage is set to true on every call, so visibility comes down to
        // getChainageEnabled(); the expression is equivalent to enabled && show.
        this.showChainage = true;
        TileOverlay chainageOverlay = getChainageOverlay();
        if (chainageOverlay != null) {
            chainageOverlay.setVisible(!getChainageEnabled() || !getShowChainage() ? false : true);
        }
    }

    public boolean getShowChainage() {
        return this.showChainage;
    }

    /**
     * Settings must be set before the first call, which happens during the first rebuild or
     * onMapReady; the result then stays cached even if settings change.
     */
    private boolean getChainageEnabled() {
        if (this.chainageEnabled == null) {
            this.chainageEnabled = getSettings().applicationHasChainage() && ChainagePoint.chainageDbExists(getActivity());
        }
        return this.chainageEnabled;
    }

    /**
     * Requires a ready map. The overlay is created lazily, once after each map clear, from the
     * app's chainage tiles folder; z-index 0.5 stacks it above tile overlays left at the default
     * 0.
     */
    private TileOverlay getChainageOverlay() {
        if (!getChainageEnabled()) {
            return null;
        } else if (this.chainageOverlay == null) {
            TileOverlayOptions options = new TileOverlayOptions();
            options.tileProvider(new ChainageTileProvider(getActivity(), ChainageTileProvider.getTilesFolder(getActivity())));
            options.visible(getShowChainage());
            options.zIndex(0.5f);

            this.chainageOverlay = getMap().addTileOverlay(options);
        }

        return this.chainageOverlay;
    }


    /**
     * Null until onMapReady runs, which is why the public and rebuild paths test it first.
     */
    public GoogleMap getMap() {
        return map;
    }
}
