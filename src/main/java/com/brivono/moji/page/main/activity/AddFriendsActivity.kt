package com.brivono.moji.page.main.activity

class AddFriendsActivity : com.brivono.cms.common.BaseActivity()
