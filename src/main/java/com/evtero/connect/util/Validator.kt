/*
 * Declares an empty singleton object with no members or state.
 */
package com.evtero.connect.util

object Validator
