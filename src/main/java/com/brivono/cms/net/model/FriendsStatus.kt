/*
 * Mutable holder for a single telnumber string, required at construction.
 */
package com.brivono.cms.net.model

class FriendsStatus(var telnumber:String)
