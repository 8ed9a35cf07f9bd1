package com.brivono.moji.page.home.fragment

class HomeFragment : android.support.v4.app.Fragment()
