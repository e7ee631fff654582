/*
 * Shows a set of images, each linked to a LatLngDbObject record. A thumbnail strip in creation
 * order sits beside a large view of the selected image, its record and its caption. The caller
 * sets imageObjects before the activity is created. onActivityCreated then fills the strip and
 * shows the first map key. Tapping a thumbnail finds the image by the ImageID in its tag, shows it
 * and marks that thumbnail in red.
 */
package com.albevia.fibre.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.classes.TouchImageView;
import com.albevia.fibre.dbobjects.Image;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ImageViewerDialogFragment extends DialogFragment {
    /**
     * Maps each image to the record it belongs to; setCurrentImage looks up the record with the
     * Image itself as the key.
     */
    private HashMap<Image, LatLngDbObject> imageObjects;
    private ImageView imageView;
    private TextView topTextView;
    private TextView bottomTextView;
    private LinearLayout gallery;
    private View galleryHost;
    private Bitmap defaultIconBitmap;
    private Bitmap defaultThumbnailBitmap;

    public HashMap<Image, LatLngDbObject> getImageObjects() {
        return imageObjects;
    }

    public void setImageObjects(HashMap<Image, LatLngDbObject> imageObjects) {
        this.imageObjects = imageObjects;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);
        imageView = (ImageView)view.findViewById(R.id.image);
        topTextView = (TextView)view.findViewById(R.id.top_text);
        bottomTextView = (TextView)view.findViewById(R.id.bottom_text);
        galleryHost = view.findViewById(R.id.gallery_host);
        gallery = (LinearLayout)galleryHost.findViewById(R.id.gallery);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("Images");
        loadImagesIntoGallery();
        displayFirstImage();
    }

    private void displayFirstImage() {
        // The map is checked to be non-empty, so index 0 exists. The image comes from HashMap
        // order, so it need not be the earliest image at the start of the strip.
        if (getImageObjects() != null && !getImageObjects().isEmpty())
            setCurrentImage(getImageObjects().keySet().toArray(new Image[1])[0]);
    }

    /**
     * Matches ImageID ignoring case; if no image matches, nothing changes.
     */
    private void setCurrentImage(String imageId) {
        for (Image image : getImageObjects().keySet()) {
            if (image.ImageID.equalsIgnoreCase(imageId)) {
                setCurrentImage(image);
                break;
            }
        }
    }

    private void setCurrentImage(Image image) {
        // An image with no bitmap shows the camera icon instead.
        Bitmap bitmap = image.getBitmap(getActivity());

        if (bitmap == null)
            bitmap = getDefaultIconBitmap();

        imageView.setImageBitmap(bitmap);

        LatLngDbObject dbObject = getImageObjects().get(image);
        // Produces "label : record", where the label is the record's table singular name and the
        // record is its toString.
        String topText = String.format("%s : %s", dbObject.getTableInfo().labelSingular(), dbObject.toString());
        topTextView.setText(topText);

        int captionTextStyle = Typeface.NORMAL;
        String captionText = image.Caption;

        // A null or empty caption shows an italic placeholder; otherwise the style goes back to
        // NORMAL, because the view is reused each time the selection changes.
        if (TextUtils.isEmpty(captionText)) {
            captionText = "[No Caption]";
            captionTextStyle = Typeface.ITALIC;
        }

        bottomTextView.setText(captionText);
        bottomTextView.setTypeface(null, captionTextStyle);
        highlightCurrentImageInGallery(image.ImageID);
    }

    private void highlightCurrentImageInGallery(String imageId) {
        // With one image the gallery is hidden, so there is nothing to mark.
        if (getImageObjects().size() <= 1)
            return;

        for (int i = 0; i < gallery.getChildCount(); i++) {
            View view = gallery.getChildAt(i);

            // Thumbnails carry their ImageID as a String tag; children without a tag are skipped.
            if (view.getTag() == null)
                continue;

            if (view.getTag() instanceof String && imageId.equalsIgnoreCase((String)view.getTag()))
                view.setBackgroundColor(Color.RED);
            else
                view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Decoded once and reused for every image that has no bitmap.
     */
    public Bitmap getDefaultIconBitmap() {
        if (defaultIconBitmap == null) {
            defaultIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_device_access_camera);
        }

        return defaultIconBitmap;
    }

    /**
     * Built once from the default icon at thumbnail size; extractThumbnail scales it and crops it
     * to the centre to fill 256 by 256.
     */
    public Bitmap getDefaultThumbnailBitmap() {
        if (defaultThumbnailBitmap == null) {
            defaultThumbnailBitmap = ThumbnailUtils.extractThumbnail(getDefaultIconBitmap(),
                    getThumbSize(), getThumbSize());
        }

        return defaultThumbnailBitmap;
    }

    private void loadImagesIntoGallery() {
        if (getImageObjects() == null || getImageObjects().isEmpty())
            return;

        // A single image hides the strip, but its thumbnail is still added below.
        if (getImageObjects().size() == 1)
            galleryHost.setVisibility(View.GONE);

        List<Image> images = new ArrayList<>();

        for (Image image : getImageObjects().keySet())
            images.add(image);

        // Sorting a copy of the key set gives a stable order, since HashMap iteration order is not
        // defined.
        images = orderImages(images);

        int thumbSize = getThumbSize();
        Bitmap defaultThumbnailBitmap = getDefaultThumbnailBitmap();
        int margin = ResourcesHelper.getActualPixelsInt(getActivity(), 4);

        // One listener serves every thumbnail, using the tag to find which image was tapped.
        View.OnClickListener thumbClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imageId = (String) v.getTag();
                setCurrentImage(imageId);
            }
        };

        for (Image image : images) {
            Bitmap bitmap = image.getThumbnail(getActivity(), thumbSize);

            if (bitmap == null)
                bitmap = defaultThumbnailBitmap;

            TouchImageView imageView = new TouchImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
            imageView.setPadding(margin, margin, margin, margin);
            imageView.setImageBitmap(bitmap);
            // This tag is read by both the click listener and highlightCurrentImageInGallery.
            imageView.setTag(image.ImageID);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setOnClickListener(thumbClickListener);

            gallery.addView(imageView);
        }
    }

    private List<Image> orderImages(List<Image> images) {
        Collections.sort(images, new Comparator<Image>() {
            @Override
            public int compare(Image image1, Image image2) {
                // Sorts in place, oldest first; a null CreatedOn on image1 would throw a
                // NullPointerException.
                return image1.CreatedOn.compareTo(image2.CreatedOn);
            }
        });

        return images;
    }

    /**
     * 256 sets both the size asked of getThumbnail and the layout size of each thumbnail view.
     */
    private int getThumbSize() {
        return 256;
    }
}
