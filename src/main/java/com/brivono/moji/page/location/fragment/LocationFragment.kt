/*
 * Hosts an AMap TextureMapView and passes the fragment's lifecycle calls on to it: create, resume,
 * pause, save state and destroy. The last stored coordinates are shown at once. Later fixes from
 * the shared LocationProvider move a single marker. The listener and the map are both released in
 * onDestroyView.
 */
package com.brivono.moji.page.location.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.brivono.cms.utils.LocationProvider
import com.brivono.cms.utils.UserSettingStore
import com.brivono.moji.R
import com.brivono.moji.utils.JumpUtils

/**
 * Tab 2: the user's own position on the map, moved with each new fix, and the entry to the own
 * track.
 */
class LocationFragment : Fragment(), AMapLocationListener {

    private var mapView: TextureMapView? = null
    private var marker: Marker? = null
    private var provider: LocationProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_location, container, false)
        mapView = view.findViewById(R.id.id_fragment_location_map)
        // The map view gets onCreate with the saved state before its map is used.
        mapView?.onCreate(savedInstanceState)
        view.findViewById<View>(R.id.id_fragment_location_track)?.setOnClickListener {
            JumpUtils.jumpOtherLocation(UserSettingStore.getUserId(), UserSettingStore.getTrackId(), true)
        }
        // Unset or unparsable coordinates show no marker, as in OtherLocationActivity.
        val lat = UserSettingStore.getLat().toDoubleOrNull() ?: 0.0
        val lon = UserSettingStore.getLon().toDoubleOrNull() ?: 0.0
        if (lat != 0.0 && lon != 0.0) {
            showLocation(LatLng(lat, lon))
        }
        // Only a listener is added here; this fragment never calls startLocation, so fixes arrive
        // only once something else has started locating.
        provider = LocationProvider.getInstance(inflater.context)
        provider?.addListener(this)
        return view
    }

    override fun onLocationChanged(location: AMapLocation?) {
        location ?: return
        showLocation(LatLng(location.latitude, location.longitude))
    }

    private fun showLocation(latLng: LatLng) {
        // The map is null after onDestroyView, so a fix that arrives late does nothing.
        val map = mapView?.map ?: return
        // Each fix moves the camera to zoom 15, which resets any zoom the user has chosen.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        // Only the first call adds a marker; after that the same marker is moved.
        marker?.let {
            it.position = latLng
            return
        }
        marker = map.addMarker(MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.location_move))))
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        provider?.removeListener(this)
        mapView?.onDestroy()
        // The marker is cleared with the map, so a new view adds a fresh marker instead of moving
        // one that belonged to the destroyed map.
        mapView = null
        marker = null
    }
}
