package com.evtero.connect.util
