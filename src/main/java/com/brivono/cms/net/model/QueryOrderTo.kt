/*
 * Order query holder, where accounttype is set only by the three-argument constructor and
 * otherwise stays empty.
 */
package com.brivono.cms.net.model

class QueryOrderTo {
    constructor(orderno:String,paytype:String){
        this.orderno = orderno
        this.paytype = paytype
    }
    constructor(orderno:String,paytype:String,accounttype:String){
        this.orderno = orderno
        this.paytype = paytype
        this.accounttype = accounttype
    }
    /**
     * With no initializer, both constructors must assign orderno and paytype, and each does.
     */
    var orderno:String //查询订单号
    var paytype:String //支付方式
    var accounttype :String =""
}
