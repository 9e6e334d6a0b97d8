package com.dev.taxi_inqar.custom

import com.dev.taxi_inqar.util.rx.SchedulerProvider
import io.reactivex.Single
import io.reactivex.SingleSource

/** Runs the request on the io scheduler and delivers its result on the ui scheduler. */
fun <T> Single<T>.with(scheduler: SchedulerProvider): Single<T> =
    subscribeOn(scheduler.io()).observeOn(scheduler.ui())

fun <T> with(request: SingleSource<T>, scheduler: SchedulerProvider): Single<T> =
    Single.wrap(request).with(scheduler)
