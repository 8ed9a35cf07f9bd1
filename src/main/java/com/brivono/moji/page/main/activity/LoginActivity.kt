package com.brivono.moji.page.main.activity

class LoginActivity : com.brivono.cms.common.BaseActivity()
