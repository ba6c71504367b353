package com.selrivio.inappmarket.data.entity

interface IAMServerTimeCallback {
    fun onSuccess(time: Long)

    fun onFail()
}
