/*
 * Supplies the two RxJava schedulers the requests use: io for the work and the Android main thread
 * for delivering results, behind an interface an implementation can replace.
 */
package com.dev.taxi_inqar.util.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

interface SchedulerProvider {
    fun io(): Scheduler
    fun ui(): Scheduler
}

class ApplicationSchedulerProvider : SchedulerProvider {
    override fun io(): Scheduler = Schedulers.io()
    override fun ui(): Scheduler = AndroidSchedulers.mainThread()
}

typealias AppSchedulerProvider = ApplicationSchedulerProvider
