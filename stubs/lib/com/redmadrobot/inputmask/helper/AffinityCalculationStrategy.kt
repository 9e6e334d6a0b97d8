// Stand-in for RedMadRobot's input-mask-android (com.redmadrobot.inputmask), which no registry
// serves: the one strategy this project names. PREFIX rates a format by how much of the input's
// start it matches.
package com.redmadrobot.inputmask.helper

enum class AffinityCalculationStrategy {
    PREFIX
}
