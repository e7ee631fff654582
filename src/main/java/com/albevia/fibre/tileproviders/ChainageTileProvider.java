/*
 * Supplies Google Maps tiles from PNG files in a cache folder and keeps a per-tile state in a
 * private SharedPreferences store. getTile reads the stored state for x, y and zoom. A generating
 * tile returns null and a no-tile state returns NO_TILE. Any other state loads the cached file; if
 * no file can be read, the tile is marked generating and ChainageTileGeneratorService is asked to
 * produce it for the cache folder. Static helpers wipe the state store and delete a tiles folder
 * under the app data directory.
 */
package com.albevia.fibre.tileproviders;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.albevia.common.helpers.ToastHelper;
import com.albevia.fibre.classes.ChainageTileGeneratorService;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ChainageTileProvider implements TileProvider {
    private static final String TAG = "ChainageTileProvider";
    private static final String TILE_FOLDER = "chainage";

    public static final String SHOW_CHAINAGE = "ShowChainage";
    private static final String SHARED_PREFERENCES_TILE_STATE = "TileStatePreferences";

    /**
     * Each tile key holds one of these values. CHECK_CACHE is also the default for a missing key,
     * so a tile never seen before goes straight to the cache lookup.
     */
    private static final int TILE_STATE_CHECK_CACHE = 0;
    private static final int TILE_STATE_GENERATING = 1;
    private static final int TILE_STATE_NO_TILE = 2;

    private SharedPreferences tileStatePreferences;
    private Context context;
    private int dimensionPixels;
    private static final int DIMENSION = 256;
    private double density;
    private File cacheFolder;

    public ChainageTileProvider(Context context, File cacheFolder) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        // Scales the tile size by the screen density and truncates it, so a density of 2.0 gives
        // 512 px and 1.5 gives 384 px.
        this.dimensionPixels = (int) (DIMENSION * density);
        this.cacheFolder = cacheFolder;
    }

    private static SharedPreferences getTileStatePreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_TILE_STATE, Context.MODE_PRIVATE);
    }

    public static void clearTiles(Activity context) {
        clearTiles(context, false);
        clearTileStatePreferences(context);
    }

    public static void clearTileStatePreferences(Context context) {
        SharedPreferences sharedPreferences = getTileStatePreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        // commit writes synchronously, so the state is already empty when this method returns.
        editor.commit();

        Log.e(TAG, "Clear Tile State");
    }

    public static void clearTiles(Activity context, boolean toast) {
        File tilesFolder = getTilesFolder(context);

        try {
            // The state is wiped before the folder is deleted. If the deletion throws, the state
            // stays cleared and the error is only logged.
            clearTileStatePreferences(context);
            FileUtils.deleteDirectory(tilesFolder);
        } catch (IOException e) {
            Log.e(TAG, String.format("Cannot delete tiles : %s", e.getMessage()));
            e.printStackTrace();
        }

        if (toast) {
            ToastHelper.showShortToast(context, TAG + " Map Tiles deleted");
        }
    }

    /**
     * Resolves to dataDir/chainage/tiles and creates any missing directories. The result of mkdirs
     * is not checked.
     */
    public static File getTilesFolder(Context context) {

        File dataFolder = new File( context.getApplicationInfo().dataDir );
        String tilesFolderPath = String.format(
                "%s%stiles",
                TILE_FOLDER,
                File.separator);
        File tilesFolder = new File(dataFolder, tilesFolderPath);
        tilesFolder.mkdirs();
        return tilesFolder;
    }

    private String getTileStateKey(int x, int y, int zoom) {
        // For x=3, y=5, zoom=12 this gives "3_5_12". Both getTileState and setTileState build keys
        // this way, so they read and write the same entry.
        return String.format("%d_%d_%d", x, y, zoom);
    }

    private SharedPreferences getTileStatePreferences() {
        // Loads the store once on first use and keeps it for later calls.
        if(tileStatePreferences == null) {
            tileStatePreferences = getTileStatePreferences(context);
        }

        return tileStatePreferences;
    }

    private int getTileState(int x, int y, int zoom) {
        String tileStateKey = getTileStateKey(x, y, zoom);
        SharedPreferences p = getTileStatePreferences();
        return p.getInt(tileStateKey, TILE_STATE_CHECK_CACHE);
    }

    private void setTileState(int x, int y, int zoom, int state) {
        String tileStateKey = getTileStateKey(x, y, zoom);

        SharedPreferences p = getTileStatePreferences();
        SharedPreferences.Editor editor = p.edit();
        editor.putInt(tileStateKey, state);
        // The write is synchronous, so the next getTile for this tile already sees the new state.
        editor.commit();
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        try {
            Tile tile = null;
            Log.i(TAG, String.format("getTile(%d, %d, %d)", x, y, zoom));

            int tileState = getTileState(x, y, zoom);

            switch(tileState) {
                case TILE_STATE_GENERATING:
                    Log.i(TAG, String.format("getTile(%d, %d, %d) GENERATING", x, y, zoom));
                    // Until this tile is updated return null.
                    tile = null;
                    break;
                case TILE_STATE_NO_TILE:
                    Log.i(TAG, String.format("getTile(%d, %d, %d) NO_TILE", x, y, zoom));
                    // Notify Play Services that there is no tile for this image.
                    tile = TileProvider.NO_TILE;
                    break;
                case TILE_STATE_CHECK_CACHE:
                default:
                    // Unknown stored values land here as well and are handled like CHECK_CACHE.
                    tile = getCachedTile(x, y, zoom);
                    if(tile == null) {
                        // This call still returns null. Later calls for the same tile return null
                        // without another request until the stored state changes.
                        generateTile(x, y, zoom);
                    } else {
                        // We have this tile so we no longer need to regenerate it.
                        setTileState(x, y, zoom, TILE_STATE_CHECK_CACHE);
                    }
                    break;
            }

            Log.i(TAG, String.format("getTile(%d, %d, %d) END", x, y, zoom));
            return tile;

        } catch (Exception e) {
            // Any failure is logged and reported to Maps as null for this call.
            Log.e(TAG, String.format("getTile(%d, %d, %d) error : %s", x, y, zoom, e.getMessage()));
            return null;
        }
    }

    private Tile getCachedTile(int x, int y, int zoom) {
        Tile tile = null;
        byte[] data = null;

        File tileFile = getTileFile(x, y, zoom);

        if (tileFile.exists()) {
            Log.i(TAG, String.format("getCachedTile(%d, %d, %d)", x, y, zoom));
            try {
                // A read error leaves data null, so getTile treats the tile as missing and
                // requests generation.
                data = FileUtils.readFileToByteArray(tileFile);
            } catch (IOException e) {
                e.printStackTrace();
                data = null;
            }

            if (data != null) {
                // The tile is built with the density-scaled size and the file bytes as they were
                // read.
                tile = new Tile(dimensionPixels, dimensionPixels, data);
            }
        }

        return tile;
    }

    private void generateTile(int x, int y, int zoom) {
        Log.i(TAG, String.format("generateTile(%d, %d, %d)", x, y, zoom));

        // Up the tile state so we don't request the same tile multiple times.
        setTileState(x, y, zoom, TILE_STATE_GENERATING);

        // The service gets the absolute cache folder path. getCachedTile later looks there for
        // ch_x_y_zoom.png.
        ChainageTileGeneratorService.requestService(context, cacheFolder.getAbsolutePath(), x, y, zoom);
    }

    private String getTileFilename(int x, int y, int zoom) {
        // For x=3, y=5, zoom=12 this gives ch_3_5_12.png.
        return String.format("ch_%s_%s_%s.png", x, y, zoom);
    }

    private File getTileFile(int x, int y, int zoom) {
        File tileFile = new File(cacheFolder, getTileFilename(x, y, zoom));
        return tileFile;
    }

}
