/*
 * Names a route method argument; kept at runtime for reflection.
 */
package com.brivono.cms.router

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class RounterParam(val value: String = "")
