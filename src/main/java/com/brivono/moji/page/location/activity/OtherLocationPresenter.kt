/*
 * Loads a terminal's position history for a time window and drives the map view with the result.
 * The constructor stores the view, terminal name, track id and activity, then builds a track
 * client. Callers adjust the window through the setters and then call queryTrack. The query
 * formats the window as text, sends it to the app's backend, and on success hands the converted
 * points to the view. It then either shows the full track or moves to the last point. The window
 * and page number are mutable fields read anew each time a query starts.
 */
package com.brivono.moji.page.location.activity

import android.app.Activity
import android.util.Log
import com.amap.api.maps.model.LatLng
import com.amap.api.track.AMapTrackClient
import com.amap.api.track.a.a.e
import com.amap.api.track.a.a.j
import com.amap.api.track.a.b.h
import com.amap.api.track.a.b.i
import com.amap.api.track.a.b.n
import com.amap.api.track.a.b.o
import com.brivono.cms.common.AppContextHolder
import com.brivono.cms.net.ApiClient
import com.brivono.cms.net.LifecycleTransformers
import com.brivono.cms.net.callback.ResponseObserver
import com.brivono.cms.net.model.PointEntity
import com.brivono.cms.net.model.TrackTo
import com.brivono.cms.utils.DateUtils
import com.brivono.cms.utils.ToastUtils
import com.brivono.moji.utils.Loader
import com.brivono.moji.utils.TrackResponseCallback

class OtherLocationPresenter : OtherLocationContract.Presenter {
    private val view: OtherLocationContract.View
    /**
     * The default window starts 60*60*5000 = 18,000,000 ms, five hours, before the presenter is
     * created and ends at creation time; neither moves unless the setters are called.
     */
    private var startTimeMillis: Long =System.currentTimeMillis() -60*60*5000
    private var endTimeMillis = System.currentTimeMillis()
    private var terminalName=""
    private var activity: Activity
    private var trackId: Long = -1
    /**
     * Both flags start false, so the history request built in queryTrackGd sends 0 for each.
     */
    private var bindRoadCheckBox = false
    private var recoupCheckBox = false
    /**
     * Read only when queryTrackGd builds its history request; the constructor and setPageNum set
     * it, and queryTrackGd increments it after a full page.
     */
    private var pageNum = 1
    private var trackClient: AMapTrackClient? = null

    constructor(mView: OtherLocationContract.View,terminalName:String,trackId:Long,mActivity: Activity){
        this.view = mView
        this.terminalName = terminalName
        this.trackId = trackId
        this.activity=mActivity
        // The client is created here, so it exists before any query can run.
        initSDK()
        pageNum = 1
    }

    /**
     * Builds the client from the application context rather than the activity; calling this again
     * replaces the previous client.
     */
    fun initSDK(){
        //轨迹SDK
        trackClient= AMapTrackClient(AppContextHolder.getAppContext())
        //设置定位采集周期：每隔5s获取一个点，打包30s的点上传
        trackClient?.a(5,30)
        //开启缓存功能
        trackClient?.a(20);
        //设置定位精度
        trackClient?.b(1)
    }
    /**
     * Always takes the backend path; isDrawTrack is passed through and chooses between showing the
     * full track and moving to the last point.
     */
    override fun queryTrack(isDrawTrack:Boolean) {
        queryTrackSelf(isDrawTrack) //查询轨迹

    }


    /**
     * 查询设备历史轨迹(自己的后台)
     */
    private fun queryTrackSelf(isDrawTrack:Boolean) {
        // Both bounds are formatted with the same pattern at call time, so setter changes made
        // before the call are picked up.
        val startTime =
            DateUtils.formatTimestamp(startTimeMillis, "yyyy-MM-dd HH:mm:ss")
        val endTime =
            DateUtils.formatTimestamp(endTimeMillis, "yyyy-MM-dd HH:mm:ss")

        // The schedulers transformer is applied before subscribing, and both callbacks below then
        // work with the view.
        ApiClient.userApi.queryTrack(TrackTo(terminalName,startTime,endTime)).compose(LifecycleTransformers.schedulers()).subscribe(object :
            ResponseObserver<List<PointEntity>>() {
            override fun onSuccess(result : List<PointEntity>?) {
                // A null result takes the same path as an empty list.
                handlePoints(result)
            }

            fun handlePoints(points: List<PointEntity>?) {
                // A null or empty list is handed to Loader instead of being drawn.
                if (points != null && points.size > 0) {
                    // Points are added in response order, so the drawn path follows the order
                    // returned by the server.
                    val pathList = ArrayList<j>()
                    for (point in points) {
                        val aPoint = j()
                        aPoint.a(point.lat.toDouble())
                        aPoint.b(point.lon.toDouble())
                        pathList.add(aPoint)
                    }
                    // Loading is hidden only after the track has been handed to the view.
                    view?.drawTrack(pathList)
                    view?.hideLoading()

                    //判断轨迹回放时，我的路径是否显示出来
                    if(isDrawTrack){
                        view?.showFullTrack()
                    }else{
                        //定位到终点
                        val index = points.size - 1
                        // For any non-empty list the index is size - 1, so with 3 points the
                        // camera moves to points[2].
                        if(index>=0&&index<points.size) {
                            val latLng= LatLng(points.get(index).lat.toDouble(),points.get(index).lon.toDouble())
                            view.moveToLocation(latLng)
                        }
                    }

                }else{
                    // Loading is hidden before the no-track notice appears, so the two do not
                    // overlap.
                    view?.hideLoading()
                    Loader.showNoTrack(activity,terminalName);
                }
            }

            // The backend message is shown as given, even when it is null.
            override fun onFailure(throwable: Throwable?, code: String?, message: String?) {
               view?.hideLoading()
               ToastUtils.showToast(AppContextHolder.getAppContext(),message)
            }
        })
    }

    /**
     * 通过高德轨迹服务查询设备历史轨迹
     */
    private fun queryTrackGd(isDrawTrack:Boolean) {
        // The terminal lookup must succeed first, because the history request needs the terminal
        // id from its response; the same 146294 value goes into both requests.
        trackClient?.a(n(146294,terminalName),object :TrackResponseCallback(){
            override fun a(queryTerminalResponse: o) {
                if (queryTerminalResponse.g()) {  // 是否查询成功
                    if (queryTerminalResponse.b()) { // terminal是否存在
                        val terminalId: Long = queryTerminalResponse.a() // terminal的ID
                        // 轨迹查询请求
                        val request = h(146294,terminalId, startTimeMillis, endTimeMillis,
                            if (bindRoadCheckBox) 1 else 0,
                            if (recoupCheckBox) 1 else 0,  5000,  // 距离补偿
                            0,  // 精度过滤
                            pageNum,  100,  "" // entity筛选列表
                        )
                        // 定义轨迹回调
                        trackClient?.a(request ,object :TrackResponseCallback(){ //轨迹回调
                            override fun a(historyTrackResponse: i) {
                                if (historyTrackResponse.g()) { // 是否查询成功
                                    val result: e? = historyTrackResponse.a()
                                    if (result == null || result.a() == 0) {
                                        Loader.showNoTrack(activity,terminalName);
                                        return
                                    }
                                    // Each page is drawn as soon as it arrives, before the code
                                    // decides whether another page follows.
                                    val points= result.e()
                                    view?.drawTrack(points)


                                    // 查询下一页数据
                                    if(points.size >=100){
                                        pageNum ++
                                        queryTrack(isDrawTrack)
                                    }else{
                                        view?.hideLoading()
                                        //判断轨迹回放时，我的路径是否显示出来
                                        if(isDrawTrack){
                                            view?.showFullTrack()
                                        }else{
                                            //定位到终点
                                            val index = points.size - 1
                                            if(index>=0&&index<points.size) {
                                                val point=points[index]
                                                val latLng= LatLng(point.a(),point.b())
                                                view.moveToLocation(latLng)
                                            }
                                        }
                                    }

                                } else {
                                    // The same message is shown for every failed history response,
                                    // whatever the cause.
                                    ToastUtils.showToast(AppContextHolder.getAppContext(),"时间跨度不能大于24小时")
                                }
                            }
                        })
                    } else {
                        ToastUtils.showToast(AppContextHolder.getAppContext(),"还没有上传轨迹")
                    }
                } else {
                    // A failed terminal lookup is only logged, with the response's message as the
                    // log text.
                    Log.d("queryTrackGd", queryTerminalResponse.d())
                }
            }
        })

    }

    /**
     * Lets a caller reset paging, for example to 1, before starting a fresh query.
     */
    override fun setPageNum(pg: Int) {
        pageNum = pg
    }

    override fun getStartTimeMillis(): Long {
        return startTimeMillis
    }

    override fun getEndTimeMillis(): Long {
        return endTimeMillis
    }

    /**
     * The setters do not start a query; the new bounds take effect on the next queryTrack call.
     */
    override fun setStartTimeMillis(time: Long) {
        startTimeMillis = time
    }

    override fun setEndTimeMillis(time: Long) {
        endTimeMillis = time
    }


}
