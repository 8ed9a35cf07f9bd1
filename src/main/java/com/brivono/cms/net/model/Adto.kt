/*
 * Mutable holder pairing an appcode with a code, both required.
 */
package com.brivono.cms.net.model

class Adto(var appcode: String,var code: String)
