/*
 * Binding registers the service with the shared LocationProvider and starts locating. Each fix is
 * turned into an UploadLocationEntity of strings and uploaded, and the result is ignored.
 * Unbinding only removes the listener; the provider is not stopped here.
 */
package com.brivono.moji.page.location.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.UploadLocationEntity
import com.brivono.cms.utils.LocationProvider

/**
 * While bound, uploads every fix LocationProvider delivers; the backend keeps them as the user's
 * track points.
 */
class LocationGatherService : Service(), AMapLocationListener {

    private var provider: LocationProvider? = null

    override fun onBind(intent: Intent?): IBinder? {
        provider = LocationProvider.getInstance(applicationContext)
        provider?.addListener(this)
        provider?.startLocation()
        // A plain Binder carries no interface; clients bind only to keep the uploads running.
        return Binder()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        provider?.removeListener(this)
        // Returning false means onRebind is never called for this service.
        return false
    }

    override fun onLocationChanged(location: AMapLocation?) {
        location ?: return
        // Coordinates are sent in toString form, so 39.9 becomes "39.9". A null city, city code or
        // address is sent as an empty string.
        val entity = UploadLocationEntity(location.latitude.toString(), location.longitude.toString(),
                location.city ?: "", location.cityCode ?: "", location.address ?: "",
                location.locationType.toString())
        ApiClient.userApi.uploadLocation(entity)
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<Any>() {
                    // Both outcomes are ignored, so a fix that fails to upload is not retried.
                    override fun onSuccess(data: Any?) {
                    }

                    override fun onFailure(t: Throwable?, code: String?, msg: String?) {
                    }
                })
    }
}
