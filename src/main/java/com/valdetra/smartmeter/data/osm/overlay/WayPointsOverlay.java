/*
 * Turns a list of marker beans into osmdroid overlay items, each placed at its bean's latitude and
 * longitude and sharing one title and description string. addLatlng rebuilds the item list and
 * calls populate, after which the base overlay reads items through createItem and size.
 */
package com.valdetra.smartmeter.data.osm.overlay;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.valdetra.smartmeter.R;
import com.valdetra.smartmeter.data.bean.OsmMarkerOverlayBean;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class WayPointsOverlay extends ItemizedOverlay<OverlayItem> {
    private List<OverlayItem> wayPointItems = new ArrayList<OverlayItem>();
    /**
     * Items are loaded right after super, so a non-empty list shows markers at once.
     */
    public WayPointsOverlay(Drawable pDefaultMarker, String desc, List<OsmMarkerOverlayBean> latLngList) {
        super(pDefaultMarker);
        addLatlng(desc,latLngList);
    }

    public WayPointsOverlay(Context pContext, String desc, List<OsmMarkerOverlayBean> latLngList) {
        this(pContext.getResources().getDrawable(R.mipmap.ic_map_marker),desc ,latLngList);
    }

    @Override
    protected OverlayItem createItem(int i) {
        return wayPointItems.get(i);
    }

    @Override
    public boolean onSnapToItem(int i, int i2, Point point, IMapView iMapView) {
        // Returning false turns off snapping to any item.
        return false;
    }

    @Override
    public int size() {
        return wayPointItems.size();
    }

    public void addLatlng(String desc, List<OsmMarkerOverlayBean> latLngList) {
        // Null or empty input returns early and keeps the previous items instead of clearing them.
        if (latLngList == null || latLngList.isEmpty()) {
            return;
        }

        wayPointItems.clear();
        int size = latLngList == null ? 0 : latLngList.size();
        for (int i = 0; i < size; i++) {
            OsmMarkerOverlayBean marker = latLngList.get(i);
            OverlayItem item = new OverlayItem(desc,desc,new GeoPoint(marker.getLatitude(),marker.getLongitude()));
            // Beans without a drawable keep the overlay's default marker.
            if (marker.getDrawable() != null) {
                item.setMarker(marker.getDrawable());
            }
            wayPointItems.add(item);
        }
        // populate is needed after each rebuild so the base class re-reads size and createItem.
        populate();
    }
}
