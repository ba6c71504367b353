package com.selrivio.inappmarket.data.entity

interface IAMRequestCallback {
    fun onSuccess()

    fun onFailure()
}
