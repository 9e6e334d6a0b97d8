// Stand-in for Koin 1.0 (org.koin:koin-android): only the members this project calls.
package org.koin.android.ext.koin

import android.app.Application
import org.koin.dsl.context.ModuleDefinition

fun ModuleDefinition.androidApplication(): Application = get()
