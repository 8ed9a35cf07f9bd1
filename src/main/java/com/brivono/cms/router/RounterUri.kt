/*
 * Gives a route method its URI; kept at runtime for reflection.
 */
package com.brivono.cms.router

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RounterUri(val value: String = "")
