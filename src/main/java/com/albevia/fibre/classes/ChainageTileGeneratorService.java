/*
 * Draws chainage points onto map tiles in the background. requestService queues an intent carrying
 * the tile's x, y, zoom and a cache folder. onHandleIntent runs on the IntentService worker
 * thread, opens the chainage database and calls generateTile. generateTile draws each point inside
 * the tile's bounds as a circle on a transparent bitmap sized by screen density, using a
 * zoom-dependent DisplayIndex filter. It then writes the tile as a PNG into the cache folder and
 * records a per-tile state in SharedPreferences. The paints, the blank ChainagePoint and the
 * preferences handle are created lazily and reused across the intents, which IntentService handles
 * one at a time.
 */
package com.albevia.fibre.classes;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.albevia.common.classes.SelectionObject;
import com.albevia.common.helpers.LogHelper;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.MapHelper;
import com.albevia.fibre.helpers.TileHelper;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;

public class ChainageTileGeneratorService extends IntentService  {

	private static final String NAME = "ChainageTileGeneratorService";
	private static final String TAG = "ChainageTileGenSvc";

	private static final String SHARED_PREFERENCES_TILE_STATE = "TileStatePreferences";

	/**
	 * Recorded when the query returned at least one row, and also after an OutOfMemoryError.
	 */
	private static final int TILE_STATE_CHECK_CACHE = 0;
	/**
	 * Recorded when the tile's query returned no rows.
	 */
	private static final int TILE_STATE_NO_TILE = 2;

	private static final String CACHE_FOLDER = "cacheFolder";
	private static final String X = "x";
	private static final String Y = "y";
	private static final String ZOOM = "zoom";

	/**
	 * The tile edge before density scaling. For example, density 2.0 gives a 512-pixel tile.
	 */
	private static final int DIMENSION = 256;

	private double density;

	private float dimensionPixels;

	/**
	 * Copies of the current tile coordinates, kept only so displayChainagePoints can include them
	 * in its log lines.
	 */
	private int keepX;
	private int keepY;
	private int keepZoom;

	private Paint chainagePointPaint;
	private Paint highlightedChainagePointPaint;

	/**
	 * Used only for its latitude and longitude column names when building the bounds selection.
	 */
	private ChainagePoint blankChainagePoint;

	public ChainageTileGeneratorService() {
		super(NAME);
	}

	/**
	 * The extra keys written here must match the ones onHandleIntent reads.
	 */
	public static void requestService(Context context, String cacheFolder, int x, int y, int zoom) {

		Intent intent = new Intent(context, ChainageTileGeneratorService.class);

		intent.putExtra(X, x);
		intent.putExtra(Y, y);
		intent.putExtra(ZOOM, zoom);
		intent.putExtra(CACHE_FOLDER, cacheFolder);

		context.startService(intent);
	}

	public ChainagePoint getBlankChainagePoint() {
		if (blankChainagePoint == null) {
			blankChainagePoint = new ChainagePoint();
		}

		return blankChainagePoint;
	}

	private Cursor getChainagePoints(SQLiteDatabase chainageDb, ZoomLevelFeatures zoomLevelFeatures, LatLngBounds mapBounds) {
		LogHelper.entry_log();

		// Only this method's copy of the bounds is padded. Drawing still maps points against the
		// unpadded tile bounds, so points pulled in by the padding land just off the canvas. Only
		// the part of their circle that overlaps the tile shows.
		mapBounds = MapHelper.padBounds(mapBounds, zoomLevelFeatures.boundsPadding);

		SelectionObject selectionObject = MapHelper.getVisibleBoundsSelection(mapBounds, getBlankChainagePoint().getLatitudeColumnName(), getBlankChainagePoint().getLongitudeColumnName(), true, true);
		selectionObject.selection = FilterHelper.combineFilters(selectionObject.selection, zoomLevelFeatures.filter);
		// The column order matters: displayChainagePoints reads latitude, longitude and
		// ChainageIndex by position 1, 2 and 3.
		final String sql = String.format("SELECT _id, Latitude, Longitude, ChainageIndex FROM %s WHERE %s", DbObject.getTableName(ChainagePoint.class), selectionObject.selection);

		Cursor cursor = DbObject.getCursor(chainageDb, sql, (selectionObject.selectionArgs));

		Log.d("sql", sql);

		LogHelper.exit_log();

		return cursor;
	}

	private SharedPreferences tileStatePreferences;
	private SharedPreferences getTileStatePreferences(Context context) {
		if (tileStatePreferences == null) {
			tileStatePreferences = context.getSharedPreferences(SHARED_PREFERENCES_TILE_STATE, MODE_PRIVATE);
		}
		return tileStatePreferences;
	}

	private String getTileStateKey(int x, int y, int zoom) {
		// For example, x=3, y=5, zoom=12 gives the key "3_5_12".
		return String.format("%d_%d_%d", x, y, zoom);
	}

	private void setTileState(Context context, int x, int y, int zoom, int state) {
		final String key = getTileStateKey(x, y, zoom);
		SharedPreferences.Editor editor = getTileStatePreferences(context).edit();
		editor.putInt(key, state);
		// commit writes synchronously, which is acceptable because this runs on the service's
		// worker thread.
		editor.commit();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Context context = getBaseContext();

		// Lowest priority, so tile drawing yields the CPU to other threads such as the UI.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

		density = context.getResources().getDisplayMetrics().density;
		// The int cast truncates. For example, density 1.33 gives 340.48, which becomes 340
		// pixels.
		dimensionPixels = (int)(DIMENSION * density);

		// Returns without writing a file or a tile state when the database is absent.
		if (!ChainagePoint.chainageDbExists(context)) return;

		// A missing extra defaults to 0.
		int x = intent.getIntExtra(X, 0);
		int y = intent.getIntExtra(Y, 0);
		int zoom = intent.getIntExtra(ZOOM, 0);

		String cacheFolder = intent.getStringExtra(CACHE_FOLDER);

		SQLiteDatabase chainageDb = ChainagePoint.getChainageDatabase(context);

		generateTile(chainageDb, cacheFolder, x, y, zoom);
	}

	private void generateTile(SQLiteDatabase chainageDb, String cacheFolder, int x, int y, int zoom) {
		LogHelper.entry_log();

		Log.i(TAG, String.format("generateTile(%d, %d, %d) START", x, y, zoom));

		keepX = x;
		keepY = y;
		keepZoom = zoom;

		try {
			Bitmap bitmap = createBitmap();
			Canvas canvas = createTransparentCanvas(bitmap);

			ZoomLevelFeatures zoomLevelFeatures = getZoomLevelFeatures(zoom);

			LatLngBounds bounds = TileHelper.getTileBounds(x, y, zoom);
			int pointsDisplayed = displayChainagePoints(chainageDb, canvas, bounds, zoomLevelFeatures);
			// A file is written even when no rows matched; it is then a fully transparent PNG,
			// recorded with state 2.
			int tileState = (pointsDisplayed == 0 ? TILE_STATE_NO_TILE : TILE_STATE_CHECK_CACHE);

			File file = getTileFile(cacheFolder, x, y, zoom);
			byte[] data = getBitmapData(bitmap);
			saveTileToFile(file, data);
			setTileState(getBaseContext(), x, y, zoom, tileState);
		} catch (OutOfMemoryError e) {
			Log.e("generateTile", "OutOfMemoryError");
			setTileState(getBaseContext(), x, y, zoom, TILE_STATE_CHECK_CACHE);
		}

		Log.i(TAG, String.format("generateTile(%d, %d, %d) END", x, y, zoom));

		LogHelper.exit_log();
	}

	private String getTileFilename(int x, int y, int zoom) {
		// For example, tile 3, 5, 12 is stored as "ch_3_5_12.png".
		String filename = String.format("ch_%s_%s_%s.png", x, y, zoom);
		return filename;
	}

	private File getTileFile(String cacheFolder, int x, int y, int zoom) {
		String filename = getTileFilename(x, y, zoom);
		File file = new File(cacheFolder, filename);
		return file;
	}

	/**
	 * Write failures are printed and swallowed, so generateTile still records the tile state
	 * afterward.
	 */
	private void saveTileToFile(File file, byte[] data) {
		try {
			FileUtils.writeByteArrayToFile(file, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private byte[] getBitmapData(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] data = stream.toByteArray();
		return data;
	}

	private Bitmap createBitmap() {
		// ARGB_4444 uses two bytes per pixel with four bits per channel, which keeps tile memory
		// low.
		Bitmap bitmap = Bitmap.createBitmap((int)dimensionPixels, (int)dimensionPixels, Bitmap.Config.ARGB_4444);
		return bitmap;
	}

	private Canvas createTransparentCanvas(Bitmap bitmap) {
		Paint clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		Canvas canvas = new Canvas(bitmap);
		// CLEAR mode sets every pixel fully transparent, so areas without circles show the map
		// underneath.
		canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), clearPaint);

		return canvas;
	}

	/**
	 * Per-zoom drawing settings: circle radius in density-independent units, an SQL filter added
	 * to the bounds query, and the bounds padding fraction.
	 */
	private class ZoomLevelFeatures {
		private float pointRadius;
		private String filter;
		private double boundsPadding;
	}

	private ZoomLevelFeatures getZoomLevelFeatures(int zoom) {

		ZoomLevelFeatures zoomLevelFeatures = new ZoomLevelFeatures();

		// The radius grows linearly with zoom. For example, zoom 12 gives 1.2, which is multiplied
		// by density when drawn.
		zoomLevelFeatures.pointRadius = zoom / 10f;
		zoomLevelFeatures.boundsPadding = 0.1d;

		// Higher zooms admit more DisplayIndex values. Zooms 1 to 11 admit one or two values, 12
		// every 25th value, 13 every 10th, 14 every 5th, and 15 and 16 every odd value. Zooms 1
		// and 2 also drop the padding to 0. Any zoom outside 1 to 16 leaves the filter null.
		switch (zoom) {
			case 1:
			case 2:
				zoomLevelFeatures.filter = "DisplayIndex = 1";
				zoomLevelFeatures.boundsPadding = 0;
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				zoomLevelFeatures.filter = "DisplayIndex = 1";
				break;
			case 10:
			case 11:
				zoomLevelFeatures.filter = "DisplayIndex IN (1, 51)";
				break;
			case 12:
				zoomLevelFeatures.filter = "DisplayIndex IN (1, 26, 51, 76)";
				break;
			case 13:
				zoomLevelFeatures.filter = "DisplayIndex IN (1, 11, 21, 31, 41, 51, 61, 71, 81, 91)";
				break;
			case 14:
				zoomLevelFeatures.filter = "DisplayIndex IN (1, 6, 11, 16, 21, 26, 31, 36, 41, 46, 51, 56, 61, 66, 71, 76, 81, 86, 91, 96)";
				break;
			case 15:
				zoomLevelFeatures.filter = "DisplayIndex IN (1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 41, 43, 45, 47, 49, 51, 53, 55, 57, 59, 61, 63, 65, 67, 69, 71, 73, 75, 77, 79, 81, 83, 85, 87, 89, 91, 93, 95, 97, 99)";
				break;
			case 16:
				zoomLevelFeatures.filter = "DisplayIndex IN (1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31, 33, 35, 37, 39, 41, 43, 45, 47, 49, 51, 53, 55, 57, 59, 61, 63, 65, 67, 69, 71, 73, 75, 77, 79, 81, 83, 85, 87, 89, 91, 93, 95, 97, 99)";
				break;
		}

		return zoomLevelFeatures;
	}

	private int displayChainagePoints(SQLiteDatabase chainageDb, Canvas canvas, LatLngBounds mapBounds, ZoomLevelFeatures zoomLevelFeatures) {

		Log.i(TAG, String.format("displayChainagePoints(%d, %d, %d) START", keepX, keepY, keepZoom));

		int chainagePointsDrawn = 0;
		int chainagePointRows = 0;

		Cursor cursor = getChainagePoints(chainageDb, zoomLevelFeatures, mapBounds);

		// moveToFirst returns false on an empty cursor, so nothing is drawn and the row count
		// stays 0.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {

				double latitude = cursor.getDouble(1);
				double longitude = cursor.getDouble(2);
				int chainageIndex = cursor.getInt(3);

				displayChainagePoint(canvas, mapBounds, latitude, longitude, chainageIndex, zoomLevelFeatures);

				cursor.moveToNext();

				chainagePointsDrawn += 1;
			}

			// This row count is what decides the tile state. It always equals the number of loop
			// iterations.
			chainagePointRows = cursor.getCount();
		}

		cursor.close();

		Log.i(TAG, String.format("displayChainagePoints(%d, %d, %d) END (%s points)", keepX, keepY, keepZoom, chainagePointsDrawn));

		return chainagePointRows;
	}

	private void displayChainagePoint(Canvas canvas, LatLngBounds mapBounds, double latitude, double longitude, int chainageIndex, ZoomLevelFeatures zoomLevelFeatures) {

		// Points with ChainageIndex 1 are drawn in red; all others are drawn in blue.
		boolean highlighted = chainageIndex == 1;

		float circleRadius = zoomLevelFeatures.pointRadius * (float)density;

		Paint chainagePointPaint = highlighted ? getHighlightedChainagePointPaint() : getChainagePointPaint();

		double boundsLatitudeRange = mapBounds.northeast.latitude - mapBounds.southwest.latitude;
		double boundsLongitudeRange = mapBounds.northeast.longitude - mapBounds.southwest.longitude;

		// Each value is the point's fraction across the bounds. For example, a latitude halfway
		// between south and north gives 0.5.
		float positionLatitude = (float) ((latitude - mapBounds.southwest.latitude) / boundsLatitudeRange);
		float positionLongitude = (float) ((longitude - mapBounds.southwest.longitude) / boundsLongitudeRange);

		float circleX = positionLongitude * dimensionPixels;
		// Canvas y grows downward while latitude grows northward, so y is flipped. With a
		// 512-pixel tile, 0.5 gives circleY = 512 - 256 = 256.
		float circleY = dimensionPixels - (positionLatitude * dimensionPixels);

		canvas.drawCircle(circleX, circleY, circleRadius, chainagePointPaint);
	}

	/**
	 * Created once and reused for every point and every tile the service draws.
	 */
	private Paint getChainagePointPaint() {
		if (chainagePointPaint == null) {
			chainagePointPaint = new Paint();
			chainagePointPaint.setColor(Color.BLUE);
		}
		return chainagePointPaint;
	}

	private Paint getHighlightedChainagePointPaint() {
		if (highlightedChainagePointPaint == null) {
			highlightedChainagePointPaint = new Paint();
			highlightedChainagePointPaint.setColor(Color.RED);
		}
		return highlightedChainagePointPaint;
	}

}
