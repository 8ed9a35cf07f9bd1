/*
 * Holds one location for upload as strings that all default to empty: coordinates, city, city
 * code, address and type.
 */
package com.brivono.cms.net.model

class UploadLocationEntity {
    /**
     * 纬度
     */
    var lat: String = ""

    /**
     * 经度
     */
    var lon: String = ""

    /**
     * 城市
     */
    var city: String = ""

    /**
     * 城市代码
     */
    var cityCode: String = ""

    /**
     * 地址
     */
    var address: String = ""

    /**
     * 类型
     */
    var locationType: String = ""

    /**
     * Takes address first and sets only it and the coordinates; city, cityCode and locationType
     * stay empty.
     */
    constructor(address: String, lat: String, lon: String) {
        this.lat = lat
        this.lon = lon
        this.address = address
    }


    /**
     * Takes latitude first, unlike the shorter constructor, so check argument order when
     * switching.
     */
    constructor(
        latitude: String,
        longitude: String,
        city: String,
        cityCode: String,
        address: String,
        locationType: String
    ) {
        lat = latitude
        lon = longitude
        this.city = city
        this.cityCode = cityCode
        this.address = address
        this.locationType = locationType
    }
}
