package com.brivono.moji.page.user.activity

open class SettingMoreActivity : com.brivono.cms.common.BaseActivity()
