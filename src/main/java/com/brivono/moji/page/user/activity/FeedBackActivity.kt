package com.brivono.moji.page.user.activity

open class FeedBackActivity : com.brivono.cms.common.BaseActivity()
