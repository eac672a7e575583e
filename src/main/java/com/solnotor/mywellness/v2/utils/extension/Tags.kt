package com.solnotor.mywellness.v2.utils.extension

/** The class name, cut to the 23 characters a log tag allows. */
val Any.tag: String get() = javaClass.simpleName.ifEmpty { javaClass.name.substringAfterLast('.') }.take(23)
val Any.logTag get() = tag
