package com.selrivio.inappmarket.data.entity

interface IAMDataRefreshCallback {
    fun onDataRefreshed()
}
