package com.brivono.moji.page.location.service

class LocationGatherService : android.app.Service() {
    override fun onBind(intent: android.content.Intent?): android.os.IBinder? = android.os.Binder()
}
