// Stand-in for LoggingInterceptor (com.ihsanbal.logging), which no registry serves: only the
// members this project calls. Hands the logging on to OkHttp's HttpLoggingInterceptor.
package com.ihsanbal.logging

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

enum class Level(internal val okhttpLevel: HttpLoggingInterceptor.Level) {
    NONE(HttpLoggingInterceptor.Level.NONE),
    BASIC(HttpLoggingInterceptor.Level.BASIC),
    HEADERS(HttpLoggingInterceptor.Level.HEADERS),
    BODY(HttpLoggingInterceptor.Level.BODY)
}

class LoggingInterceptor private constructor() {
    class Builder {
        private var level = Level.BASIC

        fun setLevel(level: Level): Builder = apply { this.level = level }

        fun build(): Interceptor = HttpLoggingInterceptor().apply { level = this@Builder.level.okhttpLevel }
    }
}
