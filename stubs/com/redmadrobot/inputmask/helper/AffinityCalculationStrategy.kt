// Stand-in for the input-mask library (not served by any registry here). Only the value the app uses.
package com.redmadrobot.inputmask.helper

enum class AffinityCalculationStrategy {
    PREFIX
}
