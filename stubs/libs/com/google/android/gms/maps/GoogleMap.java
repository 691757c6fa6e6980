// Stand-in for Google Maps' GoogleMap.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, polylines and camera, calls the app's listeners, and is drawn by its MapView
 * (a plain placeholder area, no map tiles).
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    MapView view;
    Marker infoMarker;
    OnMarkerClickListener markerClickListener;
    boolean myLocationEnabled;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private Runnable pendingMove;
    private CancelableCallback pendingCallback;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
        showInfoWindow(infoMarker, false);
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, width(), height(), density());
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The camera takes its new place at once; the camera-change listener and the callback follow on
     * the main thread, once for the last of several moves made in a row (earlier ones are cancelled).
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        if (pendingMove != null) {
            handler.removeCallbacks(pendingMove);
            pendingMove = null;
            if (pendingCallback != null) {
                pendingCallback.onCancel();
            }
        }
        setCamera(update.move.apply(camera, width(), height(), density()));
        pendingCallback = callback;
        pendingMove = () -> {
            CancelableCallback done = pendingCallback;
            pendingMove = null;
            pendingCallback = null;
            cameraChanged();
            if (done != null) {
                done.onFinish();
            }
        };
        handler.post(pendingMove);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The placeholder has no drag gesture, so this listener is never called. */
    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** Shows or hides the my-location button. */
    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here; Google Maps throws SecurityException without a location
        // permission.
        myLocationEnabled = enabled;
        if (view != null) {
            view.showMyLocationButton(enabled);
        }
    }

    /** The placeholder has no traffic layer to show. */
    public void setTrafficEnabled(boolean enabled) {
    }

    /** The newest fix the platform has while the my-location layer is on, else null. */
    public Location getMyLocation() {
        // A disabled layer gives null here, unlike Google Maps, which throws
        // IllegalStateException.
        if (!myLocationEnabled || view == null) {
            return null;
        }
        LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException e) {
                // No permission for this provider: it has no fix to offer.
            }
        }
        return best;
    }

    /** Draws the map's view into a bitmap, handed to the callback on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        final Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(MapView.LAND_COLOR);
        if (view != null) {
            view.draw(canvas);
        }
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    /** Used by Marker and Polyline: takes one of them off the map. */
    public void remove(Object item) {
        markers.remove(item);
        polylines.remove(item);
        if (item == infoMarker) {
            showInfoWindow(infoMarker, false);
        }
        redraw();
    }

    /** Used by Marker: opens (from the InfoWindowAdapter, if any) or closes a marker's info window. */
    public void showInfoWindow(Marker marker, boolean show) {
        View window = null;
        // With no adapter, or when both adapter calls give null, no window is built; Google Maps
        // would show its default title-and-snippet window.
        if (show && infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // Contents are shown as the whole window, without the default frame Google Maps
                // wraps them in.
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (show || marker == infoMarker) {
            infoMarker = show ? marker : null;
            if (view != null) {
                view.setInfoWindow(window);
            }
        }
    }

    /** Used by Marker and Polyline: draws the map again after a change. */
    public void redraw() {
        if (view != null) {
            view.refresh();
        }
    }

    /** A pan by the user's finger, in pixels. */
    void panBy(float dx, float dy) {
        Point centre = new Point(Math.round(width() / 2f + dx), Math.round(height() / 2f + dy));
        setCamera(new CameraPosition(getProjection().fromScreenLocation(centre), camera.zoom, camera.tilt, camera.bearing));
    }

    /** The my-location button: the app's listener first; unless it takes the click, go to the user's fix. */
    void myLocationButtonClicked() {
        if (myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) {
            Location location = getMyLocation();
            if (location != null) {
                animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
    }

    void cameraChanged() {
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        redraw();
    }

    private float density() {
        return view != null ? view.getResources().getDisplayMetrics().density : 1;
    }

    /** The view's size; before it is laid out, a square of 256 dp. */
    private int width() {
        // Before layout, newLatLngBounds fits against this square; Google Maps throws
        // IllegalStateException there instead.
        return view != null && view.getWidth() > 0 ? view.getWidth() : Math.round(256 * density());
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : Math.round(256 * density());
    }
}
