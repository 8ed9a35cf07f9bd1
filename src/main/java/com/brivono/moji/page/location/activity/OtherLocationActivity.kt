/*
 * Shows a tracked person's location history on an AMap map view: either the whole path between two
 * chosen times or only the latest position. The user ID, the track id and a draw flag come from
 * the launching intent. queryGdTrack fetches points for the chosen window and collects them into
 * pointList. drawTrackOnMap or showLocationOnMap then draws them, and every overlay it adds is
 * kept in a list so clearTracksOnMap can remove it before the next draw. Two time pickers edit
 * startTimeMillis and endTimeMillis, which the next query reads.
 */
package com.brivono.moji.page.location.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.overlay.SmoothMoveMarker
import com.amap.api.track.AMapTrackClient
import com.amap.api.track.a.b.h
import com.amap.api.track.a.b.i
import com.amap.api.track.a.b.n
import com.amap.api.track.a.b.o
import com.amap.api.track.query.entity.Point
import com.bigkoo.pickerview.TimePickerView
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.common.BaseActivity
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.PointEntity
import com.brivono.cms.net.model.TrackTo
import com.brivono.cms.utils.DateUtils
import com.brivono.cms.utils.EventUtils
import com.brivono.cms.utils.UserSettingStore
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.R
import com.brivono.moji.utils.Loader
import com.brivono.moji.utils.JumpUtils
import com.brivono.moji.utils.TrackResponseCallback
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedList

/**
 * The map view's own lifecycle is forwarded from the activity callbacks below (onCreate, onResume,
 * onPause, onSaveInstanceState, onDestroy), as the AMap view requires for rendering and releasing
 * resources.
 */
class OtherLocationActivity : BaseActivity() {

    private var aMapTrackClient: AMapTrackClient? = null
    private var bindRoadChecked = false
    private var recoupChecked = false


    /**
     * Holds the one position marker. showLocationOnMap replaces it and clearTracksOnMap removes
     * it, so at most one such marker is on the map.
     */
    private var locationMarker: Marker? = null
    /**
     * These Date objects are reused for display, and the click handlers below reload them from the
     * millisecond fields before each picker opens.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    private var dateFormat: SimpleDateFormat? = null
    private var isDrawSuc: Boolean = false
    /**
     * Comes from the intent and decides, for a non-owner at startup, whether to draw the full path
     * (true) or only the last point (false).
     */
    private var isDrawTrack: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_other_location
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // The saved bundle has to reach the map view's onCreate so it can restore its state.
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.onCreate(savedInstanceState)
        // initViews reads terminalName, trackId and isDrawTrack, so these extras must be read
        // before that runs; a missing name becomes "" and never equals a real user ID.
        terminalName = intent.getStringExtra("name") ?: ""
        trackId = intent.getLongExtra("trackId", -1L)
        isDrawTrack = intent.getBooleanExtra("isDrawTrack", false)
    }

    /**
     * Stays -1 when the intent has no "trackId" extra, and is then sent to the server as the text
     * "-1".
     */
    private var trackId = -1L

    /**
     * Builds the track client from the application context, so the client does not hold a
     * reference to this activity.
     */
    fun initSDK() {
        //初始化轨迹服务的Client
        aMapTrackClient = AMapTrackClient(applicationContext)
        //配置轨迹服务客户端参数
        aMapTrackClient?.a(5, 30)
        aMapTrackClient?.a(20)
        aMapTrackClient?.b(1)
    }

    private var terminalName = ""

    override fun initViews() {
        initSDK()
        // A terminal name equal to the signed-in user's ID means the user is viewing their own
        // track; the same test picks the analytics event below.
        if (TextUtils.equals(terminalName, UserSettingStore.getUserId())) {
            findViewById<TextView>(R.id.id_activity_other_location_title)?.text = "我的轨迹"
        } else {
            findViewById<TextView>(R.id.id_activity_other_location_title)?.text = "TA的轨迹"
        }
        findViewById<Toolbar>(R.id.id_activity_other_location_toolbar)?.setNavigationOnClickListener {
            finish()
        }

        if (TextUtils.equals(terminalName, UserSettingStore.getUserId())) {
            EventUtils.reportAction("location_mytrack_view")
        } else {
            EventUtils.reportAction("location_friendtrack_view")
        }

        //隐藏地图上的放大缩小按钮
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.map?.apply {
            uiSettings?.run {
                isZoomControlsEnabled = false
            }
        }
        // The query button works only for a logged-in user. It drops points left from an earlier
        // query and resets the page counter, then asks for the full path to be drawn.
        findViewById<ImageView>(R.id.id_activity_other_location_query)?.let {
            it.setOnClickListener {
                if (TextUtils.equals(terminalName, UserSettingStore.getUserId())) {
                    EventUtils.reportAction("mytrack_querybutton_click")
                } else {
                    EventUtils.reportAction("friendtrack_querybutton_click")
                }
                if (JumpUtils.isLogin()) {
                    //开始查询轨迹
                    pointList.clear()
                    pg = 1
                    queryTrack(true)
                }
            }
        }

        findViewById<TextView>(R.id.id_activity_other_location_start_time)?.let {
            it.setOnClickListener {
                // The Date is reloaded from the millisecond field so the picker opens on the last
                // confirmed choice, not the time set when the screen opened.
                startDate?.time = startTimeMillis
                val calendar = Calendar.getInstance()
                calendar.time = startDate
                showDateDialog("开始时间", calendar)
            }
        }

        findViewById<TextView>(R.id.id_activity_other_location_end_time)?.let {
            it.setOnClickListener {
                endDate?.time = endTimeMillis
                val calendar = Calendar.getInstance()
                calendar.time = endDate
                showDateDialog("结束时间", calendar)
            }
        }

        // The label next to each time field forwards its click, so tapping the label opens the
        // same picker.
        findViewById<TextView>(R.id.id_activity_other_location_end_title)?.let {
            it.setOnClickListener {
                findViewById<TextView>(R.id.id_activity_other_location_end_time)?.performClick()
            }
        }

        findViewById<TextView>(R.id.id_activity_other_location_start_title)?.let {
            it.setOnClickListener {
                findViewById<TextView>(R.id.id_activity_other_location_start_time)?.performClick()
            }
        }

        // Both fields start at the window's default bounds, five hours back and now (18,000,000 ms
        // before the activity was created), and are shown formatted.
        startDate = Date()
        endDate = Date()
        dateFormat = SimpleDateFormat(DateUtils.DATE_TIME_FORMAT)
        startDate?.time = startTimeMillis
        endDate?.time = endTimeMillis
        findViewById<TextView>(R.id.id_activity_other_location_start_time)?.text = dateFormat?.format(startDate)
        findViewById<TextView>(R.id.id_activity_other_location_end_time)?.text = dateFormat?.format(endDate)

        pg = 1
        // For the user's own track no query is made. A stored position is shown only if both
        // coordinates parse and are non-zero: for example, lat "31.2" with an unparsable lon gives
        // 0.0, so no marker is drawn. Zoom 14 and the my-location layer are then set.
        if (TextUtils.equals(terminalName, UserSettingStore.getUserId())) {
            val lat = UserSettingStore.getLat().toDoubleOrNull() ?: 0.0
            val lon = UserSettingStore.getLon().toDoubleOrNull() ?: 0.0
            if (lat != 0.0 && lon != 0.0) {
                showLocationOnMap(LatLng(lat, lon))
            }
            findViewById<TextureMapView>(R.id.id_activity_other_location_map)
                    ?.map?.moveCamera(CameraUpdateFactory.zoomTo(14f))
            findViewById<TextureMapView>(R.id.id_activity_other_location_map)
                    ?.map?.isMyLocationEnabled = true
        } else {
            // For another person's track the query runs at once, drawing the full path only if the
            // intent asked for it.
            queryTrack(isDrawTrack)
        }
    }

    /**
     * Points collected across queries; the query button and showLocationOnMap empty it, so a draw
     * sees only the latest result.
     */
    private val pointList: MutableList<Point> = mutableListOf()
    /**
     * Each overlay added by drawTrackOnMap goes into one of these lists so clearTracksOnMap can
     * find and remove it later.
     */
    private val polylines = LinkedList<Polyline>()
    private val endMarkers = LinkedList<Marker>()
    private val moveMarkers = LinkedList<SmoothMoveMarker>()


    /**
     * Removes the drawn path, its start marker, the moving markers and the position marker, then
     * empties the lists so each overlay is removed only once.
     */
    private fun clearTracksOnMap() {
        //清除轨迹覆盖物
        for (polyline in polylines) {
            polyline.remove()
        }
        for (marker in endMarkers) {
            marker.remove()
        }
        for (trackMove in moveMarkers) {
            trackMove.removeMarker()
        }
        locationMarker?.remove()
        endMarkers.clear()
        polylines.clear()
        moveMarkers.clear()
    }

    /**
     * Both are set when the activity object is built and are then changed only by the time picker.
     */
    private var startTimeMillis = System.currentTimeMillis() - 18000000
    private var endTimeMillis = System.currentTimeMillis()
    private var pg = 1
    private fun queryTrack(isDrawAllPoint: Boolean) {
        Log.d("qqbs", "Constant.SERVICE_ID:146294-----TERMINAL_NAME:${terminalName}")
        queryGdTrack(isDrawAllPoint)
    }

    /**
     * Sends the track id and the window as "yyyy-MM-dd HH:mm:ss" strings. The
     * LifecycleTransformers.schedulers() transform runs before the callbacks, which then touch
     * views.
     */
    private fun queryGdTrack(isDrawAllPoint: Boolean) {
        val begin = DateUtils.formatTimestamp(startTimeMillis, "yyyy-MM-dd HH:mm:ss")
        val end = DateUtils.formatTimestamp(endTimeMillis, "yyyy-MM-dd HH:mm:ss")
        ApiClient.userApi.queryTrack(TrackTo(trackId.toString(), begin, end))
                .compose(LifecycleTransformers.schedulers())
                .subscribe(object : ResponseObserver<List<PointEntity>>() {
                    override fun onSuccess(data: List<PointEntity>?) {
                        // A null or empty reply shows the no-track notice and leaves any overlays
                        // already on the map.
                        if (data == null || data.isEmpty()) {
                            Loader.showNoTrack(this@OtherLocationActivity, terminalName)
                            return
                        }
                        // This local list shadows the field of the same name, which is why the
                        // field is reached through this@OtherLocationActivity below.
                        val pointList = ArrayList<Point>()
                        data.forEach {
                            val point = Point()
                            // Each reply entry's lat and lon strings are parsed and passed to the
                            // point; a value that is not a number throws a NumberFormatException
                            // here.
                            point.a(it.lat.toDouble())
                            point.b(it.lon.toDouble())
                            pointList.add(point)
                        }

                        this@OtherLocationActivity.pointList.addAll(pointList)
                        // Old overlays are cleared only once new points exist, so a failed or
                        // empty query leaves the previous drawing in place.
                        clearTracksOnMap()
                        if (isDrawAllPoint) {
                            // A copy of the field is passed, so the camera callback in
                            // drawTrackOnMap iterates a list later queries cannot change.
                            drawTrackOnMap(this@OtherLocationActivity.pointList.toList())
                        } else {
                            // data is non-empty here, so lastIndex points to the final entry, and
                            // only that position is shown.
                            val index = data.lastIndex
                            if (index in 0 until data.size) {
                                data[index].let {
                                    val last = LatLng(it.lat.toDouble(), it.lon.toDouble())
                                    showLocationOnMap(last)
                                }
                            }
                        }
                    }

                    override fun onFailure(t: Throwable?, code: String?, msg: String?) {
                        // On failure only the server message is shown; the map and pointList stay
                        // as they were.
                        ToastUtils.showToast(AppContextHolder.getAppContext(), msg)
                    }
                })
    }

    private fun queryApiTrack(isDrawAllPoint: Boolean) {
        aMapTrackClient?.a(n(146294L, terminalName), object : TrackResponseCallback() {
            override fun a(queryTerminalResponse: o) {
                if (queryTerminalResponse.g()) {
                    if (queryTerminalResponse.b()) {
                        val historyTrackRequest = h(
                                146294L,
                                queryTerminalResponse.a(),
                                startTimeMillis,
                                endTimeMillis,
                                if (bindRoadChecked) 1 else 0,
                                if (recoupChecked) 1 else 0,
                                5000,
                                0,
                                pg,
                                100,
                                ""
                        )
                        aMapTrackClient?.a(historyTrackRequest, object : TrackResponseCallback() {
                            override fun a(historyTrackResponse: i) {
                                if (historyTrackResponse.g()) {
                                    val trip = historyTrackResponse.a()
                                    if (trip == null || trip.a() == 0) {
                                        Loader.showNoTrack(this@OtherLocationActivity, terminalName)
                                    } else {
                                        val pointList = trip.e()

                                        this@OtherLocationActivity.pointList.addAll(pointList)
                                        if (pointList.size >= 100) {
                                            pg++
                                            queryTrack(isDrawAllPoint)
                                        } else {
                                            clearTracksOnMap()
                                            if (isDrawAllPoint) {
                                                drawTrackOnMap(this@OtherLocationActivity.pointList)
                                            } else {
                                                val index = this@OtherLocationActivity.pointList.lastIndex
                                                if (index in 0 until this@OtherLocationActivity.pointList.size) {
                                                    this@OtherLocationActivity.pointList[index].let {
                                                        val last = LatLng(it.a(), it.b())
                                                        showLocationOnMap(last)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    Toast.makeText(this@OtherLocationActivity, "时间跨度不能大于24小时", Toast.LENGTH_SHORT).show()
                                }
                            }
                        })
                    } else {
                        Toast.makeText(this@OtherLocationActivity, "还没有上传轨迹", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    showNetErrorHint(queryTerminalResponse.d())
                }
            }
        })
    }

    /**
     * 根据轨迹点绘制地图轨迹：起点、轨迹线以及轨迹动画小车
     *
     * @param locationList 轨迹点列表
     */
    private fun drawTrackOnMap(locationList: List<Point>) {
        // The my-location dot is turned off so it does not compete with the drawn path for the
        // camera view.
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.map?.isMyLocationEnabled = false
        //地图视野调整区域
        val boundsBuilder = LatLngBounds.Builder()
        //轨迹线
        val polylineOptions = PolylineOptions()
        polylineOptions.color(resources.getColor(R.color.color_528bff)).width(10f)
        //轨迹起始点
        if (locationList.isNotEmpty()) {
            val start = locationList[0]
            val startLatLng = LatLng(start.a(), start.b())
            val startMarkerOption = MarkerOptions().position(startLatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(resources, R.drawable.location_start)))
            endMarkers.add(findViewById<TextureMapView>(R.id.id_activity_other_location_map)!!.map.addMarker(startMarkerOption))
        }
        // One pass adds every point both to the line and to the bounds, so the camera fits exactly
        // the drawn path. The only shown caller passes a non-empty list, so the bounds always hold
        // at least one point.
        for (trackPoint in locationList) {
            val latLng = LatLng(trackPoint.a(), trackPoint.b())
            //添加轨迹点到轨迹线
            polylineOptions.add(latLng)
            //扩大地图视野显示范围
            boundsBuilder.include(latLng)
        }
        val polyline = findViewById<TextureMapView>(R.id.id_activity_other_location_map)!!.map.addPolyline(polylineOptions)
        polylines.add(polyline)
        // The camera moves to the bounds with 30 pixels of padding. The moving marker is created
        // only after the animation finishes; if the animation is cancelled, no moving marker is
        // added.
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.map?.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30), object : AMap.CancelableCallback {
            override fun onCancel() {}
            override fun onFinish() {
                //绘制动画小车轨迹
                val list = ArrayList<LatLng>()
                // The marker runs along the same points as the line over a total duration of 10.
                // It is stored in moveMarkers so the next clear stops and removes it.
                val trackMove = SmoothMoveMarker(findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.map)
                for (p in locationList) {
                    list.add(LatLng(p.a(), p.b()))
                }
                val icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.location_move))
                trackMove.setDescriptor(icon)
                trackMove.setPoints(list)
                trackMove.setTotalDuration(10)
                trackMove.startSmoothMove()
                moveMarkers.add(trackMove)
            }
        })
        // Both listeners are set on every draw, replacing earlier ones, so the empty info window
        // and the click handler apply to all markers on the map.
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.map?.setInfoWindowAdapter(TrackInfoWindowAdapter())
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.map?.setOnMarkerClickListener(MarkerClickIgnorer)


    }

    /**
     * Replaces any earlier position marker and centers the camera at zoom 15. It also empties
     * pointList, so the next full-path query starts from nothing.
     */
    private fun showLocationOnMap(location: LatLng) {
        locationMarker?.remove()
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15f))


        val markerOption = MarkerOptions().position(location)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(resources, R.drawable.location_move)))

        locationMarker = findViewById<TextureMapView>(R.id.id_activity_other_location_map)!!.map.addMarker(markerOption)
        pointList.clear()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(applicationContext)
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(applicationContext)
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<TextureMapView>(R.id.id_activity_other_location_map)?.onDestroy()
    }


    /**
     * Called only from the alternative query path, and does nothing.
     */
    private fun showNetErrorHint(msg: String) {
    }

    /**
     * Returns false for every marker, so the click is not reported as consumed and the map's
     * default marker handling still runs.
     */
    private object MarkerClickIgnorer : AMap.OnMarkerClickListener {
        override fun onMarkerClick(marker: Marker?): Boolean {
            return false
        }
    }

    /**
     * Both methods return a blank View, so a marker's info window shows no content.
     */
    private class TrackInfoWindowAdapter : AMap.InfoWindowAdapter {
        override fun getInfoWindow(marker: Marker?): View {
            return View(AppContextHolder.getAppContext())
        }

        override fun getInfoContents(marker: Marker?): View {
            return View(AppContextHolder.getAppContext())
        }
    }

    /**
     * 显示时间选择对话框，title为标题，selectedDate为默认选中的时间
     */
    private fun showDateDialog(
            title: String,
            selectedDate: Calendar
    ) {
        // The selectable range runs from a fixed earliest day (set through Calendar.set, whose
        // month is zero-based) up to now, so no future time can be chosen.
        val date = Date()
        date.time = System.currentTimeMillis()
        val endDate = Calendar.getInstance()
        endDate.time = date
        val startDate = Calendar.getInstance()
        startDate.set(2020, 5, 25)
        TimePickerView.Builder(this, TimePickerView.OnTimeSelectListener { date, v ->
            run {
                // The title string decides which bound is updated, so the callers must pass
                // exactly "开始时间" for the start picker. A null date stores 0L, the epoch.
                if (title == "开始时间") {
                    startTimeMillis = date?.time ?: 0L
                    findViewById<TextView>(R.id.id_activity_other_location_start_time)?.text = dateFormat?.format(date)
                } else {
                    endTimeMillis = date?.time ?: 0L
                    findViewById<TextView>(R.id.id_activity_other_location_end_time)?.text = dateFormat?.format(date)
                }
                // An inverted window only shows a toast; both values stay as chosen and the next
                // query sends them unchanged.
                if (startTimeMillis > endTimeMillis) {
                    ToastUtils.showToast(AppContextHolder.getAppContext(), "开始时间必须早于结束时间")
                }
            }
        }).run {
            // The six flags are year, month, day, hour, minute and second, so seconds are hidden
            // and picked times have whole minutes.
            setType(booleanArrayOf(true, true, true, true, true, false))//显示年月日时分
            setCancelText("取消")//取消按钮文字
            setSubmitText("确定")//确认按钮文字
            isDialog(false)//是否显示为对话框样式
            setTitleText(title)
            setTitleSize(14)
            setTitleColor(AppContextHolder.getAppContext().resources.getColor(R.color.color_528bff))
            // Opens on the calendar built by the click handler, that is, the bound's current
            // value.
            setDate(selectedDate) //默认选中的时间
            setRangDate(startDate, endDate)

            setLabel("年", "月", "日", "时", "分", "秒")
            build()
        }?.run { show() }
    }

}
