// Stand-in for Google Maps' MapView.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain solid-colour area on which its GoogleMap's polylines, markers and info window are drawn;
 * a drag pans the camera, a tap clicks the marker under it.
 */
public class MapView extends FrameLayout {

    static final int LAND_COLOR = 0xffe8e4d8;

    private final GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View myLocationButton;
    private View infoWindow;
    private float downX, downY, lastX, lastY;
    private boolean panning;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap();
        init();
    }

    MapView(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        init();
    }

    private void init() {
        map.view = this;
        // A solid land colour takes the place of map imagery, which Google Maps draws here.
        setBackgroundColor(LAND_COLOR);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        myLocationButton = new View(getContext());
        myLocationButton.setBackgroundColor(0xf0ffffff);
        myLocationButton.setContentDescription("My location");
        myLocationButton.setOnClickListener(v -> map.myLocationButtonClicked());
        LayoutParams params = new LayoutParams(Math.round(40 * density), Math.round(40 * density), Gravity.TOP | Gravity.END);
        params.setMargins(0, Math.round(12 * density), Math.round(12 * density), 0);
        addView(myLocationButton, params);
        showMyLocationButton(map.myLocationEnabled);
        if (map.infoMarker != null) {
            map.infoMarker.showInfoWindow();
        }
    }

    void showMyLocationButton(boolean show) {
        myLocationButton.setVisibility(show ? VISIBLE : GONE);
    }

    void setInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            // The adapter's view is added as a live child, so its buttons and later changes work,
            // whereas Google Maps renders an info window once as a still image.
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Safe from any thread. */
    void refresh() {
        post(() -> {
            requestLayout();
            invalidate();
        });
    }

    /** Where a marker's image lies on screen: centred on its point, standing on it. */
    private Rect markerBounds(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
        int pin = Math.round(24 * getResources().getDisplayMetrics().density);
        int w = icon != null ? icon.getWidth() : pin, h = icon != null ? icon.getHeight() : pin;
        return new Rect(point.x - w / 2, point.y - h, point.x - w / 2 + w, point.y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.infoMarker;
        if (infoWindow != null && marker != null) {
            Rect pin = markerBounds(marker, map.getProjection());
            int w = infoWindow.getMeasuredWidth(), h = infoWindow.getMeasuredHeight();
            infoWindow.layout(pin.centerX() - w / 2, pin.top - h, pin.centerX() - w / 2 + w, pin.top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : new ArrayList<>(map.polylines)) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Point previous = null;
            for (LatLng latLng : line.getPoints()) {
                Point point = projection.toScreenLocation(latLng);
                if (previous != null) {
                    canvas.drawLine(previous.x, previous.y, point.x, point.y, paint);
                }
                previous = point;
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffd93025);
        for (Marker marker : visibleMarkers()) {
            Rect bounds = markerBounds(marker, projection);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap(getResources());
            if (icon != null) {
                canvas.drawBitmap(icon, bounds.left, bounds.top, null);
            } else {
                // A marker with no icon is a plain red circle here, where Google Maps draws its
                // default pin.
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 3f, paint);
            }
        }
    }

    private List<Marker> visibleMarkers() {
        List<Marker> visible = new ArrayList<>();
        for (Marker marker : map.markers) {
            if (marker.isVisible()) {
                visible.add(marker);
            }
        }
        return visible;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger pans and taps are handled, whereas Google Maps also zooms, tilts and
        // rotates by gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                panning |= Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (panning) {
                    map.panBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    map.cameraChanged();
                } else {
                    tap(Math.round(event.getX()), Math.round(event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A tap on a marker goes to the app's marker-click listener; unless it takes the click, the
     * marker's info window opens and the camera centres on it. A tap elsewhere closes the info window.
     */
    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        List<Marker> visible = visibleMarkers();
        for (int i = visible.size() - 1; i >= 0; i--) {
            Marker marker = visible.get(i);
            if (markerBounds(marker, projection).contains(x, y)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        map.showInfoWindow(map.infoMarker, false);
    }
}
