package com.soldelin.foeandroid.extensions;

// Synthetic backport
public final class UnityBridge$$ExternalSyntheticBackport0 {}
