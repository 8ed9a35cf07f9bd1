/*
 * Order holder with money and ysmoney, where appid is filled only by the three-argument
 * constructor.
 */
package com.brivono.cms.net.model

class OrderTo {
    constructor(money:String,ysmoney:String){
        this.money = money
        this.ysmoney = ysmoney
    }
    constructor(money:String,ysmoney:String,accounttype: String?){
        this.money = money
        this.ysmoney = ysmoney
        // A null accounttype becomes an empty string, so appid is never null.
        this.appid=accounttype ?: ""
    }
    var money:String = ""
    var ysmoney:String = ""
    var appid:String=""
}
