package com.brivono.moji.page.user.activity

open class NewMemberActivity : com.brivono.cms.common.BaseActivity()
