/*
 * Three feedback ratings, each carrying its display string.
 */
package com.evtero.connect.data.dto.evtero

enum class Feedback constructor(val type: String) {
        EXCELLENT("Excellent"),
        NOT_BAD("Not Bad"),
        BAD("Bad")
}
