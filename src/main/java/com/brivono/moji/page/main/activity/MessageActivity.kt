package com.brivono.moji.page.main.activity

class MessageActivity : com.brivono.cms.common.BaseActivity()
