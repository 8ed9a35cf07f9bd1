package com.brivono.moji.page.web.activity

class NovelWebviewActivity : com.brivono.cms.common.BaseActivity()
