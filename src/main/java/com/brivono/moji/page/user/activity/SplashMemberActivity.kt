package com.brivono.moji.page.user.activity

class SplashMemberActivity : NewMemberActivity()
