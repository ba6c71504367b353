package com.selrivio.inappmarket.data.entity

interface IAMCallback {
    fun call() {}
}
