package com.dev.taxi_inqar.base

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps every request a view model starts, and disposes of them when the view model is cleared.
 */
abstract class AbstractViewModel : ViewModel() {
    private val disposables = CompositeDisposable()

    fun launch(job: () -> Disposable) {
        disposables.add(job())
    }

    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }
}
