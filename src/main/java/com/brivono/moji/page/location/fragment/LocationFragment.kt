package com.brivono.moji.page.location.fragment

class LocationFragment : android.support.v4.app.Fragment()
