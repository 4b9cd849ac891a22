package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Google map. It keeps its markers and camera, and draws the markers as dots with
 * their titles on a plain background, placed around the camera target at the camera zoom.
 */
public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	final List<Marker> markers = new ArrayList<Marker>();
	LatLng cameraTarget = new LatLng(0, 0);
	float cameraZoom = 2;
	int mapType = MAP_TYPE_NORMAL;
	View view;

	public void setMapType(int type) {
		mapType = type;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		redraw();
		return marker;
	}

	public void animateCamera(CameraUpdate update) {
		cameraTarget = update.target;
		cameraZoom = update.zoom;
		redraw();
	}

	private void redraw() {
		if (view != null) {
			view.invalidate();
		}
	}

	/**
	 * Plain projection: 256 pixels span 360 degrees at zoom 0, doubling at each zoom level.
	 */
	void draw(Canvas canvas, int width, int height) {
		canvas.drawColor(Color.rgb(229, 227, 223));
		double pixelsPerDegree = 256 * Math.pow(2, cameraZoom) / 360;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32);
		for (Marker marker : markers) {
			float x = (float) (width / 2 + (marker.getPosition().longitude - cameraTarget.longitude) * pixelsPerDegree);
			float y = (float) (height / 2 - (marker.getPosition().latitude - cameraTarget.latitude) * pixelsPerDegree);
			paint.setColor(Color.RED);
			canvas.drawCircle(x, y, 12, paint);
			if (marker.getTitle() != null) {
				paint.setColor(Color.BLACK);
				canvas.drawText(marker.getTitle(), x + 16, y + 10, paint);
			}
		}
	}
}
