/*
 * Stand-in for an internal Google Play services identity type that zzb (a decompiled Play
 * services internal) names only as the type of a static field it never uses.
 */
package com.google.android.gms.internal.identity;

interface zzd {
}
