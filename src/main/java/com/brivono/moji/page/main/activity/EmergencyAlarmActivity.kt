package com.brivono.moji.page.main.activity

class EmergencyAlarmActivity : com.brivono.cms.common.BaseActivity()
