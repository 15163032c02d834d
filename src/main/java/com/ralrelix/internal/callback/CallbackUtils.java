package com.ralrelix.internal.callback;

public final class CallbackUtils {
}
